/*
 * Shows a detail screen for one base-data record, routed under /fire/base/detail, whose layout
 * depends on the type string held by the base activity. For the "fire" type, one basic-info tab is
 * built at once from the bean the activity already holds. For the organisation and river/mesh
 * types, the screen requests user/org/getOrgInfo and fills tabs when initDetail receives a
 * FireBean. Detail rows are AddBean lists handed to fragments either as newFragment arguments or
 * through setter calls. Rows tagged "p_id" or "adminor_phone" are handled by itemClick, which
 * opens the parent organisation or the dialer.
 */
package com.ixmevex.firemodule.mvp.ui.basedata

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.skipToDialActivity
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.SimpleLatLng
import com.ixmevex.firemodule.mvp.ui.base.BaseDetailActivity
import com.ixmevex.firemodule.mvp.ui.base.BaseRecyclerFragment
import java.io.Serializable

/**
 * Creates a fragment of type [T] whose arguments hold the String, Serializable and Int values of [pairs].
 */
private inline fun <reified T : Fragment> Context.newFragment(vararg pairs: Pair<String, Any?>): T {
    val bundle = Bundle()
    for ((key, value) in pairs) {
        // String is tested before Serializable because a String is also Serializable and would
        // otherwise go through putSerializable. Null values and values of any other type are left
        // out of the bundle, so the fragment finds those keys absent.
        when (value) {
            is String -> bundle.putString(key, value)
            is Serializable -> bundle.putSerializable(key, value)
            is Int -> bundle.putInt(key, value)
        }
    }
    // Fragment.instantiate creates the fragment from T's class name and sets the bundle as its
    // arguments, so the cast back to T matches the class that was named.
    return Fragment.instantiate(this, T::class.java.name, bundle) as T
}

@Route(path = "/fire/base/detail")
class BaseDataDetailActivity : BaseDetailActivity() {

