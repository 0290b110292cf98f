/*
 * Builds, checks and sends one generic add-or-edit form for several record kinds, picking the kind
 * in every method from the route string in pageAuth.url_value (for example
 * pipeline/pipeline/setpipeline or user/org/setorg). initBaseView appends the rows to list and
 * registers each field in itemMap as a key mapped to an AddItem, which holds the row position and
 * the value to send. otherHandler reacts to a tapped row by opening an input dialog, picker or
 * list screen. It writes the choice back in two places: the shown text into mAdapter.data at the
 * stored position, and the value into itemMap. initBaseCheckInput later tests the required keys
 * and copies itemMap into the request map, returning false when it stops on an empty field or
 * starts sending itself through the presenter. Since rows are found by key, initBaseView must have
 * registered a key before otherHandler or initBaseCheckInput can reach its row.
 */
package com.ixmevex.firemodule.mvp.ui.org

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.util.ArrayMap
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.baidu.location.BDLocation
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.baidu.mapapi.model.LatLng
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.xiaoqianxindialog.listener.OnInputListener
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import com.draleno.xiaoqianxindialog.view.EditTextDialog
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.FileListen
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.callback.GetLocationListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.AppTypes
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.mvp.ui.common.MapActivity
import com.ixmevex.basemodule.mvp.ui.common.TreeDataActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.basemodule.widget.UploadingDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.FireApi
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.presenter.FileUploadPresenter
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.net.RxUtils
import com.ixmevex.net.bean.HttpResult
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import org.jetbrains.anko.intentFor

/**
 * All three overridden methods switch on the same pageAuth.url_value string. A route that
 * initBaseView builds but initBaseCheckInput does not list reaches that method's else branch and
 * is accepted without checks. An itemMap entry with a non-negative index names a position in
 * mAdapter.data. Entries made with -1, -2 or -3 have no row and only carry a value, yet the copy
 * loops in initBaseCheckInput still send them when the value is not null. Rows appended with
 * list.add instead of addBean register themselves in itemMap and advance itemIndex by hand.
 */
@Route(path = "/fire/org/add")
class OrgAddActivity : BaseAddActivity() {

