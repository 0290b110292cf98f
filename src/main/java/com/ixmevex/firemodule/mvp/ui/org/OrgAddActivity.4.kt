package com.ixmevex.firemodule.mvp.ui.org

import android.Manifest
import android.text.InputType
import com.alibaba.android.arouter.facade.annotation.Route
import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.callback.GetLocationListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.dialog.DialogFactory
import com.ixmevex.basemodule.mvp.ui.common.MapActivity
import com.ixmevex.basemodule.mvp.ui.common.TreeDataActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.draleno.xiaoqianxindialog.view.EditTextDialog
import java.util.Calendar
import java.util.Date
import java.util.HashMap

@Route(path = "/fire/org/add")
class OrgAddActivity :
    BaseAddActivity() {

    /**
     * 处理其他操作
     *
     */
    override fun otherHandler(data: AddBean) {
        // The base handling runs first, so the tags below only add behaviour on top of it.
        super.otherHandler(data)
        // The form's endpoint decides which set of tags this activity handles. The
        // pipeline-setting form only offers its own input and list fields. Every other form falls
        // through to the larger set below.
        when (mAuth.url_value) {
            "pipeline/pipeline/setpipeline" -> run {
                when (data.tag) {
                    /**
                     * 输入框
                     */
                    "belong" -> {
                        inputDialog(data, arrayOf(getString(R.string.fire_click_add_belong_department)), data.tag)
                    }
                    "h" -> {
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
                        // The string passed to bottomSheetDialog picks the list to show. The
                        // "material" and "t" tags here use the same codes as the general branch
                        // below.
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
                        inputDialog(data, arrayOf(getString(R.string.fire_click_add_depth)), data.tag, InputType.TYPE_CLASS_NUMBER)
                    }
                    "term" -> {
                        inputDialog(
                            data, arrayOf(getString(R.string.fire_click_add_check_term)), data.tag,
                            InputType.TYPE_CLASS_NUMBER
                        )
                    }
                    "sbowners[owner_name]", "sbowners[emergency_name]" -> {
                        // Both prompts are passed for either tag, so owner and emergency names
                        // share one dialog setup.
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
                        // Phone fields use the same two-prompt setup but only take numeric input.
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
                        val timePickerBuilder = com.bigkoo.pickerview.b.b(
                            this,
                            com.bigkoo.pickerview.d.g { date, _ ->
                                val addBean = mAdapter.data
                                // If "enddate" is not in itemMap, the fallback index 0 writes the
                                // date into the first row instead.
                                addBean[itemMap["enddate"]?.index ?: 0].value = AppUtils.stampToDate2(date.time.toString())
                                addBean[itemMap["enddate"]?.index ?: 0].done = true
                                // The entry is replaced rather than edited in place. It keeps the
                                // row index and carries the formatted date as its value.
                                itemMap["enddate"] =
                                    AddItem(itemMap["enddate"]?.index ?: 0, AppUtils.stampToDate2(date.time.toString()))
                                mAdapter.notifyDataSetChanged()
                            })
                        val startInstance = Calendar.getInstance()
                        // The picker starts at the current date, and the null leaves the later end
                        // of the range unbounded.
                        startInstance.time = Date()
                        // The flags show only year, month and day; the hour, minute and second
                        // columns are hidden.
                        timePickerBuilder.a(startInstance, null)
                            .a(getString(R.string.base_end_time))
                            .a(booleanArrayOf(true, true, true, false, false, false))
                            .a(
                                getString(R.string.pickerview_year),
                                getString(R.string.pickerview_month),
                                getString(R.string.pickerview_day),
                                getString(R.string.pickerview_hours),
                                getString(R.string.pickerview_minutes),
                                getString(R.string.pickerview_seconds)
                            )
                            .a(true)
                            .a()
                            .d()
                    }
                    "belongArea" -> {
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
                                    // Region parts get index -1, so no adapter row is tied to
                                    // them. They live only in itemMap.
                                    itemMap[mutableEntry.key] = AddItem(-1, mutableEntry.value)
                                }
                            }
                        }
                    }

                    "trans_type" -> {

                        // Nothing is shown when the transport tree comes back empty.
                        getDeviceTransTree { result ->
                            if (result.data.isNotEmpty()) {
                                checkStringsThenInvoke(
                                    getString(R.string.fire_select_trans_type),
                                    result.data.map { it.title ?: "" }.toTypedArray()
                                ) {
                                    val t = result.data[it]
                                    // The code is stored in itemMap while the adapter row shows
                                    // the title. The row text and the submitted value can
                                    // therefore differ.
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

                        // Platform types are children of the chosen transport type, so one must be
                        // chosen first.
                        val transType = itemMap["trans_type"]?.value
                        if (transType.isNullOrBlank()) {
                            AppUtils.showToast(applicationContext, getString(R.string.fire_plz_select_trans_type))
                        } else {
                            getDeviceTransTree {
                                // The tree is fetched again and matched by value. If no entry
                                // matches, or it has no children, no dialog opens.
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
                        val sewerCoverId = getString(R.string.fire_select_sewer_cover)
                        startActivityForResult<DispatchListActivity>(
                            reserveCode = null,
                            pairs = *arrayOf(
                                "auth" to Auth(
                                    childName = sewerCoverId,
                                    url_value = "pipeline/pipeline/getSewerCoverList",
                                    url_title = "sewerCoverListSelect",
                                    url_desc = "org",
                                    children = mLoginBean.auth?.find { it.value == "org" }
                                        ?.children?.find { it.value == "sewerCover" }?.children
                                )
                            )
                        ) {
                            handleIntentValue(it, "sewercover_id")
                        }
                    }
                    /**
                     * 选择有权人
                     */
                    "adminor_id" -> {
                        // An administrator can only be chosen after a pipeline is set.
                        if (itemMap["pipeline_id"]?.value.isNullOrBlank()) {
                            AppUtils.showToast(applicationContext, getString(R.string.fire_plz_select_pipeline_first))
                        } else {
                            val sewerCovrAdminor = getString(R.string.fire_select_sewer_covr_adminor)
                            startActivityForResult<DispatchListActivity>(
                                reserveCode = null,
                                pairs = *arrayOf(
                                    "filter" to hashMapOf<String, String?>().apply {
                                        // The user list is filtered by the form's org_id, which
                                        // may be null if no org is set.
                                        put("org_id", itemMap["org_id"]?.value)
                                    },
                                    "auth" to Auth(
                                        childName = sewerCovrAdminor,
                                        url_value = "user/user/index",
                                        url_title = "userManageSelect",
                                        url_desc = "org",
                                        children = mLoginBean.auth?.find { it.value == "org" }
                                            ?.children?.find { it.value == "userManage" }?.children
                                    )
                                )
                            ) {
                                handleIntentValue(it, "adminor_id")
                            }
                        }
                    }
                    /**
                     * 选择所属Pipeline
                     */
                    "pipeline_id" -> run {
                        val belongPipeline = getString(R.string.fire_select_belong_pipeline)
                        startActivityForResult<DispatchListActivity>(
                            reserveCode = null,
                            pairs = *arrayOf(
                                "auth" to Auth(
                                    childName = belongPipeline,
                                    url_value = "pipeline/pipeline/getPipelineList",
                                    url_title = "pipeLineSelect",
                                    url_desc = "org",
                                    children = mLoginBean.auth?.find { it.value == "org" }
                                        ?.children?.find { it.value == "pipeline" }?.children
                                )
                            )
                        ) {
                            // The pipeline result goes through its own handler rather than
                            // handleIntentValue.
                            requestPipelineHandler(it)
                        }
                    }
                    /**
                     * 位置
                     */
                    "sewerCoverLocation" -> run {
                        // Both fine and coarse location must be granted. If either is denied, the
                        // dialog never opens and nothing changes.
                        RxPermissions(this)
                            .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                            .subscribe {
                                if (it) {
                                    DialogFactory.create(2, this)
                                        .a(getString(R.string.base_select_lat_lng))
                                        .a(
                                            arrayOf(
                                                getString(R.string.base_use_current_location),
                                                getString(R.string.base_select_location)
                                            )
                                        )
                                        .a(com.draleno.xiaoqianxindialog.c.d { i: Int ->
                                            when (i) {
                                                // Option 0 uses the device's current position, then
                                                // looks up its address.
                                                0 -> {
                                                    AppUtils.getCurrentLocation(applicationContext, object : GetLocationListener {
                                                        override fun getSucceedTwo(p: BDLocation) {
                                                            super.getSucceedTwo(p)
                                                        }

                                                        override fun getSucceed(latLng: LatLng) {
                                                            // The coordinates are applied before the address
                                                            // lookup returns. If the lookup fails, the location
                                                            // is still set.
                                                            applyLatLng(latLng, "sewerCoverLocation")
                                                            AppUtils.getAddressByLatLng(latLng) {
                                                                val addbean = mAdapter.data
                                                                // "address" must exist in itemMap, or this line
                                                                // throws.
                                                                addbean[itemMap["address"]!!.index].value = it
                                                                addbean[itemMap["address"]!!.index].done = true
                                                                itemMap["address"]?.value = it
                                                                mAdapter.notifyDataSetChanged()
                                                            }
                                                        }
                                                    })
                                                }
                                                1 -> {
                                                    // With no pipeline chosen, a free map pick is used
                                                    // and the address is filled from it.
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
                                                        // With a pipeline chosen, the point is picked
                                                        // against that pipeline. Only the coordinates are
                                                        // applied here; the address row is not updated.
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
                        // Option 0 asks for an off time; any other choice drops it.
                        singleSelectDialog(data) { i ->
                            if (i == 0) {
                                val build = DialogFactory.create(6, this)
                                    .a(HashMap<String, String>().apply {
                                        put("title", getString(R.string.fire_off_time))
                                        put("content", "")
                                    })
                                    .a(com.draleno.xiaoqianxindialog.c.b { text ->
                                        itemMap["offtime"] = AddItem(-2, text)
                                    })
                                (build as EditTextDialog).a(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                                build.show()
                            } else {
                                // Removing the key keeps a stale off time out of itemMap after the
                                // other option is chosen.
                                itemMap.remove("offtime")
                            }


                        }
                    }

                    "result" -> run {
                        bottomSheetDialog("37", data)
                    }

                    "t" -> {
                        // In this branch, the "t" list depends on the endpoint. The repair form
                        // uses list "38", and all others use "33".
                        if (mAuth.url_value == "pipeline/pipeline/repairsewercover") {
                            bottomSheetDialog("38", data)
                        } else {
                            bottomSheetDialog("33", data)
                        }

                    }
                    /**
                     * 选择材质
                     */
                    "material" -> {
                        // This uses the same material list code as the pipeline-setting branch.
                        bottomSheetDialog("32", data)
                    }

                }
            }
        }

    }

    /**
     * 清除条目时恢复默认值
     *
     */
    override fun otherItemChildClearClick(data: AddBean?) {
        Logger.e((data?.tag).toString())
        // Only "trans_type" has special clearing behaviour; other tags do nothing here.
        when (data?.tag) {
            "trans_type" -> {
                // Clearing the transport type resets it to code "0" with its default label.
                addBean(data.tag!!, "0", getString(R.string.fire_default_type))
                // The platform type is reset too, since it depends on the transport type and would
                // otherwise stay without a valid parent.
                addBean("platform_type", "0", getString(R.string.fire_default_plat))
            }
        }
    }
}