    /**
     * Sets the title and builds fragments and tabs per type. For riverLake and meshing, the order
     * in which fragments are added here is what showMeshingDetail later indexes into. Types not
     * listed change nothing.
     */
    override fun initLayoutContent(extra: Serializable) {
        when (type) {
            //单位详情
            "fire" -> {
                findViewById<TextView>(R.id.tvTitle).text = getString(R.string.base_unit_detail)
                // The "fire" detail needs no request: its rows come straight from the fields of
                // bean.
                fragments.add(
                    newFragment<BaseRecyclerFragment>(
                        "type" to "unit_show",
                        "list" to arrayListOf<AddBean>().apply {
                            addDetailItem(
                                bean?.name,
                                this,
                                getString(R.string.base_name)
                            )
                            addDetailItem(
                                bean?.code,
                                this,
                                getString(R.string.base_code)
                            )
                            addDetailItem(
                                bean?.address,
                                this,
                                getString(R.string.base_address_detail)
                            )
                            // Region parts are joined with no separator, and a missing part
                            // becomes empty. So province "A", city null and area "C" give "AC",
                            // and all three null give an empty string.
                            addDetailItem(
                                "${bean?.province_name ?: ""}${bean?.city_name ?: ""}${bean?.area_name
                                    ?: ""}",
                                this,
                                getString(R.string.base_belong_administrative_area)
                            )
                            addDetailItem(
                                bean?.p_name,
                                this,
                                getString(R.string.base_p_org)
                            )
                            addDetailItem(
                                bean?.remark,
                                this,
                                getString(R.string.base_remark)
                            )
                        })
                )
                showTabs(arrayOf(getString(R.string.base_basic_msg)), fragments)
            }
            "microFirehouse",
            "repair",
            "gov",
            "envirList" -> {
                // Only the request and the title are set here; the tabs for these types are built
                // in showOrgDetail once a record reaches initDetail.
                requestData("user/org/getOrgInfo")
                findViewById<TextView>(R.id.tvTitle).text = getString(R.string.base_unit_detail)
            }
            "riverLake",
            "meshing" -> {
                requestData("user/org/getOrgInfo")
                findViewById<TextView>(R.id.tvTitle).text =
                    if (type == "meshing") {
                        getString(R.string.base_net_detail)
                    } else {
                        getString(R.string.base_river_detail)
                    }

                // These three tabs are created empty and in this order: index 0 basic info, index
                // 1 managing organisations (given auth), index 2 managed bounds. showMeshingDetail
                // relies on these positions, and the titles passed to showTabs below follow the
                // same order.
                fragments.add(
                    newFragment<BaseRecyclerFragment>("type" to "unit_show")
                )

                fragments.add(
                    newFragment<BaseRecyclerFragment>("type" to "org_ids", "auth" to auth)
                )

                fragments.add(
                    newFragment<BaseRecyclerFragment>("type" to "manageBounds")
                )

                showTabs(
                    arrayOf(
                        getString(R.string.base_basic_msg),
                        getString(R.string.base_manage_org),
                        getString(R.string.base_manage_bounds)
                    ), fragments
                )
            }
        }
    }

    /**
     * Routes the received record to the builder for the current type. "fire" has no case because
     * its tab is already filled from bean in initLayoutContent.
     */
    override fun initDetail(fireBean: FireBean) {
        when (type) {
            "riverLake" -> showMeshingDetail(fireBean)
            "microFirehouse", "repair",
            "gov", "envirList" -> showOrgDetail(
                fireBean
            )
            "meshing" -> showMeshingDetail(fireBean)
        }
    }

    private fun showOrgDetail(bean: FireBean) {
        val arrayList = arrayListOf<AddBean>()
        addDetailItem(bean.name, arrayList, getString(R.string.base_name))
        addDetailItem(bean.orgattr_name, arrayList, getString(R.string.base_org_attr))
        // The parent organisation row gets the primary colour and the tag "p_id", which is the tag
        // itemClick matches to open the parent's detail.
        addDetailItem(
            bean.p_name,
            arrayList,
            getString(R.string.base_p_org),
            ContextCompat.getColor(applicationContext, R.color.base_colorPrimary),
            "p_id"
        )
        addDetailItem(bean.code, arrayList, getString(R.string.base_code))
        addDetailItem(bean.address, arrayList, getString(R.string.base_address_detail))
        // Unlike the "fire" layout, the county is appended here as a fourth part, with the same
        // empty fallback for each missing part.
        addDetailItem(
            "${bean.province_name ?: ""}${bean.city_name ?: ""}${bean.area_name ?: ""}${bean.county_name ?: ""}",
            arrayList,
            getString(R.string.base_belong_administrative_area)
        )
        addDetailItem(bean.adminor, arrayList, getString(R.string.base_adminor))
        // The phone row is coloured and tagged "adminor_phone" so that itemClick can start a call
        // from it.
        addDetailItem(
            bean.adminor_phone,
            arrayList,
            getString(R.string.base_adminor_phone),
            ContextCompat.getColor(applicationContext, R.color.base_colorPrimary),
            "adminor_phone"
        )
        addDetailItem(bean.remark, arrayList, getString(R.string.base_remark))
        fragments.add(
            newFragment<BaseProjectFragment>(
                "type" to "unit_show",
                "list" to arrayList
            )
        )
        // Titles are added to tabs in step with the fragments, so each title lines up with the
        // fragment at the same index: basic info first, then admin area when present.
        val tabs = arrayListOf<String>()
        tabs.add(getString(R.string.base_basic_msg))
        // The admin-area tab is added only when adminArea is non-null and has entries. Each entry
        // becomes an AddBean of its title and value.
        bean.adminArea?.run {
            if (isNotEmpty()) {
                fragments.add(
                    newFragment<BaseProjectFragment>(
                        "type" to "adminArea",
                        "list" to this.map {
                            AddBean(
                                it.title, it.value
                            )
                        })
                )
                tabs.add(getString(R.string.fire_admin_area))
            }
        }
        showTabs(tabs.toTypedArray(), fragments)
    }

    /**
     * 巡护河湖，河长别名：巡护网格
     */
    private fun showMeshingDetail(bean: FireBean) {
        // Fills the three tabs created in initLayoutContent by index instead of adding new
        // fragments, so it only works after that setup has run for riverLake or meshing.
        val arrayList = arrayListOf<AddBean>()
        addDetailItem(bean.name, arrayList, getString(R.string.base_name))
        // The administrator row is labelled as the net administrator for meshing and as the river
        // leader otherwise.
        addDetailItem(
            bean.adminor, arrayList,
            getString(
                if (type == "meshing") {
                    R.string.base_adminor_net
                } else R.string.fire_river_leader
            )
        )
        addDetailItem(
            bean.adminor_phone,
            arrayList,
            getString(R.string.base_adminor_net_phone)
        )
        addDetailItem(bean.address, arrayList, getString(R.string.base_address_detail))
        addDetailItem(bean.remark, arrayList, getString(R.string.base_remark))
        (fragments[0] as BaseRecyclerFragment).setAddBeanData(arrayList)
        // xzrange is parsed with Gson as a JSON array of SimpleLatLng points. A blank or null
        // string, a null parse result or an empty array each show the empty view of the bounds tab
        // at index 2 instead of the map.
        if (!bean.xzrange.isNullOrBlank()) {
            val lngs = Gson().fromJson(bean.xzrange, Array<SimpleLatLng>::class.java)
            if (lngs != null && lngs.isNotEmpty()) {
                (fragments[2] as BaseRecyclerFragment).addRangMap(lngs.toMutableList() as ArrayList<SimpleLatLng>)
            } else {
                (fragments[2] as BaseRecyclerFragment).showEmptyView()
            }
        } else {
            (fragments[2] as BaseRecyclerFragment).showEmptyView()
        }

        // A non-empty wgorg fills the managing-organisations tab at index 1; null or empty shows
        // that tab's empty view.
        if (!bean.wgorg.isNullOrEmpty()) {
            (fragments[1] as BaseRecyclerFragment).setData(bean.wgorg!!)
        } else {
            (fragments[1] as BaseRecyclerFragment).showEmptyView()
        }
    }

    override fun flClick(bean: Auth) {

    }

    /**
     * Handles clicks on tagged detail rows; any other tag, including null, does nothing.
     */
    fun itemClick(tag: String?) {
        when (tag) {
            "p_id" -> {
                // Elvis binds tighter than >, so a null p_id counts as 0, and navigation happens
                // only for a positive id. The parent then opens in this same route with type
                // "gov", which loads it through getOrgInfo.
                if (bean?.p_id?.toInt() ?: 0 > 0) {
                    ARouter.getInstance()
                        .build("/fire/base/detail")
                        .withInt("id", bean?.p_id?.toInt() ?: 0)
                        .withString(
                            "type",
                            "gov"
                        )
                        .navigation()
                }
            }
            "adminor_phone" -> {
                // The dialer opens only for a non-empty phone number; a null bean also counts as
                // empty here.
                if (!bean?.adminor_phone.isNullOrEmpty()) {
                    skipToDialActivity(this, bean?.adminor_phone)
                }
            }
        }
    }

}
