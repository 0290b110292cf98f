/*
 * Builds one add/edit form for alarm linkages, alarm or monitor points, an edit of a linkage's
 * responses, or a work order made from an alarm, with the layout chosen by pageAuth.url_value.
 * initBaseView fills plain rows through addBean and itemMap, and list widgets kept in
 * mLinearLayout, mLinearLayout2, mLinearLayout3 and mGridLayout. otherHandler opens the pickers
 * for rows that need one. initBaseCheckInput later reads itemMap and those same widget adapters to
 * check the input and fill the request map. The result callbacks at the end pass targets picked in
 * other screens into the open response event dialog.
 */
package com.ixmevex.firemodule.mvp.ui.alarm

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.ArrayMap
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.FileListen
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.AppType
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.basemodule.widget.UploadingDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.WorkReceive
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.widget.AddResponseEventDialog
import com.ixmevex.net.bean.HttpResult
import com.draleno.library.adapter.base.BaseQuickAdapter
import org.jetbrains.anko.intentFor
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * ARouter opens this activity by the route path; which form it builds comes from
 * pageAuth.url_value, not from the route.
 */
@Route(path = "/fire/alarm/add")
class AlarmAddActivity : BaseAddActivity() {
    /** The event dialog open now (trigger or response events). */
    var responseEventDialog: AddResponseEventDialog? = null

