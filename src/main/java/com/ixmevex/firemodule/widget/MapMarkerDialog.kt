/*
 * Shows one map marker's details in a dialog: a vertical list of label/value rows and a two-column
 * grid of action buttons, both rebuilt by setData according to the marker's type string. Each
 * button carries a string key, and clicks on buttons, rows or the map image go to mListener
 * together with the marker currently shown. For building ("b") and sewer cover ("jg") markers,
 * extra rows are added later by asynchronous requests that append to the same row list after
 * setData has returned. Those requests live in a CompositeDisposable that is cleared when the
 * dialog detaches from its window, which stops late responses from touching the adapters.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixmevex.basemodule.adapter.AddBeanAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.callback.HttpDictListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.utils.DBUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FunctionAdapter
import com.ixmevex.firemodule.adapter.FunctionItem
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.net.RxSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fire_dialog_map.*

class MapMarkerDialog(context: Context, styleId: Int) : Dialog(context, styleId) {

    // Holds the building-detail and dictionary subscriptions; clear() in onDetachedFromWindow
    // disposes all of them, while the container stays reusable if the dialog is shown again.
    private val mCompositeDisposable by lazy { CompositeDisposable() }
    // The marker being shown, handed to every listener callback; it stays null until setData
    // receives a non-null marker.
    private var mBean: MapMarker? = null
    // Receives row, button and image clicks; while it is null, clicks do nothing.
    var mListener: MapMarkerDialogListener? = null

    // Detail rows; setData casts its backing list to ArrayList, which works because the adapter is
    // created with arrayListOf().
    private val mMsgAdapter by lazy { AddBeanAdapter(R.layout.fire_item_dialog, arrayListOf()) }
    // Action buttons; the second argument of each FunctionItem is the key sent to functionClick.
    private val mFuncAdapter by lazy {
        FunctionAdapter(
            R.layout.fire_item_map_dialog_fuction,
            arrayListOf()
        )
    }

    // setContentView must run first because the synthetic view properties used below resolve
    // against the dialog's content; the grid's layout manager is set later in setData.
    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.fire_dialog_map, null))
        mMsgRecyclerView.layoutManager = LinearLayoutManager(context)
            .apply { orientation = LinearLayoutManager.VERTICAL }
        mMsgRecyclerView.adapter = mMsgAdapter
        mFucRecyclerView.adapter = mFuncAdapter
        iv_close.setOnClickListener { dismiss() }
        // Sends the key "img"; the image is only visible for "m" markers that have a map_img URL.
        ivImg.setOnClickListener {
            mListener?.functionClick(this, mBean, "img")
        }
        // The key is read from the adapter's data at click time, so it always matches the buttons
        // built by the latest setData.
        mFuncAdapter.setOnItemClickListener { _, _, position ->
            mListener?.functionClick(this, mBean, mFuncAdapter.data[position].type)
        }
    }

    // Clears and rebuilds the rows, buttons, title and icon for a marker, and may start an
    // asynchronous request that appends more rows. Unknown types get only the title, the default
    // icon and, if alarming, the eliminate-alarm button.
    fun setData(bean: MapMarker?) {
        // A null marker changes nothing, so the previous content stays on screen.
        bean ?: return
        // Hidden on every call; only the "m" branch makes the image visible again.
        ivImg.visibility = View.GONE
        mBean = bean
        tvTitle.text = getName(bean) ?: ""
        val list = mMsgAdapter.data as ArrayList<AddBean>
        list.clear()
        // Default icon, kept for types that no branch below matches.
        var iconID = R.drawable.base_companymanager
        mFuncAdapter.data.clear()
        // Mutates the caller's marker: "sp" is forced to category "video" / sub_category
        // "videoin", so an online "sp" marker gets the video button in the category switch below.
        if (bean.type == "sp") {
            bean.category = "video"
            bean.sub_category = "videoin"
        }
        when (bean.type) {
            //设备
            "sp", "d", "sense", "alarm", "video", "xf", "control" -> {
                // Every device type gets the device-detail button first. Rows added through
                // addItem are skipped when their value is blank.
                mFuncAdapter.data.add(FunctionItem(context.getString(R.string.fire_device_detail), "deviceDetail"))
                addItem(list, context.getString(R.string.base_device_flag), bean.flag, true)
                addItem(list, context.getString(R.string.base_belong_org), bean.orgname, true)
                // Only isonline == 1 counts as online; any other value, 0 included, shows offline.
                addItem(
                    list,
                    context.getString(R.string.base_device_isonline),
                    context.getString(if (bean.isonline == 1) R.string.base_online else R.string.base_offline),
                    true
                )
                addItem(
                    list,
                    context.getString(R.string.base_alarm_status),
                    context.getString(if (bean.isalarm == 1) R.string.fire_alarming else R.string.fire_un_alarm),
                    true
                )
                // This row always appears, because the joined text is never blank: with both names
                // null it reads " - ".
                addItem(
                    list,
                    context.getString(R.string.base_device_category),
                    (bean.category_name ?: "") + " - " + (bean.sub_category_name ?: ""),
                    true
                )
                iconID = R.drawable.fire_map_d
                // Extra buttons depend on the category, not the type; a category with no match
                // here adds none.
                when (bean.category) {
                    "audio" -> {
                        if (bean.isonline == 1 && bean.sub_category == "audioin") {
                            mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_audio), "audio"))
                        }
                    }
                    "video" -> {
                        if (bean.isonline == 1 && bean.sub_category == "videoin") {
                            mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_video), "video_black"))
                        }
                    }
                    "person" -> {
                        // An online person gets four communication buttons. A "mobile" person also
                        // gets history location, whether online or not.
                        if (bean.isonline == 1) {
                            mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_audio), "audio"))
                            mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_video), "video_black"))
                            mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_av), "av"))
                            mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_chat), "chat"))
                        }
                        if (bean.sub_category == "mobile") {
                            mFuncAdapter.data.add(FunctionItem(context.getString(R.string.fire_history_location), "historyLocation"))
                        }
                    }
                    "sense" -> {
                        mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_data), "data"))
                        mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_setting), "setting"))
                    }
                    "alarm" -> {
                        // Only smoke alarms get sensitivity and alarm-log buttons.
                        if (bean.sub_category == "smoke") {
                            mFuncAdapter.data.add(FunctionItem(context.getString(R.string.fire_set_sensitivity), "setSensitivity"))
                            mFuncAdapter.data.add(FunctionItem(context.getString(R.string.fire_alarm_org), "alarm_log"))
                        }
                    }
                }
            }
            "ap", "hd", "ws", "p", "mp" -> {
                // "p" falls through to else and gets its own icon; "hd", "mp" and "ws" share one.
                iconID = when (bean.type) {
                    "ap" -> R.drawable.fire_map_ap
                    "hd", "mp", "ws" -> R.drawable.fire_map_mp
                    else -> R.drawable.fire_map_p
                }
                addItem(list, context.getString(R.string.base_belong_org), bean.orgname, true)
                // Shows the numeric isalarm value under this label; toString() is never blank, so
                // the row is always present.
                addItem(list, context.getString(R.string.base_alarm_device_account), bean.isalarm.toString(), true)
                addItem(list, context.getString(R.string.base_remark), bean.remark, true)
                addItem(list, context.getString(R.string.base_lat), bean.lat, true)
                addItem(list, context.getString(R.string.base_lng), bean.lng, true)
                // "mp", "hd" and "ws" get two buttons, "p" gets one and "ap" gets none.
                if (arrayOf("mp", "hd", "ws").contains(bean.type)) {
                    mFuncAdapter.data.add(FunctionItem(context.getString(R.string.fire_point_detail), "pointDetail"))
                    mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_point_template), "template"))
                } else if (bean.type == "p") {
                    mFuncAdapter.data.add(FunctionItem("巡查点详情", "pDetail"))
                }
            }
            "m" -> {
                // Glide shows a placeholder while loading and an error image if the load fails.
                if (!TextUtils.isEmpty(bean.map_img)) {
                    Glide.with(context).load(bean.map_img)
                        .apply(RequestOptions().placeholder(R.drawable.base_placehoder).error(R.drawable.base_load_failed))
                        .into(ivImg)
                    ivImg.visibility = View.VISIBLE
                }
                iconID = R.drawable.fire_map_m
            }
            "o" -> {
                iconID = R.drawable.base_companymanager
                // Added directly rather than through addItem, so the address row appears even when
                // the address is null, showing the "none" text.
                list.add(
                    AddBean(
                        context.getString(R.string.base_address_detail),
                        bean.address ?: context.getString(R.string.base_none),
                        isdetail = true
                    )
                )
                mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_unit_detail), "unitDetail"))
            }
            "b" -> {
                // Building rows are appended once the request returns; until then the list stays
                // empty.
                getBuildDetail(bean.id)
                iconID = R.drawable.fire_map_b
            }
            "lk" -> {
                // Direct adds keep these rows even when the value is null, showing an empty value.
                list.add(AddBean(context.getString(R.string.base_adminor), bean.adminor ?: "", isdetail = true))
                list.add(AddBean(context.getString(R.string.base_adminor_phone), bean.adminor_phone ?: "", isdetail = true))
                list.add(AddBean(context.getString(R.string.base_address), bean.address ?: "", isdetail = true))
                mFuncAdapter.data.add(FunctionItem(context.getString(R.string.fire_cubic_img), "cubicImg"))
            }
            "jg" -> {
                // Falls back to name only when code is null; a blank code is kept, and addItem
                // then drops the row.
                addItem(
                    list,
                    context.getString(R.string.fire_serial_number),
                    bean.code ?: bean.name,
                    true
                )
                addItem(list, context.getString(R.string.base_lat), bean.lat, true)
                addItem(list, context.getString(R.string.base_lng), bean.lng, true)
                mFuncAdapter.data.add(FunctionItem(context.getString(R.string.fire_sewer_cover_detail), "jgDetail"))
                // The status row arrives asynchronously after the dictionary loads, so it ends up
                // below the rows added here.
                addSewerCoverStatus(bean.status)
                iconID = R.drawable.fire_icon_sewercover
            }
            "f" -> {
                mFuncAdapter.data.add(FunctionItem(context.getString(R.string.fire_facilities_details), "fDetail"))
                list.add(AddBean(context.getString(R.string.base_code_number), bean.code ?: "", isdetail = true))
                list.add(AddBean(context.getString(R.string.base_belong_org), bean.orgname ?: "", isdetail = true))
                list.add(
                    AddBean(
                        context.getString(R.string.base_alarm_status),
                        context.getString(if (bean.isalarm == 1) R.string.fire_alarming else R.string.fire_un_alarm),
                        isdetail = true
                    )
                )
                iconID = R.drawable.fire_map_f
            }
            "gd" -> {
                addItem(list, context.getString(R.string.base_type), bean.t_name, true)
                addItem(list, context.getString(R.string.fire_material_quality), bean.material_name, true)
                addItem(list, context.getString(R.string.fire_i_radius), bean.i_radius, true)
                addItem(list, context.getString(R.string.fire_height), bean.h, true)
                addItem(list, context.getString(R.string.base_address_detail), bean.address, true)
                addItem(list, context.getString(R.string.base_remark), bean.remark, true)
                //设置参数typeName
                if (bean.t_name.isNullOrBlank() && !bean.t.isNullOrBlank()) {
                    // Fallback type row when t_name is blank but t is set: "ys" shows rain water
                    // and any other value shows sewage. The earlier type row was skipped as blank,
                    // so only one type row appears.
                    addItem(
                        list,
                        context.getString(R.string.base_type),
                        if (bean.t == "ys") context.getString(R.string.fire_rain_water) else context.getString(R.string.fire_sewage),
                        true
                    )
                }
                mFuncAdapter.data.add(FunctionItem(context.getString(R.string.fire_pipeline_detail), "pipelineDetail"))
                iconID = R.drawable.fire_list_pipeline
            }
        }
        //报警中可消除报警
        if (bean.isalarm == 1) {
            // Added after the type-specific buttons, so it always comes last in the grid.
            mFuncAdapter.data.add(FunctionItem(context.getString(R.string.base_eliminate_alarm), "eliminateAlarm"))
        }
        // A new two-column grid manager is created on every call.
        mFucRecyclerView.layoutManager = GridLayoutManager(context, 2)
        mFuncAdapter.notifyDataSetChanged()
        mMsgAdapter.notifyDataSetChanged()
        // Re-set on every call; a click sends the tapped row and the current marker.
        mMsgAdapter.setOnItemClickListener { _, _, position ->
            val model = mMsgAdapter.data[position]
            mListener?.itemClick(model, mBean)
        }
        ivIcon.setImageResource(iconID)
    }

    // Loads a dictionary through DBUtils.getDict, looks for the entry whose value equals status,
    // and appends a status row showing that entry's title. If no entry matches, nothing is added;
    // only the success callback is handled.
    private fun addSewerCoverStatus(status: String?) {
        mCompositeDisposable.add(DBUtils.getDict(AppConfig.fireLoginKey, "system/system/getDict", "37", object : HttpDictListener {
            override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                // find returns the first matching entry only.
                arrayList.find { it.value == status }?.let {
                    mMsgAdapter.data.add(AddBean(context.getString(R.string.base_status), it.title ?: "", isdetail = true))
                    mMsgAdapter.notifyDataSetChanged()
                }
            }
        }))
    }

    // Picks house or map endpoints by comparing grayServiceId with DictCodes.houseCode(). A null
    // id is sent as 0; a non-numeric id makes toInt() throw here, before any request starts.
    private fun getBuildDetail(id: String?) {
        val url = if (AppConfig.grayServiceId == DictCodes.houseCode()) "house/house/getLayoutBuildDetail" else "map/total/getLayoutBuildDetail"
        mCompositeDisposable.add(
            ApiServiceFactory.getMapService()
                .requestBuildDetail(url, id?.toInt() ?: 0)
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    // Rows are added only when the response status is true; request errors go to
                    // an empty handler and show nothing.
                    if (it.isStatus) {
                        // With null info no rows are added, but the refresh below still runs.
                        it.data.info?.apply {
                            if (!village_name.isNullOrBlank()) {
                                mMsgAdapter.data.add(AddBean(context.getString(R.string.base_belong_villiage), village_name, isdetail = true))
                            }
                            if (!address.isNullOrBlank()) mMsgAdapter.data.add(AddBean(context.getString(R.string.base_address_detail), address, isdetail = true))
                            if (!jwh.isNullOrBlank()) mMsgAdapter.data.add(AddBean(context.getString(R.string.base_jwh), jwh, isdetail = true))
                            if (!lat.isNullOrBlank()) mMsgAdapter.data.add(AddBean(context.getString(R.string.base_lat), lat, isdetail = true))
                            if (!lng.isNullOrBlank()) mMsgAdapter.data.add(AddBean(context.getString(R.string.base_lng), lng, isdetail = true))
                            // An xftd of 0 shows the "none" text; otherwise the number itself,
                            // e.g. 3 shows "3".
                            mMsgAdapter.data.add(
                                AddBean(
                                    context.getString(R.string.base_xftd),
                                    if (xftd == 0) context.getString(R.string.base_none) else xftd.toString(),
                                    isdetail = true
                                )
                            )
                            mMsgAdapter.data.add(
                                AddBean(
                                    context.getString(R.string.base_aqtd),
                                    if (aqtd == 0) context.getString(R.string.base_none) else aqtd.toString(),
                                    isdetail = true
                                )
                            )
                            // The floor and room rows carry a key and an argument array (key, list
                            // path chosen by the same service check, a parameter name and "other")
                            // for the itemClick receiver. A null count shows an empty value.
                            mMsgAdapter.data.add(AddBean(context.getString(R.string.base_floor_num), it.data.num?.floor?.toString() ?: "", "floorList", arrayOf("floorList", if (AppConfig.grayServiceId == DictCodes.houseCode()) "house/house/getFloorList" else "map/total/getFloorList", "build_id" ,"other"), isdetail = true))
                            mMsgAdapter.data.add(AddBean(context.getString(R.string.base_room_num), it.data.num?.room?.toString() ?: "", "roomList", arrayOf("roomList", if (AppConfig.grayServiceId == DictCodes.houseCode()) "house/house/getRoomList" else "map/total/getRoomList", "build_id" ,"other"), isdetail = true))
                            if (!zafzr.isNullOrBlank())
                                mMsgAdapter.data.add(
                                    AddBean(
                                        context.getString(R.string.base_zafzr),
                                        if (zafzr.isNullOrBlank()) context.getString(R.string.base_none) else zafzr.toString(),
                                        isdetail = true
                                    )
                                )
                            if (!zafzr_phone.isNullOrBlank())
                                mMsgAdapter.data.add(
                                    AddBean(
                                        context.getString(R.string.base_zafzr_phone),
                                        if (zafzr_phone.isNullOrBlank()) context.getString(R.string.base_none) else zafzr_phone.toString(),
                                        isdetail = true
                                    )
                                )
                        }
                        // One refresh after all the rows have been appended.
                        mMsgAdapter.notifyDataSetChanged()
                    }
                }, { })
        )

    }

    // Disposes any building or dictionary request still running, so no callback writes to the
    // adapters after detach.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mCompositeDisposable.clear()
    }

    // 标题：不同类型取不同的名称字段
    private fun getName(it: MapMarker): String? =
        when (it.type) {
            "m" -> it.map_name
            "f" -> it.patrol_type_name
            "jg" -> it.code ?: it.name
            else -> it.name
        }

    // itemClick reports detail-row taps; functionClick reports button and image taps along with
    // the key of the action.
    interface MapMarkerDialogListener {
        fun itemClick(bean: AddBean, marker: MapMarker?)
        fun functionClick(dialog: Dialog, bean: MapMarker?, value: String)
    }

    // Skips null or blank values, so optional fields leave no empty rows; done is stored as the
    // row's isdetail flag.
    private fun addItem(data: ArrayList<AddBean>, title: String, value: String?, done: Boolean) {
        if (!value.isNullOrBlank()) data.add(AddBean(title, value, isdetail = done))
    }

}
