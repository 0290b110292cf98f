/*
 * Turns a tapped field tag from a fire device row into an action on OrgDetailActivity: opening the
 * owning org, showing the map location, or showing the tag or code as a labelled detail. It is a
 * (String) -> Unit whose invoke forwards to handleTag.
 */
package com.ixmevex.firemodule.mvp.ui.org

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseRecyclerFragment

internal class FireDeviceTagHandler(
    private val fragment: BaseRecyclerFragment,
    private val activity: OrgDetailActivity,
    private val list: ArrayList<*>,
    private val bean: FireBean
) : (String) -> Unit {

    override fun invoke(tag: String) {
        handleTag(tag)
    }

    fun handleTag(tag: String) {
        // Each branch acts only when its FireBean field is non-blank; other tags are ignored.
        when (tag) {
            "orgname" -> if (!bean.org_id.isNullOrBlank()) OrgDetailActivity.openOrgById(
                activity, bean.org_id!!.toInt()
            )

            "address" -> if (!bean.lat.isNullOrBlank())
                activity.showLocationOnMap(
                    bean.lat, bean.lng
                )

            //标签
            "tag" -> if (!bean.tag.isNullOrBlank()) activity.showDetailItem(
                fragment.getString(R.string.base_tag), bean.tag
            )

            //编号
            "code" -> if (!bean.code.isNullOrBlank()) activity.showDetailItem(
                fragment.getString(R.string.base_code), bean.code
            )

            else -> {}
        }
    }
}
