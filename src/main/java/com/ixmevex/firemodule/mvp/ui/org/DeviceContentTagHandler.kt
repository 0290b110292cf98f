/*
 * Turns a tapped field tag from a device row into an action on OrgDetailActivity: opening the
 * owning org, showing the map location, dialing a contact, showing a labelled value, or routing to
 * device detail. Being a (String) -> Unit, it works as a tag callback whose invoke forwards to
 * handleTag, and every branch reads the one FireBean passed in and acts only when its field is
 * non-blank.
 */
package com.ixmevex.firemodule.mvp.ui.org

import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.utils.skipToDialActivity
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseRecyclerFragment

internal class DeviceContentTagHandler(
    private val fragment: BaseRecyclerFragment,
    private val activity: OrgDetailActivity,
    private val list: ArrayList<*>,
    private val bean: FireBean
) : (String) -> Unit {

    override fun invoke(tag: String) {
        handleTag(tag)
    }

    fun handleTag(tag: String) {
        // Tags must match exactly; an unknown tag, or a known one whose field is null or blank,
        // does nothing.
        when (tag) {
            "orgname" -> if (!bean.org_id.isNullOrBlank()) OrgDetailActivity.openOrgById(
                activity, bean.org_id!!.toInt()
            )

            "address" -> if (!bean.lat.isNullOrBlank())
                activity.showLocationOnMap(
                    bean.lat, bean.lng
                )

            "emergencyMobile" -> {
                val phone = bean.sbOwners?.emergencyMobile
                // A null sbOwners makes phone null, so nothing is dialed.
                if (!phone.isNullOrBlank()) activity.skipToDialActivity(bean.sbOwners?.emergencyMobile)
            }

            "ownerMobile" -> {
                val phone = bean.sbOwners?.ownerMobile
                if (!phone.isNullOrBlank()) activity.skipToDialActivity(bean.sbOwners?.ownerMobile)
            }

            "adminor_phone" -> {
                if (!bean.adminor_phone.isNullOrBlank()) activity.skipToDialActivity(bean.adminor_phone)
            }

            "tag" -> if (!bean.tag.isNullOrBlank()) activity.showDetailItem(
                fragment.getString(R.string.base_tag), bean.tag
            )

            "flag" -> if (!bean.flag.isNullOrBlank()) activity.showDetailItem(
                fragment.getString(R.string.base_flag), bean.flag
            )

            "uuid" -> if (!bean.uuid.isNullOrBlank()) activity.showDetailItem(
                fragment.getString(R.string.base_uuid), bean.uuid
            )

            "p_flag_name" -> if (!bean.p_id.isNullOrBlank()) {
                // A null login bean, or any missing level in the auth tree, leaves auth null and
                // skips navigation.
                val loginBean = activity.loginBeanOf()
                // the device permission sits at a different place in the auth tree depending on the platform
                val auth = if (AppConfig.grayServiceId == DictCodes.RESOURCE_PLATFORM.serviceId) {
                    // Each find takes the first node whose value matches at that level.
                    loginBean?.auth?.find { it.value == "resource" }?.children
                        ?.find { it.value == "device" }?.children
                        ?.find { it.value == "device-list" }
                } else {
                    loginBean?.auth?.find { it.value == "org" }?.children
                        ?.find { it.value == "device" }
                }
                auth?.let {
                    // p_id is parsed with toInt, which throws NumberFormatException if it is not a
                    // plain integer.
                    ARouter.getInstance().build("/fire/org/detail")
                    .withSerializable("auth", it)
                    .withInt("id", bean.p_id!!.toInt())
                    .withString("type", "device")
                    .navigation()
            }
        }

            else -> {}
        }
    }
}