    /**
     * Each branch adds rows to list through addBean and adds widgets through addWidget. A url that
     * matches no branch builds an empty form. Which slot holds which widget differs by branch, and
     * initBaseCheckInput for the same url relies on that mapping: here slot 1 holds devices, slot
     * 2 trigger events and slot 3 responses.
     */
    override fun initBaseView(list: ArrayList<AddBean>) {
        //通过url来判断加载哪种布局
        when (pageAuth.url_value) {
            "alarm/alarm/setalarmlinkage" -> {
                //组织，没有就默认当前登录人的
                var orgId = fireBean?.org_id
                // A new record has no org, so the login user's tenant id, as a string, becomes the
                // default value; if tenant is null too, the value stays null.
                if (orgId == null) orgId = loginBean.info.tenant?.toString()
                // The shown text falls back from the record's org name to the login user's org
                // name, and then to the select prompt.
                addBean("org_id", orgId, list, getString(R.string.base_belong_org),
                    fireBean?.orgname ?: loginBean.info.orgname ?: getString(R.string.base_click_select_belong_org),
                    true, true)
                //设备
                val deviceWidget = LinerLayoutWidget(applicationContext, "0")
                deviceWidget.setTheTitle(getString(R.string.base_device))
                // Starts with an empty row list; rows are only added through the picker below.
                deviceWidget.setData(R.layout.base_item_invite_broad_member_recyclerview, ArrayList())
                // Any child click in a row removes that row, which is the only way to delete a
                // device.
                deviceWidget.mAdapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                    deviceWidget.mAdapter?.remove(position)
                })
                // org_id is read from itemMap when the button is clicked, so the device list
                // follows the org picked after the form was built.
                deviceWidget.setAddListener(View.OnClickListener {
                    val filter = HashMap<String, String?>()
                    filter["org_id"] = itemMap["org_id"]?.value
                    filter["filterusers"] = "1"
                    // The auth handed to the list screen carries the login user's children under
                    // org, then device; if either level is missing, children is null.
                    startActivityForResult(
                        intentFor<DispatchListActivity>(
                            "filter" to filter,
                            "auth" to Auth(
                                name = getString(R.string.base_select_device),
                                url_value = "device/device/index",
                                value = "deviceMultipleSelect",
                                module = "org",
                                children = loginBean.auth?.firstOrNull { it.value == "org" }
                                    ?.children?.firstOrNull { it.value == "device" }?.children
                            )
                        ), null
                    ) {
                        handleDeviceIntent(it)
                    }
                })
                // Devices sit in slot one, which initBaseCheckInput reads as flag[i].
                mLinearLayout = deviceWidget
                addWidget(mLinearLayout!!)
                //触发事件
                val eventWidget = LinerLayoutWidget(applicationContext, "0")
                eventWidget.setTheTitle(getString(R.string.fire_event_name))
                eventWidget.setData(R.layout.base_item_invite_broad_member_recyclerview, ArrayList())
                eventWidget.mAdapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                    eventWidget.mAdapter?.remove(position)
                })
                // Each click fetches the type 1 events again and keeps the subscription in
                // compositeDisposable. The same event can be added twice, because nothing checks
                // for duplicates.
                eventWidget.setAddListener(View.OnClickListener {
                    // The trigger events (alarm events, type 1): the chosen one's code is its flag,
                    // which is what is sent as event[i].
                    compositeDisposable.add(SensorTypeRepository.getEvents(1) { events ->
                        checkStringsThenInvoke(getString(R.string.fire_event_name), events.map { it.name ?: "" }.toTypedArray()) { i ->
                            eventWidget.mAdapter?.data?.add(BaseCommonBean(events[i].code ?: "", events[i].name ?: "", flag = events[i].code))
                            // The data list is changed in place, so the adapter has to be told
                            // before the new row shows.
                            eventWidget.mAdapter?.notifyDataSetChanged()
                        }
                    })
                })
                // Trigger events sit in slot two, sent as event[i].
                mLinearLayout2 = eventWidget
                addWidget(mLinearLayout2!!)
                //响应事件
                val responseEventWidget = LinerLayoutWidget(applicationContext, "0")
                responseEventWidget.setTheTitle(getString(R.string.fire_response_event))
                responseEventWidget.setData(R.layout.base_item_invite_broad_member_recyclerview, ArrayList())
                responseEventWidget.mAdapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                    responseEventWidget.mAdapter?.remove(position)
                })
                // A response: its event and target (a picked camera or members, else the typed text).
                responseEventWidget.setAddListener(SelectTargetClickListener(responseEventWidget, this))
                // Responses sit in slot three, sent as response[i][r], [d] and [dName].
                mLinearLayout3 = responseEventWidget
                addWidget(mLinearLayout3!!)
            }

            "alarm/alarm/setalarmpoint",
            "alarm/monitor/setmonitorpoint" -> {
                //名称
                addBean(
                    "name",
                    fireBean?.name,
                    list,
                    getString(R.string.base_name),
                    fireBean?.name ?: getString(R.string.base_click_add_name),
                    true
                )
                //简称，只在对应的应用类型下显示
                if (AppConfig.getAppType() == AppType.WITH_SHORT_NAME.value) {
                    // Added only for the WITH_SHORT_NAME app type; otherwise no short name row
                    // exists, and otherHandler's shortname case can never be reached.
                    addBean(
                        "shortname",
                        fireBean?.shortname,
                        list,
                        getString(R.string.fire_short_name),
                        fireBean?.shortname ?: getString(R.string.fire_click_add_short_name),
                        false
                    )
                }
                //orgId 没有就默认当前登录人的
                var orgId = fireBean?.org_id
                // The same tenant fallback as in the linkage branch.
                if (orgId == null) orgId = loginBean.info.tenant?.toString()
                addBean(
                    "org_id",
                    orgId,
                    list,
                    getString(R.string.base_belong_org),
                    fireBean?.orgname ?: loginBean.info.orgname
                    ?: getString(R.string.base_click_select_belong_org),
                    true,
                    true
                )
                //经纬度选择
                val latLng = if (!TextUtils.isEmpty(fireBean?.lat))
                    "${getString(R.string.base_lat)}:${fireBean?.lat ?: ""}  ${getString(R.string.base_lng)}:${fireBean?.lng ?: ""}"
                else getString(R.string.base_click_select_latlng)
                // Built without addBean because its value is the pair arrayOf(lat, lng), and done
                // is true only when lat is non-empty. With lat 30.5 and lng 120.1, the text reads
                // as the localized lat label, ":30.5", two spaces, then the lng label and
                // ":120.1".
                list.add(
                    AddBean(
                        getString(R.string.base_lng_lat),
                        latLng,
                        "location",
                        arrayOf(fireBean?.lat, fireBean?.lng),
                        isMust = false,
                        done = !TextUtils.isEmpty(fireBean?.lat)
                    )
                )
                // The "location" row takes one index. "lat" and "lng" both point at that same
                // index, so a single row holds both coordinates, and itemIndex moves forward
                // only once.
                itemMap["location"] = AddItem(itemIndex, "")
                itemMap["lat"] = AddItem(itemIndex, fireBean?.lat)
                itemMap["lng"] = AddItem(itemIndex, fireBean?.lng)
                // Must come after the three AddItem entries; without it, the next row would get
                // the same index as the location row.
                itemIndex += 1
                //点位类型
                addBean(
                    "t",
                    fireBean?.t,
                    list,
                    getString(R.string.fire_point_type),
                    fireBean?.t_name ?: getString(R.string.fire_click_select_point_type),
                    false,
                    !fireBean?.t_name.isNullOrBlank()
                )
                //备注
                addBean(
                    "remark",
                    fireBean?.remark,
                    list,
                    getString(R.string.base_remark),
                    fireBean?.remark ?: getString(R.string.base_click_add_remark),
                    false,
                    !fireBean?.remark.isNullOrBlank()
                )
                //现场图片
                val imageWidget = GridLayoutWidget(applicationContext)
                imageWidget.setTheTitle(getString(R.string.base_scene_img))
                val images = ArrayList<String>()
                // The "add" tile always comes first. initBaseCheckInput filters it out and treats
                // a size above 1 as meaning there are real images.
                images.add("add")
                if (fireBean?.maps?.isNotEmpty() == true) {
                    // Images already saved on the record follow the add tile as their stored
                    // paths.
                    images.addAll(fireBean?.maps!!)
                }
                imageWidget.initAdapter(R.layout.base_item_grad_view, images, 0)
                imageWidget.mAdapter?.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
                    if (imageWidget.mAdapter?.data?.get(position) == "add") {
                        // Passes the current item count with the add tile included, for example 1
                        // when there are no images yet and 4 when there are three.
                        choosePicture(true, imageWidget.mAdapter?.data?.size ?: 1)
                    }
                }))
                // A child click removes the image at that position from the grid.
                imageWidget.mAdapter?.setOnItemChildClickListener(PreventShakeListener(BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                    imageWidget.mAdapter?.remove(position)
                }))
                mGridLayout = imageWidget
                addWidget(mGridLayout!!)
                //设备，标题前加红色星号
                val title = SpannableString(String.format("%s %s", "*", getString(R.string.base_device)))
                title.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                val deviceWidget = LinerLayoutWidget(applicationContext, "0")
                deviceWidget.setTheTitle(title)
                val devices = ArrayList<BaseCommonBean>()
                if (fireBean?.devices?.isNotEmpty() == true) {
                    devices.addAll(fireBean?.devices!!.map {
                        // Saved devices become rows with id "1" and the device's flag, and that
                        // flag is what gets sent as devices[i].
                        BaseCommonBean("1", it.fullname ?: "", flag = it.flag)
                    })
                }
                deviceWidget.setData(R.layout.base_item_invite_broad_member_recyclerview, devices)
                deviceWidget.mAdapter?.setOnItemChildClickListener(PreventShakeListener(BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                    deviceWidget.mAdapter?.remove(position)
                }))
                deviceWidget.setAddListener(View.OnClickListener {
                    val filter = HashMap<String, String?>()
                    filter["org_id"] = itemMap["org_id"]?.value
                    filter["filterusers"] = "1"
                    startActivityForResult(
                        intentFor<DispatchListActivity>(
                            "auth" to Auth(
                                name = getString(R.string.base_select_device),
                                url_value = "device/device/index",
                                value = "deviceMultipleSelect",
                                module = "org",
                                children = loginBean.auth?.firstOrNull { it.value == "org" }
                                    ?.children?.firstOrNull { it.value == "device" }?.children
                            ),
                            "filter" to filter
                        ), null
                    ) {
                        // In this branch the url is always one of the two point values, so the
                        // else case applies and results go to mLinearLayout. That field is set to
                        // this device widget just below, before any click can run this callback.
                        when (pageAuth.url_value) {
                            " broad/broad/setBroadCustom",
                            "patrol/patrol/setpatrol",
                            "alarm/alarm/setalarmlinkage" -> handleIntent(mLinearLayout!!, it)
                            "patrol/patrol/setcheckplan",
                            "patrol/patrol/setcycletask" -> handleIntent(mLinearLayout2!!, it)
                            else -> handleIntent(mLinearLayout!!, it)
                        }
                    }
                })
                // Devices sit in slot one for the point forms, and initBaseCheckInput reads them
                // as devices[i].
                mLinearLayout = deviceWidget
                addWidget(mLinearLayout!!)
            }
            "alarm/alarm/editalarmlinkage" -> {
                // The generated rows start at index 0, like the rows of the create-work branch.
                //组织
                var orgId = fireBean?.org_id
                if (orgId == null) orgId = loginBean.info.tenant?.toString()
                // The alarmOrg, alarmDevice and alarmEvent rows use their own tags. The edit
                // branch of initBaseCheckInput sends only id and the responses, so these rows are
                // not sent.
                addBean(
                    "alarmOrg", orgId, list, getString(R.string.base_belong_org),
                    fireBean?.orgname ?: loginBean.info.orgname
                    ?: getString(R.string.base_click_select_belong_org), true, true
                )
                //设备
                addBean(
                    "alarmDevice", fireBean?.fullname ?: loginBean.info.tenant?.toString(),
                    list, getString(R.string.fire_device_name),
                    fireBean?.fullname ?: loginBean.info.orgname
                    ?: getString(R.string.base_click_select_belong_org), true, true
                )
                //触发事件
                addBean(
                    "alarmEvent",
                    fireBean?.event_name,
                    list,
                    getString(R.string.fire_event_name),
                    fireBean?.event_name
                        ?: getString(R.string.base_click_add_name),
                    true
                )
                //响应事件
                val receiveWidget = LinerLayoutWidget(applicationContext, "0")
                receiveWidget.setTheTitle(getString(R.string.fire_response_event))
                val responseList = ArrayList<BaseCommonBean>()
                if (fireBean?.response?.isNotEmpty() == true) {
                    // Each saved response becomes one row: its id is the response code, its name
                    // is the display text, and its flag holds the destination ids joined by
                    // commas.
                    fireBean?.response?.forEach { response ->
                        val destinationsb = StringBuffer()
                        val destinationIdsb = StringBuffer()
                        response.destination?.forEachIndexed { index, destination ->
                            if (index == response.destination.size - 1) {
                                destinationsb.append(destination.name)
                                destinationIdsb.append(destination.id)
                            } else {
                                destinationsb.append(destination.name).append(",")
                                destinationIdsb.append(destination.id).append(",")
                            }
                        }
                        // The whole display text, event name and target names together, is later
                        // sent as response[i][dName].
                        responseList.add(
                            BaseCommonBean(
                                response.response,
                                "事件:" + response.response_name + "  目标: " + destinationsb,
                                flag = destinationIdsb.toString()
                            )
                        )
                    }

                }
                // Rows start with the saved responses, so the user edits an existing list rather
                // than building a new one.
                receiveWidget.setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    responseList
                )
                receiveWidget.mAdapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                    receiveWidget.mAdapter?.remove(position)
                })
                // Shares SelectTargetClickListener with the linkage branch, which hands it this
                // activity so the dialog can be registered through handleDialog.
                receiveWidget.setAddListener(SelectTargetClickListener(receiveWidget, this))
                // Here the responses sit in slot one, which is the slot the edit branch of
                // initBaseCheckInput reads.
                mLinearLayout = receiveWidget
                addWidget(mLinearLayout!!)
            }
            "patrol/work/creatework" -> {
                //工单类型
                addBean(
                    "worktype",
                    null,
                    list,
                    getString(R.string.fire_work_type),
                    getString(R.string.fire_click_select_work_type),
                    true,
                    false
                )
                //工单等级
                addBean(
                    "worklevel",
                    null,
                    list,
                    getString(R.string.fire_work_level),
                    getString(R.string.fire_click_select_work_level), true, false
                )
                //截止时间
                addBean(
                    "deadline",
                    null,
                    list,
                    getString(R.string.fire_deadline),
                    getString(R.string.fire_click_select_deadline),
                    true,
                    false
                )
                //备注
                addBean(
                    "remark",
                    null,
                    list,
                    getString(R.string.base_remark),
                    getString(R.string.base_click_add_remark),
                    false,
                    false
                )
                //接收者
                val receiveWidget = LinerLayoutWidget(applicationContext, "0")
                // The receiver list starts empty and is filled by the member picker and by the
                // default receivers.
                receiveWidget.setTheTitle(getString(R.string.fire_recieve))
                receiveWidget.setData(R.layout.base_item_invite_broad_member_recyclerview, ArrayList())
                receiveWidget.mAdapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                    receiveWidget.mAdapter?.remove(position)
                })
                // Opens the member list with the auth children under org, then userManage; there
                // is no org filter, unlike the device pickers.
                receiveWidget.setAddListener(View.OnClickListener {
                    startActivityForResult(
                        intentFor<DispatchListActivity>(
                            "auth" to Auth(
                                name = getString(R.string.base_select_member),
                                url_value = "user/user/index",
                                value = "userMultipleManage",
                                module = "org",
                                children = loginBean.auth?.firstOrNull { it.value == "org" }
                                    ?.children?.firstOrNull { it.value == "userManage" }?.children
                            )
                        ), null
                    ) {
                        handleMemberIntent(it)
                    }
                })
                // Must be set before the presenter call below. The default receivers come back in
                // getDefaulWorkReceiveComplete and are added to mLinearLayout, so the slot has to
                // hold this widget by then.
                mLinearLayout = receiveWidget
                addWidget(mLinearLayout!!)
                //默认接收者
                presenter.getDefaulWorkReceive(fireBean?.id)
            }
            else -> {

            }

        }
    }


    /**
     * Handles taps on rows that need a picker and no plain input; other tags are left to the base
     * class.
     */
    override fun otherHandler(data: AddBean) {
        // The base handler runs first for every tag, and the cases below add to it.
        super.otherHandler(data)
        when (data.tag) {
            "worktype" -> {
                // The work type, work level and point type rows each open a bottom sheet with a
                // fixed code of their own.
                bottomSheetDialog("29", data)
            }

            "worklevel" -> {
                bottomSheetDialog("30", data)
            }

            "deadline" -> {
                //时间选择器，从当前时间开始
                val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
                    val bean = mAdapter.data[itemMap["deadline"]?.index ?: 0]
                    // The row is found through the index kept in itemMap; the picked time is
                    // formatted from its millisecond value and marks the row done.
                    bean.value = AppUtils.stampToDate(date.time.toString())
                    bean.done = true
                    // itemMap is replaced with a new entry at the same index, because
                    // initBaseCheckInput copies values from itemMap, not from the adapter rows.
                    itemMap["deadline"] =
                        AddItem(itemMap["deadline"]?.index ?: 0, AppUtils.stampToDate(date.time.toString()))
                    // The row bean was changed in place, so the adapter must be refreshed to show
                    // the new date.
                    mAdapter.notifyDataSetChanged()
                })
                val startInstance = Calendar.getInstance()
                startInstance.time = Date()
                // The range starts now and has no end, so only the present or later times can be
                // picked.
                pvTime.setRangDate(startInstance, null)
                    .setTitleText(getString(R.string.base_end_time))
                    .setType(booleanArrayOf(true, true, true, true, true, true))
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
            "shortname" -> {
                // The short name is typed in a dialog, with the row's tag passed through.
                inputDialog(data, arrayOf(getString(R.string.fire_click_add_short_name)), data.tag)
            }
            "t" -> {
                bottomSheetDialog("36", data)
            }
            else -> {

            }
        }
    }

    /**
     * 验证参数
     */
    override fun initBaseCheckInput(
        map: ArrayMap<String, String?>,
        url: String?
    ): Boolean {
        // Returning false stops the submit. Each branch checks required parts in order and stops
        // at the first one that fails. The point branch also returns false after it hands the
        // files and the map to presenter.upload.
        when (pageAuth.url_value) {
            "patrol/work/creatework" -> {
                //工单类型，不可不选
                if (checkFieldEmpty("worktype", getString(R.string.fire_plz_select_work_type))) return false
                //工单等级，不可不选
                if (checkFieldEmpty("worklevel", getString(R.string.fire_plz_select_work_level))) return false
                //截至日期
                if (checkFieldEmpty("deadline", getString(R.string.fire_plz_select_deadline))) return false
                //接收人，不可不选
                val dataList = mLinearLayout!!.mAdapter!!.data
                // At least one receiver is needed; the dialog only closes itself.
                if (dataList.isEmpty()) {
                    DialogUtils.showPositiveDialog(
                        this,
                        getString(R.string.base_hint),
                        getString(R.string.fire_plz_select_at_least_one_receive),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                    )
                    return false
                }
                // Only values that are not null are copied, so untouched optional rows such as
                // remark are left out of the request.
                for ((i, t) in itemMap) {
                    if (t?.value != null) {
                        map[i] = t.value
                    }
                }
                for ((index, item) in dataList.withIndex()) {
                    // For default receivers the flag is the user id, as set in
                    // getDefaulWorkReceiveComplete.
                    map["recieve[$index]"] = item.flag
                }
                // The alarm's id goes as alarm_id, while getId returns null for this url, so the
                // work order is sent as a new record.
                map["alarm_id"] = fireBean?.id?.toString()
                return true
            }

            "alarm/alarm/setalarmlinkage" -> {
                // Unlike the other branches, every itemMap key is sent, with an empty string where
                // the value is null.
                for ((i, t) in itemMap) {
                    if (t?.value != null) {
                        map[i] = t.value
                    } else {
                        map[i] = ""
                    }
                }

                //设备
                val dataList = mLinearLayout!!.mAdapter!!.data
                // Devices are checked first, then trigger events, then responses; the first empty
                // list shows its own toast.
                if (dataList.isEmpty()) {
                    AppUtils.showToast(
                        applicationContext,
                        getString(R.string.fire_plz_select_device)
                    )
                    return false
                }
                for ((index, item) in dataList.withIndex()) {
                    map["flag[$index]"] = item.flag
                }
                //触发事件
                val eventList = mLinearLayout2!!.mAdapter!!.data
                if (eventList.isEmpty()) {
                    AppUtils.showToast(
                        applicationContext,
                        getString(R.string.fire_plz_add_touch_event)
                    )
                    return false
                }
                for ((index, item) in eventList.withIndex()) {
                    // The flag of an event row is its event code, as set when the event was
                    // picked.
                    map["event[$index]"] = item.flag
                }
                //响应事件
                val responseList = mLinearLayout3!!.mAdapter!!.data
                if (responseList.isEmpty()) {
                    AppUtils.showToast(
                        applicationContext,
                        getString(R.string.fire_plz_add_response_event)
                    )
                    return false
                }
                for ((index, item) in responseList.withIndex()) {
                    // r is the row id, d is the flag and dName is the shown name of each response
                    // row.
                    map["response[$index][r]"] = item.id
                    map["response[$index][d]"] = item.flag
                    map["response[$index][dName]"] = item.name
                }
                return true
            }

            "alarm/alarm/setalarmpoint",
            "alarm/monitor/setmonitorpoint" -> {
                // Name and org are required before the device list is checked.
                if (checkFieldEmpty("name", getString(R.string.base_plz_add_name))) return false
                if (checkFieldEmpty("org_id", getString(R.string.fire_plz_select_belong_org))) return false
                for ((i, t) in itemMap) {
                    if (t?.value != null) {
                        map[i] = t.value
                    }
                }
                //设备，至少一个
                val dataList = mLinearLayout?.mAdapter?.data
                // isNullOrEmpty also covers a missing widget or adapter, and it lets dataList be
                // used below as not null.
                if (dataList.isNullOrEmpty()) {
                    DialogUtils.showPositiveDialog(
                        this,
                        getString(R.string.base_hint),
                        getString(R.string.fire_plz_add_at_least_one_device),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                    )
                    return false
                }
                for ((index, item) in dataList.withIndex()) {
                    map["devices[$index]"] = item.flag
                }
                //有图片时先上传图片，"add" 为添加按钮占位
                val images = mGridLayout?.mAdapter?.data
                // Size above 1 means at least one real image besides the add tile; for example,
                // [add, a.jpg] has size 2 and starts an upload.
                if (images != null && images.isNotEmpty() && images.size > 1) {
                    val files = ArrayList<FileListen>()
                    for (path in images.filter { it != "add" }) {
                        // Paths starting with http are images already on the server and are marked
                        // done with no file; local paths become File entries still to be sent.
                        if (path.startsWith("http")) {
                            files.add(FileListen(null, true, 0, path))
                        } else {
                            files.add(FileListen(File(path), false, 0))
                        }
                    }
                    presenter.upload(files, url, map, mode, fireBean?.id, "list")
                    val dialog = UploadingDialog(this, R.style.Dialog)
                    // The progress maximum is 100 for each file not yet done, so two local images
                    // and one remote image give 200.
                    dialog.setAllProgress(100 * files.filter { !it.done }.size)
                    // Cancelling the dialog cancels the upload through the presenter.
                    dialog.mListener = object : UploadingDialog.Companion.UploadListener {
                        override fun cancel() {
                            presenter.cancelUpload()
                        }
                    }
                    uploadDialog = dialog
                    uploadDialog?.show()
                    // False is returned even though the input is valid, because the map and url
                    // have already gone to presenter.upload.
                    return false
                }
            }

            "alarm/alarm/editalarmlinkage" -> {
                // The edit sends only the linkage id and the response rows.
                map["id"] = fireBean?.id?.toString()

                // The responses sit in slot one in this branch, as set in initBaseView.
                val dataList = mLinearLayout!!.mAdapter!!.data
                if (dataList.isEmpty()) {
                    AppUtils.showToast(
                        applicationContext,
                        getString(R.string.fire_plz_add_response_event)
                    )
                    return false
                }
                // Same response keys as the linkage branch; dName is the full display text built
                // from the saved response.
                dataList.forEachIndexed { index, baseCommonBean ->
                    map["response[$index][r]"] = baseCommonBean.id
                    map["response[$index][d]"] = baseCommonBean.flag
                    map["response[$index][dName]"] = baseCommonBean.name
                }
                return true
            }
        }
        // Reached by the point forms when there are no images, and by any url that matches no
        // case.
        return true
    }


    /**
     * Receives the default receivers asked for when the work order form was built.
     */
    override fun getDefaulWorkReceiveComplete(result: HttpResult<ArrayList<WorkReceive>>) {
        // Nothing changes when the call failed or returned no receivers.
        if (result.isStatus) {
            if (!result.data.isNullOrEmpty()) {
                val adapterDatas = mLinearLayout?.mAdapter?.data
                if (adapterDatas != null) {
                    result.data.forEach {
                        // Receivers are added to what is already there and never replace it, so a
                        // member picked earlier and also returned here shows twice. The flag is
                        // the user id, sent as recieve[i].
                        adapterDatas.add(BaseCommonBean("0", it.username, flag = it.id.toString()))
                    }
                }
                mLinearLayout?.mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /** A work order made from an alarm is a new record: the alarm's id goes as alarm_id only. */
    override fun getId(): Int? = if (pageAuth.url_value == "patrol/work/creatework") null else super.getId()

    /** The event dialog SelectTargetClickListener opened; its target comes back through the results below. */
    fun handleDialog(dialog: AddResponseEventDialog) {
        // Only one dialog is remembered; opening another replaces the previous one, and the
        // results below go to the newest.
        responseEventDialog = dialog
    }

    /**
     * The same dialog stored by handleDialog, or null before any has been opened.
     */
    fun getPickerWidget(): AddResponseEventDialog? = responseEventDialog

    /** A video device picked as a linkage target ("select" id, "selectName", the row's uuid in "uuid"). */
    fun onLinkageDeviceResult(intent: Intent) {
        // The target id prefers "uuid" over "select"; if both are missing the id is an empty
        // string, and nothing happens when no dialog is open.
        responseEventDialog?.setDeviceName(intent.getStringExtra("selectName") ?: "", intent.getStringExtra("uuid") ?: intent.getStringExtra("select") ?: "")
    }

    /**
     * The tag is passed unchanged to handleSelectResult.
     */
    fun onDeviceResult(intent: Intent, tag: String) = handleSelectResult(intent, tag)

    /** Members picked as targets: their names shown, their ids the target. */
    fun onPersonResult(intent: Intent) {
        // The safe cast checks only that the extra is an ArrayList; if it is missing or of another
        // type, the method returns without changing the dialog.
        @Suppress("UNCHECKED_CAST")
        val members = intent.getSerializableExtra("selectList") as? ArrayList<FireBean> ?: return
        // Names use username, else name, else an empty string. Two members with ids 3 and 7 give
        // names joined by a comma and the id text "3,7".
        responseEventDialog?.setDeviceName(members.joinToString(",") { it.username ?: it.name ?: "" }, members.joinToString(",") { it.id.toString() })
    }
}