    /**
     * Fills list with the rows for the current route. For an existing record, fireBean seeds each
     * row with the stored value and its display name. When fireBean is null every ?. chain yields
     * null, so the shown text falls back to a prompt string. Some branches also build a head image
     * view, a picture grid or list widgets that live outside list. The user and organisation
     * branches reset itemIndex to 0 before their first row; the other branches start from whatever
     * itemIndex already holds.
     */
    override fun initBaseView(list: ArrayList<AddBean>) {
        // Each route string selects one form. A route not listed here builds no rows at all.
        when (pageAuth.url_value) {
            "pipeline/pipeline/setpipeline" -> {
                initHeadView(getString(R.string.fire_section_plan))
                // The head image is loaded only when the pipeline has a non-empty img. A new
                // pipeline keeps the view exactly as initHeadView built it.
                fireBean?.let {
                    if (!it.img.isNullOrEmpty()) {
                        headView?.loadImage(fireBean?.img!!, allowChange = false, isOutline = false)
                    }
                }
                // The pipeline's points are carried at index -2, so they get no row on screen. The
                // setpipeline copy loop sends them back unchanged under the key points. When
                // points is null the key is left out of the request, because that loop skips null
                // values.
                itemMap["points"] = AddItem(-2, fireBean?.points)
                // Each addBean call passes, in order: the request key, the value, the row list,
                // the row title, the shown text and a flag. The rows passed true here (name,
                // org_id, t, material, i_radius) are among the keys the setpipeline branch of
                // initBaseCheckInput rejects when empty. That branch also requires province, which
                // is filled by the admin area row.
                addBean("name", fireBean?.name, list, getString(R.string.fire_pipeline_name),
                        fireBean?.name ?: getString(R.string.base_click_add_name), true)
                addBean("org_id", fireBean?.org_id, list, getString(R.string.base_belong_org),
                        fireBean?.org_name ?: getString(R.string.base_click_select_belong_org), true)
                // The admin area text joins the province, city and area names and treats null or
                // blank parts as empty. Example: province_name A, a blank city_name and area_name
                // C give AC. When all three are blank, the row shows the select-area prompt
                // instead.
                val area = String.format("%s%s%s",
                        if (fireBean?.province_name.isNullOrBlank()) "" else fireBean?.province_name,
                        if (fireBean?.city_name.isNullOrBlank()) "" else fireBean?.city_name,
                        if (fireBean?.area_name.isNullOrBlank()) "" else fireBean?.area_name)
                // This row is added with list.add because it carries no value of its own; the
                // codes live in the province, city and area entries below it. isFixed becomes true
                // as soon as a province code exists, whatever the names hold.
                list.add(AddBean(getString(R.string.base_belong_administrative_area),
                        if (area.isBlank()) getString(R.string.base_click_select_admin_area) else area,
                        "administrativeArea", isMust = true, isFixed = !TextUtils.isEmpty(fireBean?.province)))
                // The row was just appended, so its entry takes the current itemIndex, which
                // equals its position in list. The counter is then advanced by hand to stay equal
                // to the number of rows. requestPipelineHandler and the area pickers reach this
                // row through the stored index.
                itemMap["administrativeArea"] = AddItem(itemIndex, "")
                itemIndex++
                itemMap["province"] = AddItem(-1, fireBean?.province)
                itemMap["city"] = AddItem(-1, fireBean?.city)
                itemMap["area"] = AddItem(-1, fireBean?.area)
                // In otherHandler the setpipeline table opens type with bottomSheetDialog code 33
                // and material with code 32. This file passes those codes on unchanged.
                addBean("t", fireBean?.t, list, getString(R.string.base_type),
                        fireBean?.t_name ?: getString(R.string.fire_click_select_pipeline_type), true)
                addBean("material", fireBean?.material, list, getString(R.string.fire_material_quality),
                        fireBean?.material_name ?: getString(R.string.fire_click_select_pipeline_matrial), true)
                // i_radius and h are typed through input dialogs that accept decimal numbers. When
                // a stored string exists, it is shown as the row text itself.
                addBean("i_radius", fireBean?.i_radius, list, getString(R.string.fire_i_radius),
                        fireBean?.i_radius ?: getString(R.string.fire_click_add_i_radius), true)
                addBean("h", fireBean?.h, list, getString(R.string.fire_height),
                        fireBean?.h ?: getString(R.string.fire_click_add_height), false)
                addBean("belong", fireBean?.belong, list, getString(R.string.base_department),
                        fireBean?.belong ?: getString(R.string.fire_click_add_belong_department), false)
                addBean("address", fireBean?.address, list, getString(R.string.base_address),
                        fireBean?.address ?: getString(R.string.base_click_add_address), false)
                addBean("remark", fireBean?.remark, list, getString(R.string.base_remark),
                        fireBean?.remark ?: getString(R.string.base_click_add_remark), false)
            }
            "user/org/setorg" -> {
                // When mode is 1 the organisation form is built from prompts with null values and
                // returns early. Otherwise the edit rows further down are filled from fireBean.
                initHeadView(getString(R.string.base_pic))
                // adding a new organisation
                if (mode == 1) {
                    // itemIndex restarts at 0 so that the first row appended to list is registered
                    // at position 0. Every later row index then counts up from there.
                    itemIndex = 0
                    addBean("name", null, list, getString(R.string.base_unit_name),
                            getString(R.string.base_click_add_unit_name), true, false)
                    addBean("adminor", null, list, getString(R.string.base_adminor),
                            getString(R.string.base_click_add_adminor), true, false)
                    addBean("adminor_phone", null, list, getString(R.string.base_adminor_phone),
                            getString(R.string.base_click_add_adminor_phone), true, false)
                    addBean("orgnature", null, list, getString(R.string.base_org_nature),
                            getString(R.string.base_click_select_org_nature), true, false)
                    addBean("address", null, list, getString(R.string.base_address_detail),
                            getString(R.string.base_click_add_detail_address), true, false)
                    // On the lease build the safety-manager rows and the long block of extra
                    // fields are never added. The only extra row is devicelimit, so those keys
                    // never reach itemMap or the request.
                    if (AppConfig.getAppType() != AppTypes.leaseType) {
                        addBean("xf_adminor", null, list, getString(R.string.base_safe_manage_person),
                                getString(R.string.base_click_add_safe_manage_person), false, false)
                        addBean("xf_adminor_phone", null, list, getString(R.string.base_safe_manage_person_phone),
                                getString(R.string.base_click_add_safe_manage_person_phone), false, false)
                    }
                    // The belong area text joins the province, city, area and county names with no
                    // separator, and nulls become empty. For a new organisation with no fireBean
                    // it is empty, so the row shows the select prompt. The matching codes are kept
                    // in the four value-only entries registered just below.
                    val belongArea = "${fireBean?.province_name ?: ""}${fireBean?.city_name ?: ""}" +
                            "${fireBean?.area_name ?: ""}${fireBean?.county_name ?: ""}"
                    itemMap["province"] = AddItem(-1, fireBean?.province)
                    itemMap["city"] = AddItem(-1, fireBean?.city)
                    itemMap["area"] = AddItem(-1, fireBean?.area)
                    itemMap["county"] = AddItem(-1, fireBean?.county)
                    // belongArea holds only joined names, so the setorg branch of
                    // initBaseCheckInput skips this key when copying. It sends the province, city,
                    // area and county codes instead. The TreeDataActivity result in otherHandler
                    // replaces both the text and those four codes.
                    addBean("belongArea", belongArea, list, getString(R.string.fire_belong_area),
                            if (belongArea.isEmpty()) getString(R.string.fire_select_belong_area) else belongArea, true)
                    if (AppConfig.getAppType() != AppTypes.leaseType) {
                        // The last argument is true when fireBean already carries a parent id. So
                        // even in add mode a preset parent shows its p_name and gets that flag.
                        addBean("p_id", fireBean?.p_id, list, getString(R.string.fire_p_org),
                                fireBean?.p_name ?: getString(R.string.fire_click_select_p_org), false,
                                !fireBean?.p_id.isNullOrBlank())
                        addBean("location", null, list, getString(R.string.base_lng_lat),
                                getString(R.string.base_click_select_lng_lat), false, false)
                        addBean("orgclassify", null, list, getString(R.string.base_org_classify),
                                getString(R.string.base_click_select_org_classify), false, false)
                        addBean("xfdepart", null, list, getString(R.string.base_base_department),
                                getString(R.string.base_click_select_base_department), false, false)
                        addBean("isbloc", null, list, getString(R.string.base_is_group_unit),
                                getString(R.string.base_no), false, false)
                        addBean("wborg", null, list, getString(R.string.base_maintenance_unit),
                                getString(R.string.base_click_select_maintenance_unit), false, false)
                        addBean("xzdepart", null, list, getString(R.string.base_service_department),
                                getString(R.string.base_click_select_service_department), false, false)
                        addBean("orgtype", null, list, getString(R.string.base_org_type),
                                getString(R.string.base_click_select_org_type), false, false)
                        addBean("industy", null, list, getString(R.string.base_belong_industy),
                                getString(R.string.base_click_select_belong_industy), false, false)
                        addBean("grid", null, list, getString(R.string.base_belong_grid),
                                getString(R.string.base_click_select_belong_grid), false, false)
                        addBean("lake", null, list, getString(R.string.base_belong_rive),
                                getString(R.string.base_click_select_belong_river), false, false)
                        addBean("remark", null, list, getString(R.string.base_remark),
                                getString(R.string.base_click_add_remark), false, false)
                        // Keys of the form ext[name] are used as they stand. The copy loop in
                        // initBaseCheckInput puts each non-null value into the request map under
                        // exactly this bracketed string.
                        addBean("ext[aq_admin]", null, list, getString(R.string.base_aq_admin),
                                getString(R.string.base_click_add_aq_admin), false, false)
                        addBean("ext[aq_admin_phone]", null, list, getString(R.string.base_aq_admin_phone),
                                getString(R.string.base_click_add_aq_admin_phone), false, false)
                        addBean("ext[zgzh]", null, list, getString(R.string.base_zgzh),
                                getString(R.string.base_click_add_zgzh), false, false)
                        addBean("ext[zgzdq]", null, list, getString(R.string.base_zgzdq),
                                getString(R.string.base_click_select_zgzdq), false, false)
                        addBean("ext[zzjg]", null, list, getString(R.string.base_zzjg),
                                getString(R.string.base_click_add_zzjg), false, false)
                        addBean("ext[zcdz]", null, list, getString(R.string.base_zcdz),
                                getString(R.string.base_click_add_zcdz), false, false)
                        addBean("ext[qy_phone]", null, list, getString(R.string.base_qy_phone),
                                getString(R.string.base_click_add_qy_phone), false, false)
                        addBean("ext[qy_cz]", null, list, getString(R.string.base_qy_cz),
                                getString(R.string.base_click_add_qy_cz), false, false)
                        addBean("ext[guimo]", null, list, getString(R.string.base_guimo),
                                getString(R.string.base_click_select_guimo), false, false)
                        addBean("ext[jyzt]", null, list, getString(R.string.base_jyzt),
                                getString(R.string.base_click_select_jyzt), false, false)
                        addBean("ext[membercnt]", null, list, getString(R.string.base_membercnt),
                                getString(R.string.base_click_add_membercnt), false, false)
                        addBean("ext[gszch]", null, list, getString(R.string.base_gszch),
                                getString(R.string.base_click_add_gszch), false, false)
                        addBean("ext[yyzz]", null, list, getString(R.string.base_yyzz),
                                getString(R.string.base_click_select_yyzz), false, false)
                        addBean("ext[shxydm]", null, list, getString(R.string.base_shxydm),
                                getString(R.string.base_click_add_shxydm), false, false)
                        addBean("ext[hysm]", null, list, getString(R.string.base_hysm),
                                getString(R.string.base_click_add_hysm), false, false)
                        addBean("ext[tcsj]", null, list, getString(R.string.base_tcsj),
                                getString(R.string.base_click_select_tcsj), false, false)
                        addBean("ext[zczj]", null, list, getString(R.string.base_zczj),
                                getString(R.string.base_click_add_zczj), false, false)
                        addBean("ext[mj]", null, list, getString(R.string.base_mj),
                                getString(R.string.base_click_add_mj), false, false)
                        addBean("ext[jjlx]", null, list, getString(R.string.base_jjlx),
                                getString(R.string.base_click_select_jjlx), false, false)
                        addBean("ext[lsgx]", null, list, getString(R.string.base_lsgx),
                                getString(R.string.base_click_select_lsgx), false, false)
                        addBean("ext[dzb]", null, list, getString(R.string.base_dzb),
                                getString(R.string.base_click_select_dzb), false, false)
                        addBean("ext[dyrs]", null, list, getString(R.string.base_dyrs),
                                getString(R.string.base_click_add_dyrs), false, false)
                        addBean("ext[gmys]", null, list, getString(R.string.base_gmys),
                                getString(R.string.base_click_select_gmys), false, false)
                        addBean("ext[lqgb]", null, list, getString(R.string.base_lqgb),
                                getString(R.string.base_click_add_lqgb), false, false)
                        addBean("ext[isimportant]", null, list, getString(R.string.base_isimportant),
                                getString(R.string.base_click_select_isimportant), false, false)
                        addBean("ext[dxsl]", null, list, getString(R.string.base_dxsl),
                                getString(R.string.base_click_select_dxsl), false, false)
                        addBean("ext[fgr]", null, list, getString(R.string.base_fgr),
                                getString(R.string.base_click_add_fgr), false, false)
                        addBean("ext[aqlx]", null, list, getString(R.string.base_aqlx),
                                getString(R.string.base_click_select_aqlx), false, false)
                        addBean("ext[whqy]", null, list, getString(R.string.base_whqy),
                                getString(R.string.base_click_select_whqy), false, false)
                        addBean("ext[zdwxy]", null, list, getString(R.string.base_zdwxy),
                                getString(R.string.base_select_zdwxy), false, false)
                        addBean("ext[schmd]", null, list, getString(R.string.base_schmd),
                                getString(R.string.base_select_schmd), false, false)
                        addBean("ext[scsf]", null, list, getString(R.string.base_scsf),
                                getString(R.string.base_select_scsf), false, false)
                        addBean("ext[zycp]", null, list, getString(R.string.base_zycp),
                                getString(R.string.base_click_add_zycp), false, false)
                        addBean("ext[zyscgy]", null, list, getString(R.string.base_zyscgy),
                                getString(R.string.base_click_add_zyscgy), false, false)
                    } else {
                        // On the lease build devicelimit is preset to 10, both as value and as
                        // shown text, with both flags true. In otherHandler it is edited through a
                        // dialog that takes whole numbers only.
                        addBean("devicelimit", "10", list, getString(R.string.fire_device_limit), "10", true, true)
                    }
                    // Returning here keeps the add-mode rows from being followed by the edit-mode
                    // rows that are built below for the same route.
                    return
                }
                // An organisation with a non-empty img has it loaded into the head view created
                // above. Otherwise the view stays as initHeadView left it.
                if (!TextUtils.isEmpty(fireBean?.img)) {
                    headView?.loadImage(fireBean?.img!!, false)
                }
                itemIndex = 0
                // Edit rows pass the stored value as the shown text with no prompt fallback. A
                // field that is null in fireBean therefore passes null as its text to addBean.
                addBean("name", fireBean?.name, list, getString(R.string.base_unit_name), fireBean?.name, true)
                addBean("adminor", fireBean?.adminor, list, getString(R.string.base_adminor), fireBean?.adminor, true)
                addBean("adminor_phone", fireBean?.adminor_phone, list, getString(R.string.base_adminor_phone),
                        fireBean?.adminor_phone, true)
                addBean("orgnature", fireBean?.orgnature, list, getString(R.string.base_org_nature),
                        fireBean?.orgnature_name, true)
                addBean("address", fireBean?.address, list, getString(R.string.base_address_detail),
                        fireBean?.address, true)
                if (AppConfig.getAppType() != AppTypes.leaseType) {
                    addBean("xf_adminor", fireBean?.xf_adminor, list, getString(R.string.base_safe_manage_person),
                            fireBean?.xf_adminor, false)
                    addBean("xf_adminor_phone", fireBean?.xf_adminor_phone, list,
                            getString(R.string.base_safe_manage_person_phone), fireBean?.xf_adminor_phone, false)
                }
                // Same joining rule as the pipeline form. Example: province_name A, city_name B
                // and a null area_name give AB.
                val area = String.format("%s%s%s",
                        if (fireBean?.province_name.isNullOrBlank()) "" else fireBean?.province_name,
                        if (fireBean?.city_name.isNullOrBlank()) "" else fireBean?.city_name,
                        if (fireBean?.area_name.isNullOrBlank()) "" else fireBean?.area_name)
                // Unlike the pipeline form, this admin area row is built with isMust = false. The
                // setorg check never looks at province.
                list.add(AddBean(getString(R.string.base_belong_administrative_area),
                        if (area.isBlank()) getString(R.string.base_click_select_admin_area) else area,
                        "administrativeArea", isMust = false, isFixed = !TextUtils.isEmpty(fireBean?.province)))
                itemMap["administrativeArea"] = AddItem(itemIndex, "")
                itemIndex++
                itemMap["province"] = AddItem(-1, fireBean?.province)
                itemMap["city"] = AddItem(-1, fireBean?.city)
                itemMap["area"] = AddItem(-1, fireBean?.area)
                if (AppConfig.getAppType() != AppTypes.leaseType) {
                    addBean("p_id", fireBean?.p_id, list, getString(R.string.fire_p_org),
                            fireBean?.p_name ?: getString(R.string.fire_click_select_p_org), false,
                            !fireBean?.p_id.isNullOrBlank())
                    // The coordinate row always shows the labelled pair, even when both parts are
                    // empty. Example: lat 30.1 and lng 120.2 give the lat label, a colon and 30.1,
                    // two spaces, then the lng label, a colon and 120.2. The raw pair is also
                    // attached to the row as an array.
                    list.add(AddBean(getString(R.string.base_lng_lat),
                            "${getString(R.string.base_lat)}:${fireBean?.lat ?: ""}  ${getString(R.string.base_lng)}:${fireBean?.lng ?: ""}",
                            "location", arrayOf(fireBean?.lat, fireBean?.lng),
                            isMust = false, isFixed = !TextUtils.isEmpty(fireBean?.lat)))
                    // location itself is registered with an empty value and only marks the row.
                    // The coordinates to send travel in the separate lat and lng entries, which
                    // the copy loop sends whenever they are non-null.
                    itemMap["location"] = AddItem(itemIndex, "")
                    itemIndex++
                    itemMap["lat"] = AddItem(itemIndex, fireBean?.lat)
                    itemMap["lng"] = AddItem(itemIndex, fireBean?.lng)
                    addBean("orgclassify", fireBean?.orgclassify, list, getString(R.string.base_org_classify),
                            fireBean?.orgclassify_name, false)
                    addBean("xfdepart", fireBean?.xfdepart, list, getString(R.string.base_base_department),
                            fireBean?.xfdepart_name, false)
                    // Yes/no rows: only the string "1" shows the yes text. Every other value, null
                    // included, shows no, while the raw value is kept unchanged as the value to
                    // send.
                    addBean("isbloc", fireBean?.isbloc, list, getString(R.string.base_is_group_unit),
                            getString(if (fireBean?.isbloc == "1") R.string.base_yes else R.string.base_no), false)
                    addBean("wborg", fireBean?.wborg, list, getString(R.string.base_maintenance_unit),
                            fireBean?.wborg_name, false)
                    addBean("xzdepart", fireBean?.xzdepart, list, getString(R.string.base_service_department),
                            fireBean?.xzdepart_name, false)
                    addBean("orgtype", fireBean?.orgtype, list, getString(R.string.base_org_type),
                            fireBean?.orgtype_name, false)
                    addBean("industy", fireBean?.industy, list, getString(R.string.base_belong_industy),
                            fireBean?.industy_name, false)
                    addBean("grid", fireBean?.grid, list, getString(R.string.base_belong_grid),
                            fireBean?.grid_name, false)
                    addBean("lake", fireBean?.lake, list, getString(R.string.base_belong_rive),
                            fireBean?.lake_name, false)
                    addBean("remark", fireBean?.remark, list, getString(R.string.base_remark),
                            fireBean?.remark, false)
                    // The ext fields are read from fireBean.ext. When ext is null, every one of
                    // them gets a null value and null shown text.
                    addBean("ext[aq_admin]", fireBean?.ext?.aq_admin, list, getString(R.string.base_aq_admin),
                            fireBean?.ext?.aq_admin, false)
                    addBean("ext[aq_admin_phone]", fireBean?.ext?.aq_admin_phone, list,
                            getString(R.string.base_aq_admin_phone), fireBean?.ext?.aq_admin_phone, false)
                    addBean("ext[zgzh]", fireBean?.ext?.zgzh, list, getString(R.string.base_zgzh),
                            fireBean?.ext?.zgzh, false)
                    addBean("ext[zgzdq]", fireBean?.ext?.zgzdq, list, getString(R.string.base_zgzdq),
                            fireBean?.ext?.zgzdq, false)
                    addBean("ext[zzjg]", fireBean?.ext?.zzjg, list, getString(R.string.base_zzjg),
                            fireBean?.ext?.zzjg, false)
                    addBean("ext[zcdz]", fireBean?.ext?.zcdz, list, getString(R.string.base_zcdz),
                            fireBean?.ext?.zcdz, false)
                    addBean("ext[qy_phone]", fireBean?.ext?.qy_phone, list, getString(R.string.base_qy_phone),
                            fireBean?.ext?.qy_phone, false)
                    addBean("ext[qy_cz]", fireBean?.ext?.qy_cz, list, getString(R.string.base_qy_cz),
                            fireBean?.ext?.qy_cz, false)
                    // Picked ext fields show their *_name companion while sending the code. Typed
                    // ext fields show and send the same string.
                    addBean("ext[guimo]", fireBean?.ext?.guimo, list, getString(R.string.base_guimo),
                            fireBean?.ext?.guimo_name, false)
                    addBean("ext[jyzt]", fireBean?.ext?.jyzt, list, getString(R.string.base_jyzt),
                            fireBean?.ext?.jyzt_name, false)
                    addBean("ext[membercnt]", fireBean?.ext?.membercnt, list, getString(R.string.base_membercnt),
                            fireBean?.ext?.membercnt, false)
                    addBean("ext[gszch]", fireBean?.ext?.gszch, list, getString(R.string.base_gszch),
                            fireBean?.ext?.gszch, false)
                    addBean("ext[yyzz]", fireBean?.ext?.yyzz, list, getString(R.string.base_yyzz),
                            fireBean?.ext?.yyzz_name, false)
                    addBean("ext[shxydm]", fireBean?.ext?.shxydm, list, getString(R.string.base_shxydm),
                            fireBean?.ext?.shxydm, false)
                    addBean("ext[hysm]", fireBean?.ext?.hysm, list, getString(R.string.base_hysm),
                            fireBean?.ext?.hysm, false)
                    addBean("ext[tcsj]", fireBean?.ext?.tcsj, list, getString(R.string.base_tcsj),
                            fireBean?.ext?.tcsj, false)
                    addBean("ext[zczj]", fireBean?.ext?.zczj, list, getString(R.string.base_zczj),
                            fireBean?.ext?.zczj, false)
                    addBean("ext[mj]", fireBean?.ext?.mj, list, getString(R.string.base_mj),
                            fireBean?.ext?.mj, false)
                    addBean("ext[jjlx]", fireBean?.ext?.jjlx, list, getString(R.string.base_jjlx),
                            fireBean?.ext?.jjlx_name, false)
                    addBean("ext[lsgx]", fireBean?.ext?.lsgx, list, getString(R.string.base_lsgx),
                            fireBean?.ext?.lsgx_name, false)
                    addBean("ext[dzb]", fireBean?.ext?.dzb, list, getString(R.string.base_dzb),
                            getString(if (fireBean?.ext?.dzb == "1") R.string.base_yes else R.string.base_no), false)
                    addBean("ext[dyrs]", fireBean?.ext?.dyrs, list, getString(R.string.base_dyrs),
                            fireBean?.ext?.dyrs, false)
                    addBean("ext[gmys]", fireBean?.ext?.gmys, list, getString(R.string.base_gmys),
                            getString(if (fireBean?.ext?.gmys == "1") R.string.base_yes else R.string.base_no), false)
                    addBean("ext[lqgb]", fireBean?.ext?.lqgb, list, getString(R.string.base_lqgb),
                            fireBean?.ext?.lqgb, false)
                    addBean("ext[isimportant]", fireBean?.ext?.isimportant, list, getString(R.string.base_isimportant),
                            getString(if (fireBean?.ext?.isimportant == "1") R.string.base_yes else R.string.base_no),
                            false)
                    addBean("ext[dxsl]", fireBean?.ext?.dxsl, list, getString(R.string.base_dxsl),
                            getString(if (fireBean?.ext?.dxsl == "1") R.string.base_yes else R.string.base_no), false)
                    addBean("ext[fgr]", fireBean?.ext?.fgr, list, getString(R.string.base_fgr),
                            fireBean?.ext?.fgr, false)
                    addBean("ext[aqlx]", fireBean?.ext?.aqlx, list, getString(R.string.base_aqlx),
                            fireBean?.ext?.aqlx_name, false)
                    addBean("ext[whqy]", fireBean?.ext?.whqy, list, getString(R.string.base_whqy),
                            getString(if (fireBean?.ext?.whqy == "1") R.string.base_yes else R.string.base_no), false)
                    addBean("ext[zdwxy]", fireBean?.ext?.zdwxy, list, getString(R.string.base_zdwxy),
                            getString(if (fireBean?.ext?.zdwxy == "1") R.string.base_yes else R.string.base_no), false)
                    addBean("ext[schmd]", fireBean?.ext?.schmd, list, getString(R.string.base_schmd),
                            getString(if (fireBean?.ext?.schmd == "1") R.string.base_yes else R.string.base_no), false)
                    addBean("ext[scsf]", fireBean?.ext?.scsf, list, getString(R.string.base_scsf),
                            getString(if (fireBean?.ext?.scsf == "1") R.string.base_yes else R.string.base_no), false)
                    addBean("ext[zycp]", fireBean?.ext?.zycp, list, getString(R.string.base_zycp),
                            fireBean?.ext?.zycp, false)
                    addBean("ext[zyscgy]", fireBean?.ext?.zyscgy, list, getString(R.string.base_zyscgy),
                            fireBean?.ext?.zyscgy, false)
                } else {
                    // deviceLimit is turned into text for both value and shown text. A null
                    // deviceLimit leaves both null.
                    addBean("devicelimit", fireBean?.deviceLimit?.toString(), list,
                            getString(R.string.fire_device_limit), fireBean?.deviceLimit?.toString(), true, true)
                }
            }
            "patrol/patrol/setpatrolfacilities" -> {
                // A facility shows its stored original_img in the head view with allowChange =
                // false. When a new image file is chosen, the setpatrolfacilities check passes
                // original_img as the key to presenter.upload.
                initHeadView(getString(R.string.base_original_img))
                if (!fireBean?.original_img.isNullOrBlank()) {
                    headView?.loadImage(fireBean?.original_img!!, allowChange = false, isOutline = false)
                }
                // For a new facility, org_id falls back to the logged-in tenant id. The shown name
                // falls back to the login orgname, then to a prompt. The final true is passed for
                // every record, new or existing.
                addBean("org_id", fireBean?.org_id ?: loginBean.info.tenant?.toString(), list,
                        getString(R.string.base_name),
                        fireBean?.orgname ?: loginBean.info.orgname ?: getString(R.string.base_click_select_belong_org),
                        true, true)
                addBean("patrol_type", fireBean?.patrol_type, list, getString(R.string.base_base_fighting_device_type),
                        fireBean?.patrol_type_name ?: getString(R.string.base_click_select_base_fire_sheshi_type), true)
                addBean("code", fireBean?.code, list, getString(R.string.base_code),
                        fireBean?.code ?: getString(R.string.base_click_add_code), true)
                addBean("standard", fireBean?.standard, list, getString(R.string.base_point_standard),
                        fireBean?.standard ?: getString(R.string.base_click_add_standard), false)
                addBean("point", fireBean?.point, list, getString(R.string.base_address_detail),
                        fireBean?.point ?: getString(R.string.base_click_add_detail_address), false)
                addBean("director", fireBean?.director, list, getString(R.string.base_director),
                        fireBean?.director_name ?: getString(R.string.base_click_select_director), false)
                addBean("tag", fireBean?.tag, list, getString(R.string.base_tag),
                        fireBean?.tag ?: getString(R.string.base_click_add_tag), false)
                // Only lat decides between showing the coordinate pair and the select prompt. A
                // record with a lat but no lng shows an empty lng part.
                val location = if (!TextUtils.isEmpty(fireBean?.lat))
                    "${getString(R.string.base_lat)}:${fireBean?.lat ?: ""}  ${getString(R.string.base_lng)}:${fireBean?.lng ?: ""}"
                else getString(R.string.base_click_select_latlng)
                list.add(AddBean(getString(R.string.base_lng_lat), location, "location",
                        arrayOf(fireBean?.lat, fireBean?.lng),
                        isMust = false, isFixed = !TextUtils.isEmpty(fireBean?.lat)))
                itemMap["location"] = AddItem(itemIndex, "")
                itemIndex++
                itemMap["lat"] = AddItem(itemIndex, fireBean?.lat)
                itemMap["lng"] = AddItem(itemIndex, fireBean?.lng)
            }
            "patrol/patrol/setpatrol" -> {
                // The setpatrol form builds no head image. Its pictures go through the grid built
                // at the end of this branch and are uploaded by the setpatrol check.
                addBean("name", fireBean?.name, list, getString(R.string.base_name),
                        fireBean?.name ?: getString(R.string.base_click_add_name), true)
                addBean("org_id", fireBean?.org_id ?: loginBean.info.tenant?.toString(), list,
                        getString(R.string.base_belong_org),
                        fireBean?.orgname ?: loginBean.info.orgname ?: getString(R.string.base_click_select_belong_org),
                        true, true)
                addBean("point_type", fireBean?.point_type, list, getString(R.string.base_point_type),
                        fireBean?.point_type_name ?: getString(R.string.base_select_leibie), true)
                addBean("point_level", fireBean?.point_level, list, getString(R.string.base_point_level),
                        fireBean?.point_level_name ?: getString(R.string.base_select_level), true)
                addBean("point", fireBean?.point, list, getString(R.string.base_address_detail),
                        fireBean?.point ?: getString(R.string.base_click_add_detail_address), false)
                addBean("tag", fireBean?.tag, list, getString(R.string.base_tag),
                        fireBean?.tag ?: getString(R.string.base_click_add_tag), false)
                val location = if (!TextUtils.isEmpty(fireBean?.lat))
                    "${getString(R.string.base_lat)}:${fireBean?.lat ?: ""}  ${getString(R.string.base_lng)}:${fireBean?.lng ?: ""}"
                else getString(R.string.base_click_select_latlng)
                list.add(AddBean(getString(R.string.base_lng_lat), location, "location",
                        arrayOf(fireBean?.lat, fireBean?.lng),
                        isMust = false, isFixed = !TextUtils.isEmpty(fireBean?.lat)))
                itemMap["location"] = AddItem(itemIndex, "")
                itemIndex++
                itemMap["lat"] = AddItem(itemIndex, fireBean?.lat)
                itemMap["lng"] = AddItem(itemIndex, fireBean?.lng)
                // offmap and remark get the last flag true only when they already hold text; for a
                // new point both are false.
                addBean("offmap", fireBean?.offmap, list, getString(R.string.base_img),
                        fireBean?.offmap_name ?: getString(R.string.base_click_add_img), false,
                        !fireBean?.offmap_name.isNullOrBlank())
                addBean("remark", fireBean?.remark, list, getString(R.string.base_remark),
                        fireBean?.remark ?: getString(R.string.base_click_add_remark), false,
                        !fireBean?.remark.isNullOrBlank())
                // The grid list always starts with the placeholder string add at position 0,
                // followed by any stored picture URLs from maps. The checks rely on this by
                // treating a list of size 1 as having no pictures.
                val widget = GridLayoutWidget(applicationContext)
                widget.setTheTitle(getString(R.string.base_scene_img))
                val images = ArrayList<String>()
                images.add("add")
                fireBean?.let {
                    if (!it.maps.isNullOrEmpty()) {
                        images.addAll(fireBean?.maps!!)
                    }
                }
                widget.initAdapter(R.layout.base_item_grad_view, images, 0)
                // Only a tap on position 0, the placeholder, opens the picture chooser, and it
                // passes the current list size including the placeholder. Taps on pictures do
                // nothing here.
                widget.mAdapter?.setOnItemClickListener { _, _, position ->
                    if (position == 0) choosePicture(true, widget.mAdapter?.data?.size ?: 0)
                }
                // A tap on an item's child view removes that entry, so the pictures sent on save
                // are whatever remains in the adapter's data.
                widget.mAdapter?.setOnItemChildClickListener { _, _, position ->
                    widget.mAdapter?.remove(position)
                }
                mGridLayout = widget
                // addView gives the widget LinearLayout layout params, which is why the cast on
                // the next line only works after this call. The 6dp bottom margin is converted to
                // pixels for the device.
                findViewById<LinearLayout>(R.id.mContainer).addView(mGridLayout)
                (mGridLayout!!.layoutParams as LinearLayout.LayoutParams).bottomMargin =
                        ViewHelper.dip2px(applicationContext, 6f)
            }
            "map/map/setmapgroup" -> {
                // Map groups use the same tenant fallback for org_id as the patrol branches. The
                // group name is read from fireBean.title and sent under the key name.
                addBean("org_id", fireBean?.org_id ?: loginBean.info.tenant?.toString(), list,
                        getString(R.string.base_belong_org),
                        fireBean?.orgname ?: loginBean.info.orgname ?: getString(R.string.base_click_select_belong_org),
                        true, true)
                addBean("name", fireBean?.title, list, getString(R.string.base_name),
                        fireBean?.title ?: getString(R.string.base_click_add_group_name), true,
                        !fireBean?.title.isNullOrBlank())
                // The parent group row gets the last flag true only when p_name is non-blank; pid
                // alone does not set it.
                addBean("pid", fireBean?.pid, list, getString(R.string.base_p_group),
                        fireBean?.p_name ?: getString(R.string.base_click_select_p_group), false,
                        !fireBean?.p_name.isNullOrBlank())
            }
            "device/device/setdevice" -> {
                addBean("name", fireBean?.name, list, getString(R.string.base_name),
                        fireBean?.name ?: getString(R.string.base_click_add_device_name), true)
                // Here the login info is read with ?., and no prompt is given when orgname is
                // null, so the row text can be null.
                addBean("org_id", fireBean?.org_id ?: loginBean.info?.tenant?.toString(), list,
                        getString(R.string.base_belong_org), fireBean?.orgname ?: loginBean.info.orgname, true, true)
                // For a new device, uuid comes from the qrcodeResult extra of the starting intent
                // when present, and the same string is shown. With neither a record nor that
                // extra, the row shows the add-uuid prompt and has no value.
                addBean("uuid", fireBean?.uuid ?: intent.getStringExtra("qrcodeResult"), list,
                        getString(R.string.base_uuid),
                        fireBean?.uuid ?: intent.getStringExtra("qrcodeResult")
                        ?: getString(R.string.base_click_add_device_uuid), true)
                // Only the platform build shows the belong area row. The setdevice check then
                // requires hasBelongArea on that build and skips belongArea when copying, so the
                // four codes are sent instead.
                if (AppConfig.getAppType() == AppTypes.platformType) {
                    val belongArea = "${fireBean?.province_name ?: ""}${fireBean?.city_name ?: ""}" +
                            "${fireBean?.area_name ?: ""}${fireBean?.county_name ?: ""}"
                    itemMap["province"] = AddItem(-1, fireBean?.province)
                    itemMap["city"] = AddItem(-1, fireBean?.city)
                    itemMap["area"] = AddItem(-1, fireBean?.area)
                    itemMap["county"] = AddItem(-1, fireBean?.county)
                    addBean("belongArea", belongArea, list, getString(R.string.fire_belong_area),
                            if (belongArea.isEmpty()) getString(R.string.fire_select_belong_area) else belongArea, true)
                }
                // Only the lease build gets the end date row. It is filled by the time picker in
                // otherHandler and is required by the setdevice check on that build.
                if (AppConfig.getAppType() == AppTypes.leaseType) {
                    addBean("enddate", fireBean?.endDate, list, getString(R.string.fire_device_end_date),
                            fireBean?.endDate, true)
                }
                addBean("category", fireBean?.category, list, getString(R.string.base_device_category),
                        fireBean?.category_name ?: getString(R.string.base_click_select_device_category), true)
                addBean("sub_category", fireBean?.sub_category, list, getString(R.string.base_small_category),
                        fireBean?.sub_category_name ?: getString(R.string.base_click_select_small_category), true)
                // A new device starts with trans_type and platform_type at "0" and the default
                // texts. getDeviceTransTree at the end of this branch then replaces both with the
                // first tree entries. Clearing trans_type in otherItemChildClearClick puts these
                // same defaults back.
                addBean("trans_type", fireBean?.trans_type ?: "0", list, getString(R.string.fire_trans_type),
                        fireBean?.trans_type_name ?: getString(R.string.fire_default_type), true, true)
                // platform_type alone is built with canClear = false. otherItemChildClearClick
                // resets it whenever trans_type is cleared.
                addBean("platform_type", fireBean?.platform_type ?: "0", list, getString(R.string.fire_platform_type),
                        fireBean?.platform_type_name ?: getString(R.string.fire_default_plat), true, true,
                        canClear = false)
                addBean("belong", fireBean?.belong, list, getString(R.string.base_device_belong),
                        fireBean?.belong_name ?: getString(R.string.base_click_select_belong), false)
                addBean("p_flag", fireBean?.p_flag, list, getString(R.string.base_p_flag),
                        fireBean?.p_flag_name ?: getString(R.string.base_click_select_p_device), false)
                val location = if (!TextUtils.isEmpty(fireBean?.lat))
                    "${getString(R.string.base_lat)}:${fireBean?.lat ?: ""}  ${getString(R.string.base_lng)}:${fireBean?.lng ?: ""}"
                else getString(R.string.base_click_select_latlng)
                list.add(AddBean(getString(R.string.base_lng_lat), location, "location",
                        arrayOf(fireBean?.lat, fireBean?.lng),
                        isMust = false, isFixed = !TextUtils.isEmpty(fireBean?.lat)))
                itemMap["location"] = AddItem(itemIndex, "")
                itemIndex++
                itemMap["lat"] = AddItem(itemIndex, fireBean?.lat)
                itemMap["lng"] = AddItem(itemIndex, fireBean?.lng)
                addBean("address", fireBean?.address, list, getString(R.string.base_address_detail),
                        fireBean?.address ?: getString(R.string.base_click_add_address), false)
                addBean("tag", fireBean?.tag, list, getString(R.string.base_tag),
                        fireBean?.tag ?: getString(R.string.base_click_add_tag), false)
                addBean("cj", fireBean?.cj, list, getString(R.string.base_cj),
                        fireBean?.cj_name ?: getString(R.string.base_click_add_cj), false)
                addBean("xh", fireBean?.xh, list, getString(R.string.base_xh),
                        fireBean?.xh_name ?: getString(R.string.base_click_add_xh), false)
                // Owner and emergency contact rows appear only when the device already has
                // sbOwners, so a new device never shows them. Their keys use the sbowners[...]
                // form and are sent as they stand.
                fireBean?.sbOwners?.let {
                    addBean("sbowners[owner_name]", it.ownerName, list, getString(R.string.fire_owner_name),
                            it.ownerName ?: getString(R.string.fire_plz_add_owner_name), false)
                    addBean("sbowners[owner_mobile]", it.ownerMobile, list, getString(R.string.fire_owner_phone),
                            it.ownerMobile ?: getString(R.string.fire_plz_add_owner_phone), false)
                    addBean("sbowners[emergency_name]", it.emergencyName, list,
                            getString(R.string.fire_emergency_name),
                            it.emergencyName ?: getString(R.string.fire_plz_add_emergency_name), false)
                    addBean("sbowners[emergency_mobile]", it.emergencyMobile, list,
                            getString(R.string.fire_emergency_mobile),
                            it.emergencyMobile ?: getString(R.string.fire_plz_add_emergency_mobile), false)
                }
                // offalarm defaults to "0", and only "1" shows yes. The choice dialog in
                // otherHandler can add an offtime entry with no row, which the copy loop then
                // sends.
                addBean("offalarm", fireBean?.offalarm ?: "0", list, getString(R.string.fire_offline_alarm_or_not),
                        if (fireBean?.offalarm == "1") getString(R.string.base_yes) else getString(R.string.base_no),
                        false)
                // Device groups are kept outside list, in a LinerLayoutWidget. Each entry's id is
                // the group id as text, and the setdevice check sends the entries as gid[0],
                // gid[1] and so on, in widget order.
                val widget = LinerLayoutWidget(applicationContext, "0")
                widget.setTheTitle(getString(R.string.fire_device_group))
                val groups = ArrayList<BaseCommonBean>()
                fireBean?.let {
                    if (!it.group.isNullOrEmpty()) {
                        fireBean?.group?.forEach { group ->
                            groups.add(BaseCommonBean(group.id.toString(), group.title, value = group.id.toString()))
                        }
                    }
                }
                widget.setData(R.layout.base_item_invite_broad_member_recyclerview, groups)
                widget.mAdapter?.setOnItemChildClickListener { _, _, position ->
                    widget.mAdapter?.remove(position)
                }
                // The group picker is filtered by the chosen org_id when one is set. It receives
                // the group children found under the org entry of loginBean.auth, or null when
                // either level is absent.
                widget.setAddListener {
                    val filter = HashMap<String, String?>()
                    val orgId = itemMap["org_id"]?.value
                    if (!orgId.isNullOrBlank()) {
                        filter["org_id"] = orgId
                    }
                    val children = loginBean.auth?.find { it.value == "org" }
                            ?.children?.find { it.value == "group" }?.children
                    startActivityForResult(intentFor<DispatchListActivity>("filter" to filter,
                            "auth" to Auth(title = getString(R.string.fire_select_device_group),
                                    url_value = "device/device/getDeviceGroupList", value = "deviceGroupMultiSelect",
                                    module = "org", children = children)), null) { result ->
                        val data = mLinearLayout?.mAdapter?.data
                        // The result extra is cast to a list of FireBean without a check. A result
                        // without that extra would fail here.
                        @Suppress("UNCHECKED_CAST")
                        val selectList = result.getSerializableExtra("selectList") as ArrayList<FireBean>
                        // Chosen groups are merged by id, and any id already in the widget is
                        // skipped. Example: the widget holds ids 3 and 5 and the picker returns 5
                        // and 7; only 7 is appended, giving 3, 5, 7.
                        for (bean in selectList) {
                            val exist = data?.find { it.id == bean.id?.toString() }
                            if (exist == null && data != null) {
                                data.add(BaseCommonBean(bean.id!!.toString(), bean.title ?: "",
                                        value = bean.id?.toString()))
                            }
                        }
                        mLinearLayout?.mAdapter?.notifyDataSetChanged()
                    }
                }
                // The add listener's result handler reads the widget back through mLinearLayout,
                // so this field has to be set before any tap on the add control.
                mLinearLayout = widget
                addWidget(mLinearLayout!!)
                // On the platform build, a second list widget holds the device's plats, keyed by
                // plat code. The setdevice check sends them as plat[0], plat[1] and so on.
                if (AppConfig.getAppType() == AppTypes.platformType) {
                    val appWidget = LinerLayoutWidget(applicationContext, "0")
                    appWidget.setTheTitle(getString(R.string.fire_belong_application))
                    val platsList = ArrayList<BaseCommonBean>()
                    fireBean?.let {
                        if (!it.plats.isNullOrEmpty()) {
                            fireBean?.plats?.forEach { plats ->
                                platsList.add(BaseCommonBean(plats.code, plats.name, value = plats.code))
                            }
                        }
                    }
                    appWidget.setData(R.layout.base_item_invite_broad_member_recyclerview, platsList)
                    appWidget.mAdapter?.setOnItemChildClickListener { _, _, position ->
                        appWidget.mAdapter?.remove(position)
                    }
                    appWidget.setAddListener { }
                    applicationWidget = appWidget
                    addWidget(applicationWidget!!)
                }
                // a new device takes the first transport type and its first platform as defaults
                if (fireBean == null) {
                    // The tree request is asynchronous, so the defaults appear after the rows are
                    // built. The first transport type and its first child overwrite both the
                    // itemMap values and the shown texts at their stored positions. An empty
                    // result leaves the "0" defaults in place, and a failed request only prints
                    // its stack trace.
                    getDeviceTransTree { result ->
                        if (result.data.isNotEmpty()) {
                            val dict = result.data[0]
                            itemMap["trans_type"]?.value = dict.value
                            mAdapter.data[itemMap["trans_type"]?.index ?: 0].value = dict.title ?: ""
                            if (!dict.children.isNullOrEmpty()) {
                                val child = dict.children!![0]
                                itemMap["platform_type"]?.value = child.value
                                mAdapter.data[itemMap["platform_type"]?.index ?: 0].value = child.title ?: ""
                            }
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                    return
                }
            }
            "user/org/setdepartment" -> {
                // The department form requires name first and then org_id. org_id falls back to
                // the login tenant, so for a new department it normally already holds a value.
                addBean("name", fireBean?.name, list, getString(R.string.base_department_name),
                        fireBean?.name ?: getString(R.string.base_click_add_department_name), true,
                        !fireBean?.name.isNullOrBlank())
                addBean("org_id", fireBean?.org_id ?: loginBean.info?.tenant?.toString(), list,
                        getString(R.string.base_belong_org), fireBean?.orgname ?: loginBean.info.orgname, true, true)
                addBean("remark", fireBean?.remark, list, getString(R.string.base_department_remark),
                        fireBean?.remark ?: getString(R.string.base_click_add_department_remark), false,
                        !fireBean?.remark.isNullOrBlank())
            }
            "device/device/setdevicegroup" -> {
                // Device groups read fireBean.title for the name and send it under the key name.
                // p_id shows p_name and gets the last flag only when p_id is non-blank.
                addBean("name", fireBean?.title, list, getString(R.string.base_name),
                        fireBean?.title ?: getString(R.string.base_click_add_group_name), true,
                        !fireBean?.title.isNullOrBlank())
                addBean("p_id", fireBean?.p_id, list, getString(R.string.base_p_group),
                        fireBean?.p_name ?: getString(R.string.base_click_select_p_group), false,
                        !fireBean?.p_id.isNullOrBlank())
                addBean("remark", fireBean?.remark, list, getString(R.string.base_remark),
                        fireBean?.remark ?: getString(R.string.base_click_add_remark), false,
                        !fireBean?.remark.isNullOrBlank())
            }
            "pipeline/pipeline/repairsewercover" -> {
                // initPageType receives 10 here, 9 for the check form and 3 in the user check.
                // This file only passes the numbers on.
                initPageType(10)
                // The sewer cover is sent by its id as text but shown by its code. The
                // sewercover_id handler in otherHandler replaces both through handleSelectResult.
                addBean("sewercover_id", fireBean?.id?.toString(), list, getString(R.string.fire_handle_sewer_cover),
                        fireBean?.code ?: getString(R.string.fire_click_select_handle_sewer_cover), true)
                addBean("t", null, list, getString(R.string.fire_handle_type),
                        getString(R.string.fire_click_select_handle_result), true, false)
                addBean("remark", null, list, getString(R.string.base_remark),
                        getString(R.string.base_click_add_remark), false, false)
                // This is the same placeholder-first picture grid as setpatrol. On save the
                // repairsewercover check uploads the remaining entries after calling setFileKey
                // with imgs.
                val widget = GridLayoutWidget(applicationContext)
                widget.setTheTitle(getString(R.string.fire_handle_imgs))
                val images = ArrayList<String>()
                images.add("add")
                fireBean?.let {
                    if (!it.maps.isNullOrEmpty()) {
                        images.addAll(fireBean?.maps!!)
                    }
                }
                widget.initAdapter(R.layout.base_item_grad_view, images, 0)
                widget.mAdapter?.setOnItemClickListener { _, _, position ->
                    if (position == 0) choosePicture(true, widget.mAdapter?.data?.size ?: 0)
                }
                widget.mAdapter?.setOnItemChildClickListener { _, _, position ->
                    widget.mAdapter?.remove(position)
                }
                mGridLayout = widget
                findViewById<LinearLayout>(R.id.mContainer).addView(mGridLayout)
            }
            "map/map/setmap" -> {
                // The map form shows any stored map_img in the head view. The setmap check refuses
                // to save when there is neither that image nor a newly chosen file.
                initHeadView(getString(R.string.base_offline_img))
                if (!fireBean?.map_img.isNullOrBlank()) {
                    headView?.loadImage(fireBean?.map_img!!, allowChange = false, isOutline = false)
                }
                addBean("org_id", fireBean?.org_id ?: loginBean.info.tenant?.toString(), list,
                        getString(R.string.base_name),
                        fireBean?.orgname ?: loginBean.info.orgname ?: getString(R.string.base_click_select_belong_org),
                        true, true)
                // map_name has the same base_name title as the org row above it. It is the first
                // key the setmap check requires.
                addBean("map_name", fireBean?.map_name, list, getString(R.string.base_name),
                        fireBean?.map_name ?: getString(R.string.base_click_add_map_name), true)
                val location = if (!TextUtils.isEmpty(fireBean?.lat))
                    "${getString(R.string.base_lat)}:${fireBean?.lat ?: ""}  ${getString(R.string.base_lng)}:${fireBean?.lng ?: ""}"
                else getString(R.string.base_click_select_latlng)
                list.add(AddBean(getString(R.string.base_lng_lat), location, "location",
                        arrayOf(fireBean?.lat, fireBean?.lng),
                        isMust = false, isFixed = !TextUtils.isEmpty(fireBean?.lat)))
                itemMap["location"] = AddItem(itemIndex, "")
                itemIndex++
                itemMap["lat"] = AddItem(itemIndex, fireBean?.lat)
                itemMap["lng"] = AddItem(itemIndex, fireBean?.lng)
                // A map_group of 0 is treated as no group, so the value is null and the copy loop
                // leaves map_group out of the request. The shown text still uses map_group_name or
                // the prompt.
                addBean("map_group", if (fireBean?.map_group == 0) null else fireBean?.map_group?.toString(), list,
                        getString(R.string.base_map_group),
                        fireBean?.map_group_name ?: getString(R.string.base_click_select_map_group), false)
            }
            "pipeline/pipeline/checksewercover" -> {
                // Check rows start empty, except the sewer cover, which a record passed in
                // preselects. result is picked through bottomSheetDialog code 37.
                initPageType(9)
                addBean("sewercover_id", fireBean?.id?.toString(), list, getString(R.string.fire_check_sewer_cover),
                        fireBean?.code ?: getString(R.string.fire_click_select_check_sewer_cover), true)
                addBean("result", null, list, getString(R.string.fire_check_result),
                        getString(R.string.fire_click_add_check_result), true)
                addBean("remark", null, list, getString(R.string.base_remark),
                        getString(R.string.base_click_add_remark), false)
                // Check pictures use the same placeholder-first grid. checkSewerCover uploads them
                // only after the current location has been read.
                val widget = GridLayoutWidget(applicationContext)
                widget.setTheTitle(getString(R.string.fire_live_img))
                val images = ArrayList<String>()
                images.add("add")
                fireBean?.let {
                    if (!it.maps.isNullOrEmpty()) {
                        images.addAll(fireBean?.maps!!)
                    }
                }
                widget.initAdapter(R.layout.base_item_grad_view, images, 0)
                // Both listeners of this grid are wrapped in PreventShakeListener, unlike the
                // listeners of the other grids in this method.
                widget.mAdapter?.setOnItemClickListener(PreventShakeListener(
                        BaseQuickAdapter.OnItemClickListener { _, _, position ->
                            if (position == 0) choosePicture(true, widget.mAdapter?.data?.size ?: 0)
                        }))
                widget.mAdapter?.setOnItemChildClickListener(PreventShakeListener(
                        BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                            widget.mAdapter?.remove(position)
                        }))
                mGridLayout = widget
                addWidget(mGridLayout!!)
            }
            "pipeline/pipeline/setsewercover" -> {
                // The sewer cover head image is loaded without allowChange = false, unlike the
                // loads in the pipeline, facility and map branches.
                initHeadView(getString(R.string.base_pic))
                if (!fireBean?.img.isNullOrBlank()) {
                    headView?.loadImage(fireBean?.img!!, isOutline = false)
                }
                // An existing cover's org_id is kept as a value-only entry at index -3.
                // requestPipelineHandler overwrites it with the chosen pipeline's org, and the
                // adminor_id picker filters users by it.
                if (!fireBean?.org_id.isNullOrBlank()) {
                    itemMap["org_id"] = AddItem(-3, fireBean?.org_id)
                }
                addBean("code", fireBean?.code, list, getString(R.string.fire_serial_number),
                        fireBean?.code ?: getString(R.string.fire_click_add_sewer_cover_serial_number), true)
                addBean("pipeline_id", fireBean?.pipeline_id, list, getString(R.string.fire_belong_pipeline),
                        fireBean?.pipeline_name ?: getString(R.string.fire_click_select_pipeline_name), true)
                addBean("t", fireBean?.t, list, getString(R.string.base_type),
                        fireBean?.t_name ?: getString(R.string.fire_click_select_sewer_cover_type), true)
                addBean("material", fireBean?.material, list, getString(R.string.fire_material_quality),
                        fireBean?.material_name ?: getString(R.string.fire_click_select_sewer_cover_material), true)
                addBean("term", fireBean?.term, list, getString(R.string.fire_check_term),
                        fireBean?.term ?: getString(R.string.fire_click_add_check_term), true)
                addBean("depth", fireBean?.depth, list, getString(R.string.fire_depth_sewer_cover),
                        fireBean?.depth ?: getString(R.string.fire_click_add_depth), true)
                val location = if (!TextUtils.isEmpty(fireBean?.lat))
                    "${getString(R.string.base_lat)}:${fireBean?.lat ?: ""}  ${getString(R.string.base_lng)}:${fireBean?.lng ?: ""}"
                else getString(R.string.base_click_select_latlng)
                // The coordinate row of this form is tagged sewerCoverLocation, so otherHandler
                // can offer the current position, a free map pick or a pick tied to the pipeline.
                // It is marked isMust, and the check enforces it through the lng value.
                list.add(AddBean(getString(R.string.base_lng_lat), location, "sewerCoverLocation",
                        arrayOf(fireBean?.lat, fireBean?.lng),
                        isMust = true, isFixed = !TextUtils.isEmpty(fireBean?.lat)))
                itemMap["sewerCoverLocation"] = AddItem(itemIndex, "")
                itemIndex++
                itemMap["lat"] = AddItem(itemIndex, fireBean?.lat)
                itemMap["lng"] = AddItem(itemIndex, fireBean?.lng)
                val area = String.format("%s%s%s",
                        if (fireBean?.province_name.isNullOrBlank()) "" else fireBean?.province_name,
                        if (fireBean?.city_name.isNullOrBlank()) "" else fireBean?.city_name,
                        if (fireBean?.area_name.isNullOrBlank()) "" else fireBean?.area_name)
                list.add(AddBean(getString(R.string.base_belong_administrative_area),
                        if (area.isBlank()) getString(R.string.base_click_select_admin_area) else area,
                        "administrativeArea", isMust = false, isFixed = !TextUtils.isEmpty(fireBean?.province)))
                itemMap["administrativeArea"] = AddItem(itemIndex, "")
                itemIndex++
                itemMap["province"] = AddItem(-1, fireBean?.province)
                itemMap["city"] = AddItem(-1, fireBean?.city)
                itemMap["area"] = AddItem(-1, fireBean?.area)
                addBean("address", fireBean?.address, list, getString(R.string.base_address_detail),
                        fireBean?.address ?: getString(R.string.base_click_add_detail_address), false)
                // The administrator row gets the last flag true unless adminor_id is null or the
                // string 0.
                addBean("adminor_id", fireBean?.adminor_id, list, getString(R.string.base_adminor),
                        fireBean?.adminor_name ?: getString(R.string.fire_click_select_adminor), false,
                        fireBean?.adminor_id != "0" && fireBean?.adminor_id != null)
                addBean("imei", fireBean?.imei, list, getString(R.string.fire_imei),
                        fireBean?.imei ?: getString(R.string.fire_click_add_imei), false)
                addBean("nextcode", fireBean?.nextcode, list, getString(R.string.fire_next_sewer_cover_code),
                        fireBean?.nextcode ?: getString(R.string.fire_click_add_next_sewer_cover_code), false)
                addBean("distance", fireBean?.distance, list, getString(R.string.fire_distance),
                        fireBean?.distance ?: getString(R.string.fire_click_add_next_sewer_cover_distance), false)
                addBean("remark", fireBean?.remark, list, getString(R.string.base_remark),
                        fireBean?.remark ?: getString(R.string.base_click_add_remark), false)
            }
            "user/user/adduser", "user/user/edituser" -> {
                // add and edit user share this branch; mode == 1 picks the empty add rows, and any
                // other mode fills the rows from fireBean.
                initHeadView(getString(R.string.base_avatar))
                // adding a new user
                if (mode == 1) {
                    itemIndex = 0
                    addBean("username", null, list, getString(R.string.base_user_name),
                            getString(R.string.base_click_add_user_name), true, false)
                    addBean("mobile", null, list, getString(R.string.base_mobile_number),
                            getString(R.string.base_click_add_mobile), true, false)
                    addBean("password", null, list, getString(R.string.base_password),
                            getString(R.string.base_click_add_pwd), false, false)
                    addBean("email", null, list, getString(R.string.base_email),
                            getString(R.string.base_click_add_email), false, false)
                    addBean("wxnum", null, list, getString(R.string.base_wechat),
                            getString(R.string.base_click_add_wechat), false, false)
                    addBean("qqnum", null, list, getString(R.string.base_qq),
                            getString(R.string.base_click_add_qq), false, false)
                    addBean("address", null, list, getString(R.string.base_address),
                            getString(R.string.base_click_add_detail_address), false, false)
                    // A new user's belong_org is preset from the login's belong_org, shown with
                    // the login orgname, and passed with the last flag true.
                    addBean("belong_org", loginBean.info.belong_org?.toString(), list,
                            getString(R.string.base_belong_org), loginBean.info.orgname, false, true)
                    addBean("department", null, list, getString(R.string.base_department),
                            getString(R.string.base_click_select_belong_department), false, false)
                    addBean("role", null, list, getString(R.string.base_belong_role),
                            getString(R.string.base_click_select_belong_role), false, false)
                } else {
                    if (!TextUtils.isEmpty(fireBean?.avatar)) {
                        headView?.loadImage(fireBean?.avatar!!, false)
                    }
                    itemIndex = 0
                    // In edit mode username is passed with the last flag true. username and mobile
                    // are the two keys the user check requires.
                    addBean("username", fireBean?.username, list, getString(R.string.base_user_name),
                            fireBean?.username, true, true)
                    addBean("mobile", fireBean?.mobile, list, getString(R.string.base_mobile_number),
                            fireBean?.mobile, true)
                    // When editing, the password has no value until one is typed; the row shows the
                    // prompt.
                    addBean("password", null, list, getString(R.string.base_password),
                            getString(R.string.base_click_add_pwd), false, false)
                    addBean("email", fireBean?.email, list, getString(R.string.base_email), fireBean?.email, false)
                    addBean("wxnum", fireBean?.wxnum, list, getString(R.string.base_wechat), fireBean?.wxnum, false)
                    addBean("qqnum", fireBean?.qqnum, list, getString(R.string.base_qq), fireBean?.qqnum, false)
                    addBean("address", fireBean?.address, list, getString(R.string.base_address),
                            fireBean?.address, false)
                    addBean("belong_org", fireBean?.belong_org, list, getString(R.string.base_belong_org),
                            fireBean?.orgname, false)
                    addBean("department", fireBean?.department, list, getString(R.string.base_department),
                            fireBean?.departmentname, false)
                    addBean("role", fireBean?.role, list, getString(R.string.base_belong_role),
                            fireBean?.rolename, false)
                }
            }
        }
    }

    /**
     * Fetches the transport-type tree, composed with RxUtils.ioMain(), and hands the whole
     * HttpResult to function. The subscription is added to compositeDisposable. An error only
     * prints its stack trace, so function is never called on failure. The new-device defaults and
     * both the trans_type and platform_type pickers use it, and each of them fetches again.
     */
    private fun getDeviceTransTree(function: (HttpResult<ArrayList<MainDict>>) -> Unit) {
        compositeDisposable.add(FireApi.instance.getDeviceTransTree()
                .compose(RxUtils.ioMain())
                .subscribe({ function(it) }, { it.printStackTrace() }))
    }


    /**
     * Checks the form for the current route and moves the itemMap values into map, skipping null
     * values. Returns false when checkFieldEmpty reports an empty key or this method shows its own
     * dialog. Also returns false when the request is handed to presenter.upload or to the location
     * step in checkSewerCover. Otherwise it returns true with map filled. Branches that fall out
     * of the when reach the final return true.
     */
    override fun initBaseCheckInput(map: ArrayMap<String, String?>, url: String?): Boolean {
        when (pageAuth.url_value) {
            "user/user/edituser",
            "user/user/adduser" -> {
                // The user branch is the only one that calls initPageType(3), and it does so before any
                // field is checked.
                initPageType(3)
                // The user check tests username and then mobile directly against itemMap. An
                // absent key and an empty value are treated alike.
                if (TextUtils.isEmpty(itemMap["username"]?.value)) {
                    DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.base_plz_add_user_name), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    return false
                }
                if (TextUtils.isEmpty(itemMap["mobile"]?.value)) {
                    DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.base_plz_add_user_mobile_number), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    return false
                }
                // All entries are copied, value-only ones included. A password row never given a
                // value keeps null and is left out of map.
                itemMap.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                // When headView is null, or check() does not return true, the avatar key is not
                // set and the method returns true.
                if (headView?.check() != true) {
                    return true
                }
                // With a new image file, presenter.upload receives the file, url, map, mode,
                // record id and the key avatar, and the method returns false after showing the
                // uploading dialog.
                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "avatar")
                    return false
                } else {
                    // Without a new file, but with check() true, avatar goes out as an empty
                    // string and control falls through to the final return true.
                    map["avatar"] = ""
                }
            }
            "user/org/setorg" -> {
                // The five required organisation keys are checked in this order, and the first
                // empty one stops the save: name, adminor, adminor_phone, address, orgnature.
                val unitNameAlertListener = getString(R.string.base_plz_add_unit_name)
                if (checkFieldEmpty("name", unitNameAlertListener)) return false
                val adminorNameAlertListener = getString(R.string.base_plz_add_adminor_name)
                if (checkFieldEmpty("adminor", adminorNameAlertListener)) return false
                val adminorPhoneAlertListener = getString(R.string.base_plz_add_adminor_phone)
                if (checkFieldEmpty("adminor_phone", adminorPhoneAlertListener)) return false
                val pipeAddrAlertListener = getString(R.string.base_plz_add_unit_detail_address)
                if (checkFieldEmpty("address", pipeAddrAlertListener)) return false
                val pipeOrgNatureAlertListener = getString(R.string.base_plz_select_org_nature)
                if (checkFieldEmpty("orgnature", pipeOrgNatureAlertListener)) return false
                // belongArea is skipped because it holds only joined names; the province, city,
                // area and county codes copied alongside carry the area.
                itemMap.forEach {
                    if (it.key == "belongArea") return@forEach
                    it.value?.value?.let { s -> map[it.key] = s }
                }
                // orgattr is set to the fixed value bjg on every organisation save. It is written
                // after the copy, so it overrides any itemMap entry of that name.
                map["orgattr"] = "bjg"
                if (headView?.check() != true) {
                    return true
                }
                // The image step mirrors the user branch but uses the key img. It returns true
                // directly when no new file was chosen.
                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "img")
                    return false
                } else {
                    map["img"] = ""
                    return true
                }
            }
            "user/org/setdepartment" -> {
                // Only name and org_id are required. Every non-null entry, remark included, is
                // then copied as it stands.
                val nameAlertListener = getString(R.string.base_plz_add_department_name)
                if (checkFieldEmpty("name", nameAlertListener)) return false
                val orgAlertListener = getString(R.string.base_plz_select_org)
                if (checkFieldEmpty("org_id", orgAlertListener)) return false
                itemMap.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                return true
            }
            "patrol/patrol/setpatrolfacilities" -> {
                // Only patrol_type and code are required for a facility. org_id is always preset
                // by initBaseView from the record or the login tenant.
                val patrolTypeAlertListener = getString(R.string.base_plz_select_sheshi_type)
                if (checkFieldEmpty("patrol_type", patrolTypeAlertListener)) return false
                val sheshiCodeAlertListener = getString(R.string.base_plz_add_sheshi_code)
                if (checkFieldEmpty("code", sheshiCodeAlertListener)) return false
                itemMap.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                // A null headView or a check() that is not true sends the facility without any
                // original_img key.
                if (headView?.check() != true) {
                    return true
                }
                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "original_img")
                    return false
                } else {
                    map["original_img"] = ""
                    return true
                }
            }
            "patrol/patrol/setpatrol" -> {
                // The patrol point requires name, point_type and point_level, in that order. The
                // first empty one stops the save.
                val pointNameAlertListener = getString(R.string.base_plz_add_name)
                if (checkFieldEmpty("name", pointNameAlertListener)) {
                    return false
                }
                val leibieAlertListener = getString(R.string.base_plz_select_leibie)
                if (checkFieldEmpty("point_type", leibieAlertListener)) {
                    return false
                }
                val levelAlertListener = getString(R.string.base_plz_select_level)
                // 巡检级别
                if (checkFieldEmpty("point_level", levelAlertListener)) {
                    return false
                }
                itemMap.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                // The grid data always holds the add placeholder, so a size of 1 or less means no
                // picture was chosen, and the method returns true.
                val files = mGridLayout?.mAdapter?.data
                if (files.isNullOrEmpty() || files.size <= 1) {
                    return true
                }

                // Each remaining path becomes a FileListen. A path starting with http is an
                // already uploaded picture, marked done with no file; any other path is a local
                // File still to send. Example: the list [add, an http path, a local path] yields
                // one done entry and one pending entry.
                val listenFiles = files.filter { path -> path != "add" }.mapTo(arrayListOf()) { path ->
                    // http开头的是已上传的图片
                    if (path.startsWith("http")) {
                        FileListen(null, true, 0, path)
                    } else {
                        FileListen(File(path), false, 0)
                    }

                }
                // upload is given the key list. Unlike repairsewercover and checkSewerCover, this
                // branch does not call setFileKey first.
                presenter.upload(listenFiles, url, map, mode, fireBean?.id, "list")
                // The progress total is 100 per pending file. In the example above, one local
                // picture gives 100, and three local pictures would give 300. Cancelling the
                // dialog calls presenter.cancelUpload.
                uploadDialog = UploadingDialog(this, com.ixmevex.firemodule.R.style.Dialog).apply {
                    // 除却已上传的图片，为待上传的图片总数目
                    setAllProgress(listenFiles.filter { !it.done }.size * 100)
                    mListener = object : UploadingDialog.Companion.UploadListener {
                        override fun cancel() {
                            presenter.cancelUpload()
                        }

                    }
                }
                uploadDialog?.show()
                return false
            }
            "device/device/setdevice" -> {
                // Device checks run in row order: name, uuid, category, sub_category. trans_type
                // and platform_type are not checked here.
                val deviceNameAlertListener = getString(R.string.base_plz_add_name)
                if (checkFieldEmpty("name", deviceNameAlertListener)) { // 设备名称非空判断
                    return false
                }
                val uuindentAlertListener = getString(R.string.fire_plz_add_uuid)
                if (checkFieldEmpty("uuid", uuindentAlertListener)) { // 设备编号非空判断
                    return false
                }
                val categoryAlertListener = getString(R.string.fire_plz_select_device_category)
                if (checkFieldEmpty("category", categoryAlertListener)) { // _设备一级类别选择非空判断
                    return false
                }
                val typeAlertListener = getString(R.string.fire_plz_select_sub_category)
                if (checkFieldEmpty("sub_category", typeAlertListener)) {
                    return false
                }
                // Groups are sent as gid[0], gid[1] and so on, in the group widget's current
                // order. An empty widget sends no gid keys.
                val widget = mLinearLayout
                val groups = widget?.mAdapter?.data
                if (!groups.isNullOrEmpty()) {
                    groups.forEachIndexed { index, wsView -> // gid（组id）数组
                        map["gid[$index]"] = wsView.id
                    }
                }
                // The area checks apply on the platform build, the one that shows the belong area
                // and application rows. For any other build plat[] is never sent.
                if (AppConfig.getAppType() == AppTypes.platformType) {
                    if (!hasBelongArea) {
                        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_plz_select_belong_area), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                        return false
                    }

                    val areas = applicationWidget?.mAdapter?.data
                    if (!areas.isNullOrEmpty()) {
                        areas.forEachIndexed { index, wsView -> // plat（所属区域id）数组
                            map["plat[$index]"] = wsView.id
                        }
                    }
                }

                // The end date is required on the lease build, the one that shows its row.
                if (AppConfig.getAppType() == AppTypes.leaseType) {
                    // 到期时间
                    if (checkFieldEmpty("enddate", getString(R.string.fire_plz_select_device_end_date))) {
                        return false
                    }
                }
                // The general copy runs last, after gid and plat. It skips belongArea, whose value
                // is display text only.
                itemMap.forEach {
                    if (it.key == "belongArea") return@forEach
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                return true
            }
            "device/device/setdevicegroup" -> {
                // A device group only needs its name. Every other entry, p_id and remark included,
                // is copied when non-null.
                val deviceNameAlertListener = getString(R.string.base_plz_add_group_name)
                if (checkFieldEmpty("name", deviceNameAlertListener)) {
                    return false
                }
                itemMap.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                return true
            }
            "map/map/setmapgroup" -> {
                // A map group only needs its name. org_id always carries the record's org or the
                // login tenant.
                val mapNameAlertListener = getString(R.string.base_plz_add_group_name)
                if (checkFieldEmpty("name", mapNameAlertListener)) {
                    return false
                }
                itemMap.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                return true
            }
            "map/map/setmap" -> {
                // map_name is checked first. After that an image is required: either a newly
                // chosen imageFile or an existing map_img.
                val mapNameAlertListener = getString(R.string.base_plz_add_map_name)
                if (checkFieldEmpty("map_name", mapNameAlertListener)) {
                    return false
                }

                // A map record cannot be saved without an image, so a new map without a picked
                // image is rejected here, before any field is copied.
                if (imageFile == null && fireBean?.map_img.isNullOrBlank()) {
                    DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_plz_upload_img), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    return false
                }

                itemMap.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }

                // Once the image requirement has passed, a null headView or a check() that is not
                // true still returns true without a map_img key.
                if (headView?.check() != true) {
                    return true
                }

                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "map_img")
                    return false
                } else {
                    // With no new file the map_img key goes out empty, and control reaches the
                    // final return true.
                    map["map_img"] = ""
                }
            }
            "pipeline/pipeline/setpipeline" -> {
                // Pipeline keys are checked in this order: name, org_id, province, t, material,
                // i_radius. The admin area row itself is not checked; its province code is.
                val pipeNameAlertListener = getString(R.string.base_plz_add_name)
                if (checkFieldEmpty("name", pipeNameAlertListener)) {
                    return false
                }
                val pipeorgnatureAlertListener = getString(R.string.fire_plz_select_belong_org)
                if (checkFieldEmpty("org_id", pipeorgnatureAlertListener)) {//所属单位
                    return false
                }
                val pipeLocationAlertListener = getString(R.string.fire_plz_add_location)
                if (checkFieldEmpty("province", pipeLocationAlertListener)) {
                    return false
                }
                val pipeTypeAlertListener = getString(R.string.fire_plz_select_pipeline_type)
                if (checkFieldEmpty("t", pipeTypeAlertListener)) {
                    return false
                }

                val pipeMaterialAlertListener = getString(R.string.fire_plz_select_pipeline_material)
                if (checkFieldEmpty("material", pipeMaterialAlertListener)) {
                    return false
                }

                val pipeRadiusAlertListener = getString(R.string.fire_plz_add_i_radius)
                if (checkFieldEmpty("i_radius", pipeRadiusAlertListener)) {
                    return false
                }
                itemMap.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }


                // The image step is the same as the organisation's: the key is img, and it returns
                // true with an empty img when no new file was chosen.
                if (headView?.check() != true) {
                    return true
                }

                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "img")
                    return false
                } else {
                    map["img"] = ""
                    return true
                }
            }
            "pipeline/pipeline/repairsewercover" -> {
                // 处理类型
                val pipeTypeId = getString(R.string.fire_plz_select_handle_type)
                // Only the handle type t is required for a repair. The sewer cover row is not
                // checked here.
                if (checkFieldEmpty("t", pipeTypeId)) {
                    return false
                }
                itemMap.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }

                // As in setpatrol, a grid holding only the placeholder skips uploading and returns
                // true. In that case setFileKey is never called.
                val files = mGridLayout?.mAdapter?.data
                if (files.isNullOrEmpty() || files.size <= 1) {
                    return true
                }

                val listenFiles = files.filter { path -> path != "add" }.mapTo(arrayListOf()) { path ->
                    // http开头的是已上传的图片
                    if (path.startsWith("http")) {
                        FileListen(null, true, 0, path)
                    } else {
                        FileListen(File(path), false, 0)
                    }

                }

                // setFileKey receives imgs before upload starts. The done/pending split and the
                // progress total of 100 per pending file match the setpatrol branch.
                presenter.setFileKey("imgs")
                presenter.upload(listenFiles, url, map, mode, fireBean?.id, "list")
                uploadDialog = UploadingDialog(this, com.ixmevex.firemodule.R.style.Dialog).apply {
                    // 除却已上传的图片，为待上传的图片总数目
                    setAllProgress(listenFiles.filter { !it.done }.size * 100)
                    mListener = object : UploadingDialog.Companion.UploadListener {
                        override fun cancel() {
                            presenter.cancelUpload()
                        }

                    }
                }
                uploadDialog?.show()
                return false
            }
            "pipeline/pipeline/checksewercover" -> {
                // The check form asks for fine and coarse location first. When both are granted,
                // checkSewerCover validates and submits; when they are refused, nothing else
                // happens. The method returns false at once, before the permission answer arrives.
                RxPermissions(this)
                        .request(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe {
                            if (it) {
                                checkSewerCover(map, url)
                            }
                        }
                return false
            }
            "pipeline/pipeline/setsewercover" -> {
                // Cover checks run in this order: pipeline_id, code, t, material, lng, depth,
                // term. The first empty key stops the save. The location requirement is tested on
                // lng, which only a chosen coordinate fills.
                val pipeTypeId = getString(R.string.fire_plz_select_belong_pipeline)
                if (checkFieldEmpty("pipeline_id", pipeTypeId)) {
                    return false
                }

                val pipeRadiusAlertListener = getString(R.string.fire_plz_add_sewer_cover_code)
                if (checkFieldEmpty("code", pipeRadiusAlertListener)) {
                    return false
                }

                val pipeNameAlertListener = getString(R.string.fire_plz_select_type)
                if (checkFieldEmpty("t", pipeNameAlertListener)) {
                    return false
                }
                val pipeLocationAlertListener = getString(R.string.fire_plz_select_inner_pipeline_material)
                if (checkFieldEmpty("material", pipeLocationAlertListener)) {
                    return false
                }

                val pipeTypeAlertListener = getString(R.string.fire_plz_add_sewer_cover_latlng)
                if (checkFieldEmpty("lng", pipeTypeAlertListener)) {
                    return false
                }

                val pipeMaterialAlertListener = getString(R.string.fire_plz_add_depth)
                if (checkFieldEmpty("depth", pipeMaterialAlertListener)) {
                    return false
                }

                val pipeRadiusAlertListener1 = getString(R.string.fire_plz_add_check_term)
                if (checkFieldEmpty("term", pipeRadiusAlertListener1)) {
                    return false
                }
                // sewerCoverLocation and administrativeArea carry only empty marker values, so
                // they are left out. Their data goes through lat, lng and the province, city and
                // area entries.
                itemMap.forEach {
                    it.value?.value?.let { s ->
                        if (it.key !in arrayOf("sewerCoverLocation", "administrativeArea")) {
                            map[it.key] = s
                        }
                    }
                }


                // From here the image step matches the pipeline branch: the key is img, and it
                // returns true with an empty img when no new file was chosen.
                if (headView?.check() != true) {
                    return true
                }

                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "img")
                    return false
                } else {
                    map["img"] = ""
                    return true
                }
            }
            else -> {
                // A route with no case here is accepted without checks, and nothing is copied into
                // map.
                return true
            }
        }
        // Reached by branches that fall out of the when: the user branch and setmap, after an
        // image key has been set to an empty string.
        return true
    }


    /**
     * 检查井盖和检查结果是否已填写,定位后提交
     */
    private fun checkSewerCover(map: ArrayMap<String, String?>, url: String?) {
        // Runs only after the location permission is granted. It returns silently when
        // checkFieldEmpty flags sewercover_id or result, and only then asks for the current
        // location.
        if (checkFieldEmpty("sewercover_id", getString(R.string.fire_plz_select_check_sewer_cover))) return
        if (checkFieldEmpty("result", getString(R.string.fire_plz_add_check_result))) return
        // Everything that fills and sends map happens inside getSucceed. If no position is
        // delivered, nothing is sent.
        AppUtils.getCurrentLocation(applicationContext, object : GetLocationListener {
            override fun getSucceed(latLng: LatLng) {
                itemMap.forEach { entry ->
                    entry.value?.value?.let {
                        map[entry.key] = it
                    }
                }
                // lat and lng are written after the itemMap copy, so the measured position is what
                // gets sent. They are the decimal text of the LatLng doubles.
                map["lat"] = latLng.latitude.toString()
                map["lng"] = latLng.longitude.toString()
                val list = mGridLayout?.mAdapter?.data
                if (list != null && list.isNotEmpty()) {
                    presenter.setFileKey("imgs")
                    // More than one entry means at least one picture besides the placeholder. The
                    // pictures go to presenter.upload with the same done/pending split and 100 per
                    // pending file. Example: the placeholder plus two local photos gives a
                    // progress total of 200.
                    if (list.size > 1) {
                        val listBean = list.filter { it != "add" }
                        val fileListen = arrayListOf<FileListen>()
                        listBean.forEach {
                            if (it.startsWith("http")) fileListen.add(FileListen(null, true, 0, it))
                            else fileListen.add(FileListen(File(it), false, 0))
                        }
                        presenter.upload(fileListen, url, map, mode, fireBean?.id, "list")
                        uploadDialog = UploadingDialog(this@OrgAddActivity, R.style.Dialog).apply {
                            setAllProgress(fileListen.count { !it.done } * 100)
                            mListener = object : UploadingDialog.Companion.UploadListener {
                                override fun cancel() {
                                    presenter.cancelUpload()
                                }
                            }
                        }
                        uploadDialog?.show()
                    } else {
                        // With only the placeholder, the form is submitted directly with mode as
                        // text and getId() as the record id, after the loading dialog is shown.
                        loadingDialog.show()
                        presenter.submit(url, map, mode.toString(), getId())
                    }
                } else {
                    loadingDialog.show()
                    presenter.submit(url, map, mode.toString(), getId())
                }
            }
        })
    }

    /**
     * Copies a pipeline chosen in DispatchListActivity into the sewer cover form. The bean extra
     * is read with as?, so an absent or differently typed extra leaves the form untouched.
     */
    private fun requestPipelineHandler(intent: Intent) {
        val bean = intent.getSerializableExtra("bean") as? FireBean
        bean?.let {
            // The pipeline's org_id replaces the value-only org entry, which the adminor_id picker
            // later uses as its filter.
            itemMap["org_id"] = AddItem(index = -3, value = it.org_id)
            // Each row is updated in two places: the shown text and done flag in mAdapter.data,
            // and a fresh AddItem at the same index in itemMap. The pipeline's type and material
            // are copied into the cover's t and material rows.
            var item = mAdapter.data[itemMap["pipeline_id"]?.index ?: 0]
            item.value = it.name ?: ""
            item.done = true
            itemMap["pipeline_id"] = AddItem(index = itemMap["pipeline_id"]?.index ?: 0, value = it.id?.toString())
            item = mAdapter.data[itemMap["t"]?.index ?: 0]
            item.value = it.t_name ?: ""
            item.done = true
            itemMap["t"] = AddItem(index = itemMap["t"]?.index ?: 0, value = it.t)
            item = mAdapter.data[itemMap["material"]?.index ?: 0]
            item.value = it.material_name ?: ""
            item.done = true
            itemMap["material"] = AddItem(index = itemMap["material"]?.index ?: 0, value = it.material)
            // The admin area is taken from the pipeline only when it has a province; otherwise the
            // cover keeps its previous area. Example: names A, B and null give AB.
            if (!it.province.isNullOrBlank()) {
                item = mAdapter.data[itemMap["administrativeArea"]?.index ?: 0]
                item.value = (it.province_name ?: "") + (it.city_name ?: "") + (it.area_name ?: "")
                item.done = true
                itemMap["province"] = AddItem(index = itemMap["province"]?.index ?: -1, value = it.province)
                itemMap["city"] = AddItem(index = itemMap["city"]?.index ?: -1, value = it.city)
                itemMap["area"] = AddItem(index = itemMap["area"]?.index ?: -1, value = it.area)
            }
            mAdapter.notifyDataSetChanged()
        }
    }


    /**
     * 处理其他操作
     *
     */
    override fun otherHandler(data: AddBean) {
        // Runs after the base class's own handling of the tapped row, then acts on the row tag.
        // setpipeline has its own table. Every other route shares one table, and a tag there only
        // matters on routes whose initBaseView branch built that row.
        super.otherHandler(data)
        when (pageAuth.url_value) {
            "pipeline/pipeline/setpipeline" -> run {
                when (data.tag) {
                    /**
                     * 输入框
                     */
                    "belong" -> {
                        inputDialog(data, arrayOf(getString(R.string.fire_click_add_belong_department)), data.tag)
                    }
                    "h" -> {
                        // Height and the two radius dialogs accept decimal numbers; belong is free
                        // text.
                        inputDialog(data, arrayOf(getString(R.string.fire_click_add_height)), data.tag, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    }
                    "i_radius" -> {
                        inputDialog(data, arrayOf(getString(R.string.fire_click_add_i_radius)), data.tag, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    }
                    "o_radius" -> {
                        inputDialog(data, arrayOf(getString(R.string.fire_click_add_o_radius)), data.tag, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    }
                    /**
                     * 展示列表
                     */
                    "material" -> {
                        // The codes 32 and 33 are also used by the shared table below, so pipeline
                        // and sewer cover rows draw material and type through the same codes.
                        bottomSheetDialog("32", data)
                    }
                    "t" -> {
                        bottomSheetDialog("33", data)
                    }

                }
            }

            else -> run {
                when (data.tag) {
                    /**
                     * 输入框
                     */
                    "nextcode" -> {
                        // Sewer cover number and IMEI are free text. depth and distance accept
                        // decimals, and devicelimit and term accept whole numbers only.
                        inputDialog(data, arrayOf(getString(R.string.fire_click_add_next_sewer_cover_code)), data.tag)
                    }
                    "imei" -> {
                        inputDialog(data, arrayOf(getString(R.string.fire_click_add_imei)), data.tag)
                    }
                    "depth" -> {
                        inputDialog(
                            data, arrayOf(getString(R.string.fire_click_add_depth)), data.tag,
                            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        )
                    }
                    "distance" -> {
                        inputDialog(
                            data, arrayOf(getString(R.string.fire_click_add_next_sewer_cover_distance)),
                            data.tag, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        )
                    }
                    "devicelimit" -> {
                        inputDialog(data, arrayOf(getString(R.string.fire_click_add_device_limit)), data.tag, InputType.TYPE_CLASS_NUMBER)
                    }
                    "term" -> {
                        inputDialog(
                            data, arrayOf(getString(R.string.fire_click_add_check_term)), data.tag,
                            InputType.TYPE_CLASS_NUMBER
                        )
                    }
                    "sbowners[owner_name]", "sbowners[emergency_name]" -> {
                        // Owner and emergency names share one call that passes both prompts and a
                        // null input type. The phone rows do the same with numeric input. data.tag
                        // goes along with the prompts.
                        inputDialog(
                            data,
                            arrayOf(
                                getString(R.string.fire_plz_add_owner_name),
                                getString(R.string.fire_plz_add_emergency_name)
                            ),
                            data.tag, null
                        )
                    }
                    "sbowners[owner_mobile]", "sbowners[emergency_mobile]" -> {
                        inputDialog(
                            data,
                            arrayOf(
                                getString(R.string.fire_plz_add_owner_phone),
                                getString(R.string.fire_plz_add_emergency_mobile)
                            ),
                            data.tag, InputType.TYPE_CLASS_NUMBER
                        )
                    }
                    /**
                     * 时间
                     */
                    "enddate" -> {
                        // The chosen date is formatted by AppUtils.stampToDate2 from its
                        // millisecond time. It is written as both the row text and the enddate
                        // value, and the row is marked done.
                        val timePickerBuilder = TimePickerBuilder(
                            this,
                            OnTimeSelectListener { date, _ ->
                                val addBean = mAdapter.data
                                addBean[itemMap["enddate"]?.index ?: 0].value = AppUtils.stampToDate2(date.time.toString())
                                addBean[itemMap["enddate"]?.index ?: 0].done = true
                                itemMap["enddate"] =
                                    AddItem(itemMap["enddate"]?.index ?: 0, AppUtils.stampToDate2(date.time.toString()))
                                mAdapter.notifyDataSetChanged()
                            })
                        // The picker starts at today, has no upper limit and shows only year,
                        // month and day. All six labels are still passed, in setLabel's fixed
                        // order.
                        val startInstance = Calendar.getInstance()
                        startInstance.time = Date()
                        timePickerBuilder.setRangDate(startInstance, null)
                            .setTitleText(getString(R.string.base_end_time))
                            .setType(booleanArrayOf(true, true, true, false, false, false))
                            .setLabel(
                                getString(R.string.pickerview_year),
                                getString(R.string.pickerview_month),
                                getString(R.string.pickerview_day),
                                getString(R.string.pickerview_hours),
                                getString(R.string.pickerview_minutes),
                                getString(R.string.pickerview_seconds)
                            )
                            .isCyclic(true)
                            .build()
                            .show()
                    }
                    "belongArea" -> {
                        // Belong area comes from a tree screen that loads the base-data tree of
                        // type E. The result carries the display text in show and the codes as a
                        // map in belongArea.
                        startActivityForResult<TreeDataActivity>(
                            reserveCode = null,
                            pairs = *arrayOf(
                                "type" to "belongAreaSelect",
                                "title" to getString(R.string.fire_select_belong_area),
                                "module" to AppConfig.fireLoginKey,
                                "url" to "system/system/getBaseDataTree?type=E"
                            )
                        ) {
                            val addbean = mAdapter.data
                            addbean[itemMap["belongArea"]?.index ?: 0].value = it.getStringExtra("show")
                            addbean[itemMap["belongArea"]?.index ?: 0].done = true
                            mAdapter.notifyDataSetChanged()
                            //移除之前可能存在的值
                            itemMap.remove("province")
                            itemMap.remove("city")
                            itemMap.remove("area")
                            itemMap.remove("county")
                            (it.getSerializableExtra("belongArea") as? HashMap<String, String>)?.let { map ->
                                for (mutableEntry in map) {
                                    // The four removals above matter for a shorter pick. Example:
                                    // an earlier pick set province, city, area and county, and a
                                    // new pick returns only province and city. Without the
                                    // removals, the old area and county codes would stay in
                                    // itemMap and reach the request.
                                    itemMap[mutableEntry.key] = AddItem(-1, mutableEntry.value)
                                }
                            }
                        }
                    }

                    "trans_type" -> {

                        // Offers the transport types from a fresh tree fetch. Picking one sets
                        // trans_type and, when that type has children, moves platform_type to its
                        // first child. A type without children leaves platform_type as it was. An
                        // empty tree shows nothing.
                        getDeviceTransTree { result ->
                            if (result.data.isNotEmpty()) {
                                checkStringsThenInvoke(
                                    getString(R.string.fire_select_trans_type),
                                    result.data.map { it.title ?: "" }.toTypedArray()
                                ) {
                                    val t = result.data[it]
                                    itemMap["trans_type"]?.value = t.value
                                    mAdapter.data[itemMap["trans_type"]?.index ?: 0].value = t.title ?: ""
                                    //默认选择第一个管线类型
                                    if (!t.children.isNullOrEmpty()) {
                                        val firstChild = t.children!![0]
                                        itemMap["platform_type"]?.value = firstChild.value
                                        mAdapter.data[itemMap["platform_type"]?.index ?: 0].value = firstChild.title ?: ""
                                    }
                                    mAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }


                    "platform_type" -> {

                        // Platform types depend on the chosen transport type. With no transport
                        // type the user gets a toast. Otherwise the tree is fetched again and the
                        // children of the entry whose value matches trans_type are offered. No
                        // match, or no children, shows nothing.
                        val transType = itemMap["trans_type"]?.value
                        if (transType.isNullOrBlank()) {
                            AppUtils.showToast(applicationContext, getString(R.string.fire_plz_select_trans_type))
                        } else {
                            getDeviceTransTree {
                                val platformTypes = it.data.find { dict -> dict.value == transType }?.children
                                if (!platformTypes.isNullOrEmpty()) {
                                    checkStringsThenInvoke(
                                        getString(R.string.fire_select_trans_platform_type),
                                        platformTypes.map { it.title ?: "" }.toTypedArray()
                                    ) { i2 ->
                                        val pipeTypeValBean = platformTypes[i2]
                                        itemMap["platform_type"]?.value = pipeTypeValBean.value
                                        mAdapter.data[itemMap["platform_type"]?.index ?: 0].value =
                                            pipeTypeValBean.title ?: ""
                                        mAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                    "sewercover_id" -> run {
                        // Picks a sewer cover from a list screen set up by an Auth object. Its
                        // children are the sewerCover entries under org in loginBean.auth.
                        // handleSelectResult writes the result into sewercover_id.
                        val sewerCoverId = getString(R.string.fire_select_sewer_cover)
                        startActivityForResult<DispatchListActivity>(
                            reserveCode = null,
                            pairs = *arrayOf(
                                "auth" to Auth(
                                    title = sewerCoverId,
                                    url_value = "pipeline/pipeline/getSewerCoverList",
                                    value = "sewerCoverListSelect",
                                    module = "org",
                                    children = loginBean.auth?.find { it.value == "org" }
                                        ?.children?.find { it.value == "sewerCover" }?.children
                                )
                            )
                        ) {
                            handleSelectResult(it, "sewercover_id")
                        }
                    }
                    /**
                     * 选择有权人
                     */
                    "adminor_id" -> {
                        // The administrator list is filtered by the org_id entry. That entry is
                        // set only by a chosen pipeline or by an existing record, so a pipeline
                        // must be chosen first.
                        if (itemMap["pipeline_id"]?.value.isNullOrBlank()) {
                            AppUtils.showToast(applicationContext, getString(R.string.fire_plz_select_pipeline_first))
                        } else {
                            val sewerCovrAdminor = getString(R.string.fire_select_sewer_covr_adminor)
                            startActivityForResult<DispatchListActivity>(
                                reserveCode = null,
                                pairs = *arrayOf(
                                    "filter" to hashMapOf<String, String?>().apply {
                                        put("org_id", itemMap["org_id"]?.value)
                                    },
                                    "auth" to Auth(
                                        title = sewerCovrAdminor,
                                        url_value = "user/user/index",
                                        value = "userManageSelect",
                                        module = "org",
                                        children = loginBean.auth?.find { it.value == "org" }
                                            ?.children?.find { it.value == "userManage" }?.children
                                    )
                                )
                            ) {
                                handleSelectResult(it, "adminor_id")
                            }
                        }
                    }
                    /**
                     * 选择所属Pipeline
                     */
                    "pipeline_id" -> run {
                        // The chosen pipeline is copied into the form by requestPipelineHandler,
                        // which also moves org_id, type, material and the admin area.
                        val belongPipeline = getString(R.string.fire_select_belong_pipeline)
                        startActivityForResult<DispatchListActivity>(
                            reserveCode = null,
                            pairs = *arrayOf(
                                "auth" to Auth(
                                    title = belongPipeline,
                                    url_value = "pipeline/pipeline/getPipelineList",
                                    value = "pipeLineSelect",
                                    module = "org",
                                    children = loginBean.auth?.find { it.value == "org" }
                                        ?.children?.find { it.value == "pipeline" }?.children
                                )
                            )
                        ) {
                            requestPipelineHandler(it)
                        }
                    }
                    /**
                     * 位置
                     */
                    "sewerCoverLocation" -> run {
                        // The location row needs location permission. Once it is granted, the user
                        // chooses between the current position (index 0) and a picked one (index
                        // 1), in the order of the two items.
                        RxPermissions(this)
                            .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                            .subscribe {
                                if (it) {
                                    DialogFactory.create(2, this)
                                        .setTitle(getString(R.string.base_select_lat_lng))
                                        .setItems(
                                            arrayOf(
                                                getString(R.string.base_use_current_location),
                                                getString(R.string.base_select_location)
                                            )
                                        )
                                        .setListener(SingleChoiceListener { i: Int ->
                                            when (i) {
                                                0 -> {
                                                    AppUtils.getCurrentLocation(applicationContext, object : GetLocationListener {
                                                        override fun getSucceedTwo(p: BDLocation) {
                                                            super.getSucceedTwo(p)
                                                        }

                                                        override fun getSucceed(latLng: LatLng) {
                                                            // For the current position, applyLatLng stores it
                                                            // under sewerCoverLocation, and then the address row
                                                            // is filled by reverse geocoding. The address entry
                                                            // is read with !!, so this needs the address row
                                                            // that setsewercover builds.
                                                            applyLatLng(latLng, "sewerCoverLocation")
                                                            AppUtils.getAddressByLatLng(latLng) {
                                                                val addbean = mAdapter.data
                                                                addbean[itemMap["address"]!!.index].value = it
                                                                addbean[itemMap["address"]!!.index].done = true
                                                                itemMap["address"]?.value = it
                                                                mAdapter.notifyDataSetChanged()
                                                            }
                                                        }
                                                    })
                                                }
                                                1 -> {
                                                    // Without a pipeline, any map point can be chosen,
                                                    // and the address is filled from it. With a
                                                    // pipeline, the pick goes through
                                                    // SelectSewerCoverLocationActivity with pipelineId,
                                                    // and only the coordinates are applied; the address
                                                    // stays as it was.
                                                    if (itemMap["pipeline_id"]?.value.isNullOrBlank()) {
                                                        startActivityForResult<MapActivity>(
                                                            reserveCode = null
                                                        ) {
                                                            it.getParcelableExtra<LatLng>("location")?.let { location ->
                                                                applyLatLng(location, "sewerCoverLocation")
                                                                AppUtils.getAddressByLatLng(location) {
                                                                    val addbean = mAdapter.data
                                                                    addbean[itemMap["address"]!!.index].value = it
                                                                    addbean[itemMap["address"]!!.index].done = true
                                                                    itemMap["address"]?.value = it
                                                                    mAdapter.notifyDataSetChanged()
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        startActivityForResult<SelectSewerCoverLocationActivity>(
                                                            reserveCode = null,
                                                            pairs = *arrayOf("pipelineId" to itemMap["pipeline_id"]?.value)
                                                        ) {
                                                            it.getParcelableExtra<LatLng>("location")?.let { location ->
                                                                applyLatLng(location, "sewerCoverLocation")
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }).show()
                                }
                            }
                    }
                    "offalarm" -> {
                        // offalarm choice: index 0 opens a numeric input for the off time, stored
                        // as offtime at index -2 so that it is sent without a row. Any other index
                        // removes offtime.
                        singleSelectDialog(data) { i ->
                            if (i == 0) {
                                val build = DialogFactory.create(6, this)
                                    .setParams(HashMap<String, String>().apply {
                                        put("title", getString(R.string.fire_off_time))
                                        put("content", "")
                                    })
                                    .setOnInputListener(OnInputListener { text ->
                                        itemMap["offtime"] = AddItem(-2, text)
                                    })
                                (build as EditTextDialog).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                                build.show()
                            } else {
                                itemMap.remove("offtime")
                            }


                        }
                    }

                    "result" -> run {
                        bottomSheetDialog("37", data)
                    }

                    "t" -> {
                        // The t tag serves two forms. On repairsewercover the bottom sheet uses
                        // code 38; elsewhere it uses 33, as in setpipeline.
                        if (pageAuth.url_value == "pipeline/pipeline/repairsewercover") {
                            bottomSheetDialog("38", data)
                        } else {
                            bottomSheetDialog("33", data)
                        }

                    }
                    /**
                     * 选择材质
                     */
                    "material" -> {
                        bottomSheetDialog("32", data)
                    }

                    else -> {}
                }
            }
        }

    }

    /**
     * 清除条目时恢复默认值
     *
     */
    override fun otherItemChildClearClick(data: AddBean?) {
        // Called when a row's clear action is used, and the tag is logged at error level. Only
        // trans_type has special handling: both it and platform_type go back to "0" with the
        // default texts, the same pair initBaseView sets for a new device.
        Logger.e((data?.tag).toString())
        when (data?.tag) {
            "trans_type" -> {
                addBean(data.tag!!, "0", getString(R.string.fire_default_type))
                addBean("platform_type", "0", getString(R.string.fire_default_plat))
            }
        }
    }
}
