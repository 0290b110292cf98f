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
     * The menu's url_value picks which form is built. Rows appear in the order they are added, and
     * each row's position is recorded in the item map, so reordering calls changes both the layout
     * and the saved indexes.
     */
    override fun initBaseView(list: ArrayList<AddBean>) {
        when (getMenuAuth().url_value) {
            "user/org/setorg?orgattr=xf" -> {
                addTextItem("name", getFireBean()?.name, list, getString(R.string.base_unit_name), getFireBean()?.name
                        ?: getString(R.string.base_click_add_unit_name), true)//单位名称

                // Blank names collapse to "". For example, a province name "A", a blank city and
                // an area name "C" display as "AC". If all three are blank, the row shows the
                // "click to select" hint instead.
                val areaValue = String.format("%s%s%s",
                        if (getFireBean()?.province_name.isNullOrBlank()) "" else getFireBean()?.province_name,
                        if (getFireBean()?.city_name.isNullOrBlank()) "" else getFireBean()?.city_name,
                        if (getFireBean()?.area_name.isNullOrBlank()) "" else getFireBean()?.area_name)

                // The row counts as done only when a province code exists, not merely a province
                // name.
                list.add(AddBean(getString(R.string.base_belong_administrative_area), if (areaValue.isBlank()) getString(R.string.base_click_select_admin_area) else areaValue,
                    "administrativeArea", required = false, done = !TextUtils.isEmpty(getFireBean()?.province)));
                // The "administrativeArea" row takes the current item index so results can later
                // be written back to this row. The index is then advanced by hand because this row
                // is added with list.add rather than addTextItem.
                getItemMap()["administrativeArea"] = AddItem(getItemIndex(), "");
                setItemIndex(getItemIndex() + 1);
                // Index -1 marks values that have no visible row of their own. They are still
                // copied into the submit map, which is how the province, city and area codes reach
                // the request.
                getItemMap()["province"] = AddItem(-1, getFireBean()?.province);
                getItemMap()["city"] = AddItem(-1, getFireBean()?.city);
                getItemMap()["area"] = AddItem(-1, getFireBean()?.area);

                addTextItem("address", getFireBean()?.address, list, getString(R.string.base_address_detail), getFireBean()?.address
                        ?: getString(R.string.base_click_add_detail_address), true)//详细地址

                // The row shows the parent's name, while its stored value is the parent id.
                addTextItem("p_id", getFireBean()?.p_id, list, getString(R.string.fire_p_fire_org), getFireBean()?.p_name
                        ?: getString(R.string.fire_click_select_p_fire_org), false)


                addTextItem("remark", getFireBean()?.remark, list, getString(R.string.base_remark), getFireBean()?.remark
                        ?: getString(R.string.base_click_add_remark), true)//备注
            }
            "user/org/setorg?orgattr=xfz" -> {

                addTextItem("name", getFireBean()?.name, list, getString(R.string.base_unit_name), getFireBean()?.name
                        ?: getString(R.string.base_click_add_unit_name), true)//单位名称
                val areaValue = String.format("%s%s%s",
                        if (getFireBean()?.province_name.isNullOrBlank()) "" else getFireBean()?.province_name,
                        if (getFireBean()?.city_name.isNullOrBlank()) "" else getFireBean()?.city_name,
                        if (getFireBean()?.area_name.isNullOrBlank()) "" else getFireBean()?.area_name)

                list.add(AddBean(getString(R.string.base_belong_administrative_area), if (areaValue.isBlank()) getString(R.string.base_click_select_admin_area) else areaValue,
                        "administrativeArea", required = false, done = !TextUtils.isEmpty(getFireBean()?.province)));
                getItemMap()["administrativeArea"] = AddItem(getItemIndex(), "");
                setItemIndex(getItemIndex() + 1);
                getItemMap()["province"] = AddItem(-1, getFireBean()?.province);
                getItemMap()["city"] = AddItem(-1, getFireBean()?.city);
                getItemMap()["area"] = AddItem(-1, getFireBean()?.area);
                addTextItem("address", getFireBean()?.address, list, getString(R.string.base_address_detail), getFireBean()?.address
                        ?: getString(R.string.base_click_add_detail_address), true)//详细地址


                addTextItem("remark", getFireBean()?.remark, list, getString(R.string.base_remark), getFireBean()?.remark
                        ?: getString(R.string.base_click_add_remark), false)//备注
            }
            "user/org/setorg?orgattr=wb", "user/org/setorg?orgattr=xz" -> {

                addTextItem("name", getFireBean()?.name, list, getString(R.string.base_unit_name), getFireBean()?.name
                        ?: getString(R.string.base_click_add_unit_name), true)//单位名称

                // Null names become "", so a record with no names gives an empty string, and the
                // hint text is shown instead.
                val belongArea = StringBuilder().append(getFireBean()?.province_name
                        ?: "").append(getFireBean()?.city_name
                        ?: "").append(getFireBean()?.area_name
                        ?: "").append(getFireBean()?.county_name
                        ?: "").toString()

                // These codes are seeded from the existing record. Picking a new belong area
                // replaces them in otherHandler.
                getItemMap()["province"] = AddItem(-1, getFireBean()?.province)
                getItemMap()["city"] = AddItem(-1, getFireBean()?.city)
                getItemMap()["area"] = AddItem(-1, getFireBean()?.area)
                getItemMap()["county"] = AddItem(-1, getFireBean()?.county)

                addTextItem("belongArea", belongArea, list, getString(R.string.fire_belong_area), if (belongArea.isEmpty())
                    getString(R.string.fire_select_belong_area) else belongArea, true)//所属区域

                // The parent org, administrator and administrator phone rows exist only when the
                // gray service id equals the admin service id. The same test guards the matching
                // checks in initBaseCheckInput.
                if (AppConfig.grayServiceId == DictCodes.adminServiceId){

                    addTextItem("p_id", getFireBean()?.p_id, list, getString(R.string.base_p_org), getFireBean()?.p_name
                            ?: getString(R.string.fire_click_select_p_org), false)

                    addTextItem("adminor", getFireBean()?.adminor, list, getString(R.string.base_adminor), getFireBean()?.adminor
                            ?: getString(R.string.base_click_add_adminor), true)//管理员


                    addTextItem("adminor_phone", getFireBean()?.adminor_phone, list, getString(R.string.base_adminor_phone), getFireBean()?.adminor_phone
                            ?: getString(R.string.base_click_add_adminor_phone), true)//管理员电话
                }

                addTextItem("address", getFireBean()?.address, list, getString(R.string.base_address_detail), getFireBean()?.address
                        ?: getString(R.string.base_click_add_detail_address), true)//详细地址


                addTextItem("remark", getFireBean()?.remark, list, getString(R.string.base_remark), getFireBean()?.remark
                        ?: getString(R.string.base_click_add_remark), false)//备注

                if (AppConfig.grayServiceId == DictCodes.adminServiceId){

                    // The content is "* " followed by the title. The red span covers only index 0
                    // to 1, which is the asterisk.
                    val content = String.format("%s %s", "*", getString(R.string.fire_admin_area))
                    val span = SpannableString(content)
                    //部分文字颜色
                    span.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    val baseLinerLayoutWidget = LinerLayoutWidget(applicationContext, "0")
                    baseLinerLayoutWidget.setTheTitle(span)
                    val emergencyPeople = ArrayList<BaseCommonBean>()
                    // Existing admin areas are converted to list items, keeping value as the flag,
                    // title as the shown text, and path.
                    if (getFireBean()?.adminArea?.isNotEmpty() == true) emergencyPeople.addAll(getFireBean()?.adminArea!!.mapTo(ArrayList()) {
                        BaseCommonBean(it.value, it.title, path = it.path)
                    })
                    baseLinerLayoutWidget.setItems(R.layout.base_item_invite_broad_member_recyclerview, emergencyPeople)
                    baseLinerLayoutWidget.mAdapter?.setOnItemChildClickListener(PreventShakeListener(object : BaseQuickAdapter
                    .OnItemChildClickListener {
                        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                            // Tapping a child view in a row removes that admin area from the list.
                            baseLinerLayoutWidget.mAdapter?.remove(position)
                        }
                    }))
                    baseLinerLayoutWidget.setAddListener(View.OnClickListener {
                        // 选择管辖区域后追加到列表
                        val pairs = arrayOf("type" to "administrativeSelect",
                                "title" to getString(R.string.fire_admin_area),
                                "module" to AppConfig.moduleName)
                        // Each area picked in the tree screen is appended. Picking the same area
                        // twice adds it twice.
                        startActivityForResult(this, intentFor<TreeDataActivity>(*pairs), null) { intent ->
                            baseLinerLayoutWidget.mAdapter?.addData(BaseCommonBean(intent.getStringExtra("flag"), intent.getStringExtra("show"), path = intent.getStringExtra("path")))
                        }
                    })

                    // This widget is kept in mLinearLayout because initBaseCheckInput reads its
                    // adapter data to build the admin_area entries.
                    mLinearLayout = baseLinerLayoutWidget
                    addWidget(mLinearLayout!!)
                }
            }
            "user/org/setorg?orgattr=hb" -> {

                addTextItem("name", getFireBean()?.name, list, getString(R.string.base_unit_name), getFireBean()?.name
                        ?: getString(R.string.base_click_add_unit_name), true)//单位名称
                val areaValue = String.format("%s%s%s",
                        if (getFireBean()?.province_name.isNullOrBlank()) "" else getFireBean()?.province_name,
                        if (getFireBean()?.city_name.isNullOrBlank()) "" else getFireBean()?.city_name,
                        if (getFireBean()?.area_name.isNullOrBlank()) "" else getFireBean()?.area_name)

                // Unlike the other forms, the administrative area is marked required here.
                list.add(AddBean(getString(R.string.base_belong_administrative_area), if (areaValue.isBlank()) getString(R.string.base_click_select_admin_area) else areaValue,
                        "administrativeArea", required = true, done = !TextUtils.isEmpty(getFireBean()?.province)));
                getItemMap()["administrativeArea"] = AddItem(getItemIndex(), "");
                setItemIndex(getItemIndex() + 1);
                getItemMap()["province"] = AddItem(-1, getFireBean()?.province);
                getItemMap()["city"] = AddItem(-1, getFireBean()?.city);
                getItemMap()["area"] = AddItem(-1, getFireBean()?.area);
                addTextItem("address", getFireBean()?.address, list, getString(R.string.base_address_detail), getFireBean()?.address
                        ?: getString(R.string.base_click_add_detail_address), true)//详细地址


                addTextItem("remark", getFireBean()?.remark, list, getString(R.string.base_remark), getFireBean()?.remark
                        ?: getString(R.string.base_click_add_remark), false)//备注
            }
        }
    }

    override fun otherHandler(data: AddBean) {
        // The base handling runs first, and only the tags below add their own selection screens.
        super.otherHandler(data)
        data.tag?.let {
            val tag = it
            when (tag) {
                "p_id" -> {
                    // With the admin service, the parent org is chosen from a tree. Otherwise it
                    // is chosen from a dispatch list.
                    if (AppConfig.grayServiceId == DictCodes.adminServiceId) {
                        val pairs = arrayOf("type" to "adminOrgSelect",
                                "title" to getString(R.string.base_select_p_org),
                                "module" to AppConfig.moduleName,
                                "url" to "user/org/getBaseDataTree")
                        startActivityForResult(this, intentFor<TreeDataActivity>(*pairs), null) { intent ->
                            handleSelectResult(intent, "p_id")
                        }
                    } else {
                        // This filter limits the candidate parents to orgs with orgattr "xz".
                        val filter = HashMap<String, String>().apply {
                            put("orgattr", "xz")
                        }
                        val pairs = arrayOf("filter" to filter,
                                "auth" to Auth(title = getString(R.string.base_select_p_org),
                                        url_value = "user/org/index",
                                        type = "unitManageSelect",
                                        value = "org",
                                        children = getUserInfo().auth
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
                        // If "belongArea" has no recorded index, row 0 is updated.
                        val value = getAddAdapter().data[getItemMap()["belongArea"]?.index ?: 0]
                        value.value = it.getStringExtra("show")
                        value.done = true
                        getAddAdapter().notifyDataSetChanged()
                        // The old region codes are removed before the new ones are added.
                        // Otherwise a level missing from the new selection, such as county, would
                        // keep its stale code.
                        getItemMap().remove("province")
                        getItemMap().remove("city")
                        getItemMap().remove("area")
                        getItemMap().remove("county")
                        // The result is a map from region level to code. If the extra is absent or
                        // of another type, no region codes remain in the item map.
                        val list = it.getSerializableExtra("belongArea") as? HashMap<String, String>
                        list?.forEach { entry ->
                            getItemMap()[entry.key] = AddItem(-1, entry.value)
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns false after showing a message on the first failed check. When all checks pass, it
     * fills map with the values to submit.
     */
    override fun initBaseCheckInput(map: ArrayMap<String, String?>, url: String?): Boolean {
        when (getMenuAuth().url_value) {
            "user/org/setorg?orgattr=xf" -> {
                when {
                    checkEmpty("name", getString(R.string.base_plz_add_name)) -> return false
                    checkEmpty("address", message = getString(R.string.base_plz_add_unit_detail_address)) -> return false
                    else -> {
                        // Only entries with a non-null value are submitted, including the hidden
                        // index -1 codes.
                        getItemMap().forEach {
                            it.value?.value?.let { value -> map.put(it.key, value) }
                        }
                        return true
                    }
                }
            }
            "user/org/setorg?orgattr=hb" -> {
                when {
                    checkEmpty("name", message = getString(R.string.base_plz_add_name)) -> return false
                    // The province code is required here, so choosing an administrative area is
                    // mandatory for this org type.
                    checkEmpty("province", message = getString(R.string.fire_plz_add_location)) -> return false
                    checkEmpty("address", message = getString(R.string.base_plz_add_unit_detail_address)) -> return false
                    else -> {
                        getItemMap().forEach {
                            it.value?.value?.let { value -> map.put(it.key, value) }
                        }
                        return true
                    }
                }
            }
            "user/org/setorg?orgattr=xfz", "user/org/setorg?orgattr=wb", "user/org/setorg?orgattr=xz" -> {
                // This when has no else. If name and address are both filled, execution continues
                // to the checks below.
                when {
                    checkEmpty("name", getString(R.string.base_plz_add_name)) -> return false
                    checkEmpty("address", message = getString(R.string.base_plz_add_unit_detail_address)) -> return false
                }

                if (AppConfig.grayServiceId == DictCodes.adminServiceId){
                    // For the admin service, a belong area must be chosen before the administrator
                    // fields are checked.
                    if (!isBelongAreaSelected()) {
                        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_plz_select_belong_area),
                                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                        return false
                    }

                    when {
                        checkEmpty("adminor", message = getString(R.string.base_plz_add_adminor_name)) -> return false
                        checkEmpty("adminor_phone", message = getString(R.string.base_plz_add_adminor_phone)) -> return false
                    }

                    // This reads the admin area widget built in initBaseView under the same
                    // service-id condition.
                    val adminAreaList = mLinearLayout!!.mAdapter!!.data
                    // At least one admin area is required.
                    if (adminAreaList.isEmpty()) {
                        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_plz_select_area_at_least),
                                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                        return false
                    }

                    // Areas are sent as indexed keys, for example admin_area[0] and admin_area[1],
                    // each set to the area's flag.
                    adminAreaList.forEachIndexed { index, baseCommonBean ->
                        map["admin_area[$index]"] = baseCommonBean.flag
                    }
                }

                getItemMap().forEach {
                    // "belongArea" holds only the combined display names, so it is skipped. The
                    // region codes are sent under their own keys.
                    if (it.value?.value != null && it.key != "belongArea") map.put(it.key, it.value.value)
                }
            }
        }
        // Any url_value not listed above passes without checks and without adding values to map.
        return true;
    }
}
