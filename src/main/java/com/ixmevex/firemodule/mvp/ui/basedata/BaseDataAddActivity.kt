/*
 * Builds and checks the add form for an organisation record, with a different set of rows for each
 * organisation kind named in `pageAuth.url_value`. `initBaseView` fills the row list and
 * `itemMap`, which pairs each field key with a row index and a value. Index -1 marks values with
 * no visible row. `otherHandler` opens pickers for the parent-organisation and area rows and
 * writes their results back into `itemMap`. `initBaseCheckInput` later reads `itemMap` and the
 * admin-area widget to fill the request map, so it depends on the rows and widget that
 * `initBaseView` created for the same kind.
 */
package com.ixmevex.firemodule.mvp.ui.basedata

import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.ArrayMap
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.mvp.ui.common.TreeDataActivity
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.draleno.library.adapter.base.BaseQuickAdapter
import org.jetbrains.anko.intentFor
import java.util.ArrayList
import java.util.HashMap

/** 基础数据-添加 */
@Route(path = "/fire/base/add")
class BaseDataAddActivity : BaseAddActivity() {
    /**
     * Rows are chosen by the exact `url_value` string, and a value that matches no branch adds no
     * rows. Each row shows the existing `fireBean` value, or a prompt text when that value is
     * null.
     */
    override fun initBaseView(list: ArrayList<AddBean>) {
        when (pageAuth.url_value) {
            "user/org/setorg?orgattr=xf" -> {
                addBean("name", fireBean?.name, list, getString(R.string.base_unit_name), fireBean?.name
                        ?: getString(R.string.base_click_add_unit_name), true)//单位名称

                // Null or blank parts become empty strings before joining, so the literal text
                // "null" never appears. For example, province "A", blank city and area "C" give
                // "AC". If all three parts are empty, the row shows the select-area prompt
                // instead.
                val areaValue = String.format("%s%s%s",
                        if (fireBean?.province_name.isNullOrBlank()) "" else fireBean?.province_name,
                        if (fireBean?.city_name.isNullOrBlank()) "" else fireBean?.city_name,
                        if (fireBean?.area_name.isNullOrBlank()) "" else fireBean?.area_name)

                // This row is appended directly instead of through `addBean`, so its `itemMap`
                // entry and the `itemIndex` increment below are done by hand. This keeps later
                // indices equal to list positions. The row counts as done only when a province
                // code exists, whatever the name fields hold.
                list.add(AddBean(getString(R.string.base_belong_administrative_area), if (areaValue.isBlank()) getString(R.string.base_click_select_admin_area) else areaValue,
                    "administrativeArea", isMust = false, done = !TextUtils.isEmpty(fireBean?.province)));
                itemMap["administrativeArea"] = AddItem(itemIndex, "");
                itemIndex++;
                // The province, city and area codes use index -1 because they have no row of their
                // own. They still go into the request map when the form is saved.
                itemMap["province"] = AddItem(-1, fireBean?.province);
                itemMap["city"] = AddItem(-1, fireBean?.city);
                itemMap["area"] = AddItem(-1, fireBean?.area);

                addBean("address", fireBean?.address, list, getString(R.string.base_address_detail), fireBean?.address
                        ?: getString(R.string.base_click_add_detail_address), true)//详细地址

                // The tap on this row is handled by the "p_id" branch of `otherHandler`.
                addBean("p_id", fireBean?.p_id, list, getString(R.string.fire_p_fire_org), fireBean?.p_name
                        ?: getString(R.string.fire_click_select_p_fire_org), false)


                addBean("remark", fireBean?.remark, list, getString(R.string.base_remark), fireBean?.remark
                        ?: getString(R.string.base_click_add_remark), true)//备注
            }
            "user/org/setorg?orgattr=xfz" -> {

                addBean("name", fireBean?.name, list, getString(R.string.base_unit_name), fireBean?.name
                        ?: getString(R.string.base_click_add_unit_name), true)//单位名称
                // Same area text and hidden codes as the first branch, but the remark row is
                // optional here.
                val areaValue = String.format("%s%s%s",
                        if (fireBean?.province_name.isNullOrBlank()) "" else fireBean?.province_name,
                        if (fireBean?.city_name.isNullOrBlank()) "" else fireBean?.city_name,
                        if (fireBean?.area_name.isNullOrBlank()) "" else fireBean?.area_name)

                list.add(AddBean(getString(R.string.base_belong_administrative_area), if (areaValue.isBlank()) getString(R.string.base_click_select_admin_area) else areaValue,
                        "administrativeArea", isMust = false, done = !TextUtils.isEmpty(fireBean?.province)));
                itemMap["administrativeArea"] = AddItem(itemIndex, "");
                itemIndex++;
                itemMap["province"] = AddItem(-1, fireBean?.province);
                itemMap["city"] = AddItem(-1, fireBean?.city);
                itemMap["area"] = AddItem(-1, fireBean?.area);
                addBean("address", fireBean?.address, list, getString(R.string.base_address_detail), fireBean?.address
                        ?: getString(R.string.base_click_add_detail_address), true)//详细地址


                addBean("remark", fireBean?.remark, list, getString(R.string.base_remark), fireBean?.remark
                        ?: getString(R.string.base_click_add_remark), false)//备注
            }
            "user/org/setorg?orgattr=wb", "user/org/setorg?orgattr=xz" -> {

                addBean("name", fireBean?.name, list, getString(R.string.base_unit_name), fireBean?.name
                        ?: getString(R.string.base_click_add_unit_name), true)//单位名称

                // Unlike the three-part area text above, this adds county and replaces only null
                // with "". A blank name is kept as it is, and an all-null result is empty, which
                // shows the select prompt.
                val belongArea = StringBuilder().append(fireBean?.province_name
                        ?: "").append(fireBean?.city_name
                        ?: "").append(fireBean?.area_name
                        ?: "").append(fireBean?.county_name
                        ?: "").toString()

                // These hidden codes are only the starting values. Picking a new area in
                // `otherHandler` removes them and stores whatever keys the picker returns.
                itemMap["province"] = AddItem(-1, fireBean?.province)
                itemMap["city"] = AddItem(-1, fireBean?.city)
                itemMap["area"] = AddItem(-1, fireBean?.area)
                itemMap["county"] = AddItem(-1, fireBean?.county)

                addBean("belongArea", belongArea, list, getString(R.string.fire_belong_area), if (belongArea.isEmpty())
                    getString(R.string.fire_select_belong_area) else belongArea, true)//所属区域

                // The parent organisation and administrator fields, and the admin-area widget
                // below, exist only when the gray service id equals the admin service id.
                // Validation repeats this same test before it reads them.
                if (AppConfig.grayServiceId == DictCodes.adminServiceId){

                    addBean("p_id", fireBean?.p_id, list, getString(R.string.base_p_org), fireBean?.p_name
                            ?: getString(R.string.fire_click_select_p_org), false)

                    addBean("adminor", fireBean?.adminor, list, getString(R.string.base_adminor), fireBean?.adminor
                            ?: getString(R.string.base_click_add_adminor), true)//管理员


                    addBean("adminor_phone", fireBean?.adminor_phone, list, getString(R.string.base_adminor_phone), fireBean?.adminor_phone
                            ?: getString(R.string.base_click_add_adminor_phone), true)//管理员电话
                }

                addBean("address", fireBean?.address, list, getString(R.string.base_address_detail), fireBean?.address
                        ?: getString(R.string.base_click_add_detail_address), true)//详细地址


                addBean("remark", fireBean?.remark, list, getString(R.string.base_remark), fireBean?.remark
                        ?: getString(R.string.base_click_add_remark), false)//备注

                if (AppConfig.grayServiceId == DictCodes.adminServiceId){

                    // The text becomes "* " followed by the title. The span colours only the
                    // character at offset 0, the asterisk, in red.
                    val content = String.format("%s %s", "*", getString(R.string.fire_admin_area))
                    val span = SpannableString(content)
                    //部分文字颜色
                    span.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    val baseLinerLayoutWidget = LinerLayoutWidget(applicationContext, "0")
                    baseLinerLayoutWidget.setTheTitle(span)
                    val emergencyPeople = ArrayList<BaseCommonBean>()
                    // Each stored admin area becomes a `BaseCommonBean` from its value, title and
                    // path, so an existing record opens with its current areas listed.
                    if (fireBean?.adminArea?.isNotEmpty() == true) emergencyPeople.addAll(fireBean?.adminArea!!.mapTo(ArrayList()) {
                        BaseCommonBean(it.value, it.title, path = it.path)
                    })
                    baseLinerLayoutWidget.setData(R.layout.base_item_invite_broad_member_recyclerview, emergencyPeople)
                    baseLinerLayoutWidget.mAdapter?.setOnItemChildClickListener(PreventShakeListener(object : BaseQuickAdapter
                    .OnItemChildClickListener {
                        // Any child click on an item removes that item, so the list sent on save
                        // shrinks with it.
                        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                            baseLinerLayoutWidget.mAdapter?.remove(position)
                        }
                    }))
                    baseLinerLayoutWidget.setAddListener(View.OnClickListener {
                        // 选择管辖区域后追加到列表
                        val pairs = arrayOf("type" to "administrativeSelect",
                                "title" to getString(R.string.fire_admin_area),
                                "module" to AppConfig.moduleName)
                        // The picker result's "flag", "show" and "path" extras become a new list
                        // item. The flag is later sent as `admin_area[i]`.
                        startActivityForResult(this, intentFor<TreeDataActivity>(*pairs), null) { intent ->
                            baseLinerLayoutWidget.mAdapter?.addData(BaseCommonBean(intent.getStringExtra("flag"), intent.getStringExtra("show"), path = intent.getStringExtra("path")))
                        }
                    })

                    // `mLinearLayout` is kept so `initBaseCheckInput` can read the chosen areas.
                    // It is set only in this branch and only under the admin-service test.
                    mLinearLayout = baseLinerLayoutWidget
                    addWidget(mLinearLayout!!)
                }
            }
            "user/org/setorg?orgattr=hb" -> {

                addBean("name", fireBean?.name, list, getString(R.string.base_unit_name), fireBean?.name
                        ?: getString(R.string.base_click_add_unit_name), true)//单位名称
                val areaValue = String.format("%s%s%s",
                        if (fireBean?.province_name.isNullOrBlank()) "" else fireBean?.province_name,
                        if (fireBean?.city_name.isNullOrBlank()) "" else fireBean?.city_name,
                        if (fireBean?.area_name.isNullOrBlank()) "" else fireBean?.area_name)

                list.add(AddBean(getString(R.string.base_belong_administrative_area), if (areaValue.isBlank()) getString(R.string.base_click_select_admin_area) else areaValue,
                        "administrativeArea", isMust = true, done = !TextUtils.isEmpty(fireBean?.province)));
                itemMap["administrativeArea"] = AddItem(itemIndex, "");
                itemIndex++;
                itemMap["province"] = AddItem(-1, fireBean?.province);
                itemMap["city"] = AddItem(-1, fireBean?.city);
                itemMap["area"] = AddItem(-1, fireBean?.area);
                addBean("address", fireBean?.address, list, getString(R.string.base_address_detail), fireBean?.address
                        ?: getString(R.string.base_click_add_detail_address), true)//详细地址


                addBean("remark", fireBean?.remark, list, getString(R.string.base_remark), fireBean?.remark
                        ?: getString(R.string.base_click_add_remark), false)//备注
            }
        }
    }

    override fun otherHandler(data: AddBean) {
        super.otherHandler(data)
        // Only rows with a tag are handled here, and tags other than the two below do nothing
        // beyond the superclass handling.
        data.tag?.let {
            val tag = it
            when (tag) {
                "p_id" -> {
                    // With the admin service, the parent is picked from a tree. Otherwise it is
                    // picked from a unit list limited to `orgattr=xz`. Both results go through
                    // `handleSelectResult` under the "p_id" key.
                    if (AppConfig.grayServiceId == DictCodes.adminServiceId) {
                        val pairs = arrayOf("type" to "adminOrgSelect",
                                "title" to getString(R.string.base_select_p_org),
                                "module" to AppConfig.moduleName,
                                "url" to "user/org/getBaseDataTree")
                        startActivityForResult(this, intentFor<TreeDataActivity>(*pairs), null) { intent ->
                            handleSelectResult(intent, "p_id")
                        }
                    } else {
                        val filter = HashMap<String, String>().apply {
                            put("orgattr", "xz")
                        }
                        // The list screen gets its permission children from the login data's "org"
                        // → "unitManage" entry. Any missing level in that chain yields null
                        // children.
                        val pairs = arrayOf("filter" to filter,
                                "auth" to Auth(title = getString(R.string.base_select_p_org),
                                        url_value = "user/org/index",
                                        value = "unitManageSelect",
                                        module = "org",
                                        children = loginBean.auth
                                                ?.find { auth -> auth.value == "org" }
                                                ?.children
                                                ?.find { auth -> auth.value == "unitManage" }
                                                ?.children))
                        startActivityForResult(this, intentFor<DispatchListActivity>(*pairs), null) {
                            handleSelectResult(it, "p_id")
                        }
                    }
                }
                "belongArea" -> {
                    val pairs = arrayOf("type" to "belongAreaSelect",
                            "title" to getString(R.string.fire_select_belong_area),
                            "module" to AppConfig.moduleName,
                            "url" to "system/system/getBaseDataTree?type=E")
                    startActivityForResult(this, intentFor<TreeDataActivity>(*pairs), null) {
                        // The row is found through its `itemMap` index, and position 0 is used
                        // when no "belongArea" entry exists. The shown text is taken from the
                        // "show" extra.
                        val value = mAdapter.data[itemMap["belongArea"]?.index ?: 0]
                        value.value = it.getStringExtra("show")
                        value.done = true
                        mAdapter.notifyDataSetChanged()
                        // The old area codes are cleared before the new ones are added, so a level
                        // absent from the new pick is not left over from the old one.
                        itemMap.remove("province")
                        itemMap.remove("city")
                        itemMap.remove("area")
                        itemMap.remove("county")
                        // The safe cast means a missing or differently typed extra adds no codes,
                        // while the old ones are still removed. Each returned key and value is
                        // stored with index -1.
                        val list = it.getSerializableExtra("belongArea") as? HashMap<String, String>
                        list?.forEach { entry ->
                            itemMap[entry.key] = AddItem(-1, entry.value)
                        }
                    }

                }
                else -> {}
            }
        }
    }

    /**
     * Returns false at the first failed check, which shows its own message. When all checks pass,
     * it copies the non-null `itemMap` values into `map` and returns true. An unmatched
     * `url_value` returns true and adds nothing.
     */
    override fun initBaseCheckInput(map: ArrayMap<String, String?>, url: String?): Boolean {
        when (pageAuth.url_value) {
            "user/org/setorg?orgattr=xf" -> {
                when {
                    // A true result from `checkFieldEmpty` stops the save. Name is checked before
                    // address, so only the first missing field is reported.
                    checkFieldEmpty("name", getString(R.string.base_plz_add_name)) -> return false
                    checkFieldEmpty("address", message = getString(R.string.base_plz_add_unit_detail_address)) -> return false
                    else -> {
                        itemMap.forEach {
                            it.value?.value?.let { value -> map.put(it.key, value) }
                        }
                        return true
                    }
                }
            }
            "user/org/setorg?orgattr=hb" -> {
                when {
                    checkFieldEmpty("name", message = getString(R.string.base_plz_add_name)) -> return false
                    // The "hb" kind checks the hidden province code, which matches its area row
                    // being the only required one among these kinds.
                    checkFieldEmpty("province", message = getString(R.string.fire_plz_add_location)) -> return false
                    checkFieldEmpty("address", message = getString(R.string.base_plz_add_unit_detail_address)) -> return false
                    else -> {
                        itemMap.forEach {
                            it.value?.value?.let { value -> map.put(it.key, value) }
                        }
                        return true
                    }
                }
            }
            "user/org/setorg?orgattr=xfz", "user/org/setorg?orgattr=wb", "user/org/setorg?orgattr=xz" -> {
                // This `when` has no else branch, so passing both checks falls through to the
                // extra checks below instead of returning.
                when {
                    checkFieldEmpty("name", getString(R.string.base_plz_add_name)) -> return false
                    checkFieldEmpty("address", message = getString(R.string.base_plz_add_unit_detail_address)) -> return false
                }

                // Excluding "xfz" matches `initBaseView`, which built the admin widget only for
                // "wb" and "xz". This keeps `mLinearLayout!!` below from being reached when it was
                // never set.
                if (AppConfig.grayServiceId == DictCodes.adminServiceId && pageAuth.url_value != "user/org/setorg?orgattr=xfz"){
                    if (!hasBelongArea) {
                        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_plz_select_belong_area),
                                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                        return false
                    }

                    when {
                        checkFieldEmpty("adminor", message = getString(R.string.base_plz_add_adminor_name)) -> return false
                        checkFieldEmpty("adminor_phone", message = getString(R.string.base_plz_add_adminor_phone)) -> return false
                    }

                    // At least one admin area is required. Two chosen areas, for example, are sent
                    // as `admin_area[0]` and `admin_area[1]` with their flags, in list order.
                    val adminAreaList = mLinearLayout!!.mAdapter!!.data
                    if (adminAreaList.isEmpty()) {
                        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_plz_select_area_at_least),
                                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                        return false
                    }

                    adminAreaList.forEachIndexed { index, baseCommonBean ->
                        map["admin_area[$index]"] = baseCommonBean.flag
                    }
                }

                // "belongArea" is left out because its stored value is display text. The area
                // codes themselves are sent under their own keys.
                itemMap.forEach {
                    if (it.value?.value != null && it.key != "belongArea") map.put(it.key, it.value!!.value)
                }
            }
        }
        return true;
    }
}
