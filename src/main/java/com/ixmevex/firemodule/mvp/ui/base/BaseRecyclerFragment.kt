/*
 * Shows one RecyclerView-based page whose adapter, layout manager and tap handling are all picked
 * from the "type" argument, so the same fragment serves several unrelated lists, action grids and
 * a map. onCreate must read the arguments before initView builds the adapter for mType, and
 * initView must run before initEvent attaches listeners to it. Data reaches the page through
 * public setters and through presenter callbacks such as showFireList, showChildren and
 * showDeviceUrls. Each of these casts mAdapter to the adapter type it expects and appends to that
 * adapter's data. For "device_function", the action grid is built from mBean and taps start
 * presenter requests, P2P pushes or playback inside the hosting BaseActivity. For "manageBounds",
 * a MapView replaces the list and is drawn by addRangMap and setPipeline.
 */
package com.ixmevex.firemodule.mvp.ui.base

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.PolygonOptions
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.ixmevex.av.mvp.ui.video.DoubleChatActivity
import com.ixmevex.basemodule.adapter.AddBeanAdapter
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.DeviceOnlineChange
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.ui.base.BasePlayVideoActivity
import com.ixmevex.basemodule.mvp.ui.common.ImageViewPreviewActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.widget.AudioConnectListener
import com.ixmevex.basemodule.widget.AudioConnectWidget
import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.AlarmResponseAdapter
import com.ixmevex.firemodule.adapter.DangerRankAdapter
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.adapter.FunctionAdapter
import com.ixmevex.firemodule.adapter.FunctionBean
import com.ixmevex.firemodule.adapter.MeetingDeviceAdapter
import com.ixmevex.firemodule.adapter.MeetingFileAdapter
import com.ixmevex.firemodule.adapter.MeetingLogAdapter
import com.ixmevex.firemodule.adapter.TaskProcedureAdapter
import com.ixmevex.firemodule.bean.DetailArrayBean
import com.ixmevex.firemodule.bean.DeviceUrl
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.MeetingMembers
import com.ixmevex.firemodule.bean.RankOrg
import com.ixmevex.firemodule.bean.ResponseBean
import com.ixmevex.firemodule.bean.SimpleLatLng
import com.ixmevex.firemodule.bean.TaskProcess
import com.ixmevex.firemodule.mvp.presenter.BaseRecyclerFragmentPresenter
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.mvp.ui.layout.SenseConfigActivity
import com.ixmevex.firemodule.mvp.view.BaseRecyclerFragmentView
import com.ixmevex.firemodule.widget.WaitingDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.Bugly
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener
import com.draleno.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import entity.Push
import listener.PushListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sdk.P2PSdk

/**
 * Implements BaseRecyclerFragmentView so the presenter from createPresenter can call back into the
 * show* and on* methods. The fields below are shared between the per-type setup in initView, the
 * tap handling in initEvent and those callbacks.
 */
class BaseRecyclerFragment : BaseMvpLazyLoadFragment<BaseRecyclerFragmentPresenter>(), BaseRecyclerFragmentView {
    /**
     * Read once, on first access, from RouteUtils under AppConfig.fireLoginKey. It may be null, so
     * every use goes through ?. with a fallback. It supplies the mobile number for pushes and
     * audio, and the auth tree searched in the unit_function branch.
     */
    private val mUser: LoginBean? by lazy { RouteUtils.getLoginBean(AppConfig.fireLoginKey) }
    /**
     * Assigned only inside the when in initView. The code after that when, and initEvent,
     * dereference it unconditionally, so every mType the page is opened with must be one of the
     * branches that assigns it.
     */
    private lateinit var mAdapter: BaseQuickAdapter<*, *>
    /**
     * Starts as the "bean" argument. refreshBean replaces it and onMessageEvent updates its
     * isonline field. It decides which actions setDeviceFunctionList offers, and it supplies the
     * uuid, flag, name and id used by the requests.
     */
    private var mBean: FireBean? = null
    private var mAuth: Auth? = null
    /**
     * Set in onCreate from the required "type" argument. It picks the branch in initView, in
     * initEvent and in onMessageEvent.
     */
    lateinit var mType: String
    /**
     * Written as 1 on the requestVideo and requestAv paths and as 2 on the requestAudio path, just
     * before presenter.getChild is called.
     */
    private var requestType = 0
    /**
     * Created only for "manageBounds". For every other type it stays null, so the ?. calls on it
     * and on mBaiduMap do nothing.
     */
    private var mapView: MapView? = null
    private var mBaiduMap: BaiduMap? = null
    /**
     * Holds the push most recently started by pushAv, so the waiting dialog's cancel listener can
     * stop it.
     */
    private var mPush: Push? = null
    /**
     * The optional "list" argument. initView hands it to setAddBeanData once, and only when it is
     * not empty.
     */
    private var mDataList: ArrayList<AddBean>? = null
    /**
     * Page counter for "housebads" loading, starting at 1. The load-more request sends it, and
     * showFireList and showEmpty advance it after each answer. Page 1 is treated as a fresh list
     * rather than an append.
     */
    private var pageNum = 1

    /**
     * Receives online-state changes on the main thread. It acts only on the device_function page,
     * and only when the event's uuid matches the current bean. It updates the bean's field but
     * leaves the action grid as it is. The later checkOnline calls see the new value because
     * checkOnline compares that same string with "1".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(device: DeviceOnlineChange) {
        //设备状态变化通知
        when (mType) {
            "device_function" -> {
                if (mBean?.uuid == device.uuid) {
                    // Stored as a string because checkOnline compares isonline with "1".
                    mBean?.isonline = device.isonline.toString()
                }
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are read before EventBus registration, so mType is already set when the first
        // event arrives.
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The "type" argument is required: the !! throws when it is missing. If arguments
            // themselves are null, mType is left uninitialized.
            mType = it.getString("type")!!
            // "bean", "auth" and "list" use as?, so a missing value or one of another type leaves
            // the field null instead of throwing.
            mBean = it.getSerializable("bean") as? FireBean
            mAuth = it.getSerializable("auth") as? Auth
            mDataList = it.getSerializable("list") as? ArrayList<AddBean>
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Swaps in a new bean. On the device_function page it rebuilds the actions only if the grid is
     * currently empty. It fills the adapter's own data list in place and then notifies. The column
     * count that setDeviceFunctionList returns is not used here, so the grid keeps the span chosen
     * in initView.
     */
    fun refreshBean(bean: FireBean?) {
        mBean = bean
        if (mType == "device_function") {
            if (mAdapter.data.size == 0) {
                val data = (mAdapter as FunctionAdapter).data
                setDeviceFunctionList(data as ArrayList<FunctionBean>)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Layout inflated by the base fragment. It must contain mRecyclerView, mContainer,
     * fire_nestedscrollview, mConstraintLayout and emptyShow, which this class looks up with
     * requireView().
     */
    override fun getLayoutId(): Int {
        return R.layout.fire_fragment_base_recycler
    }

    /**
     * Builds the adapter and layout for mType. It uses requireView(), so it must run only after
     * the fragment's view exists.
     */
    override fun initView() {
        when (mType) {
            "org_ids" -> {
                mAdapter = FireCommonListAdapter(R.layout.base_item_simple_recyclerview, ArrayList<FireBean>(), mType)
                AppUtils.setLayoutIntManager(activity!!, requireView().findViewById(R.id.mRecyclerView), ViewHelper.dip2px(activity, 3f), 0)
            }
            "timeView" -> {
                mAdapter = TaskProcedureAdapter(R.layout.fire_item_timeview_recyclerview, arrayListOf(), mType)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(context).apply {
                    orientation = LinearLayoutManager.VERTICAL
                }
            }
            "unit_show" -> {
                mAdapter = AddBeanAdapter(R.layout.base_item_user_info_recyclerview_show, ArrayList<AddBean>())
                AppUtils.setLayoutManager(activity!!, requireView().findViewById<RecyclerView>(R.id.mRecyclerView))
            }
            "unit_function" -> {
                // The grid branches cast the RecyclerView's layout params to
                // LinearLayout.LayoutParams to set 8dp margins, so the RecyclerView must sit
                // directly in a LinearLayout in the layout; otherwise the cast throws.
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(activity, 3)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(CommItemDecoration.createVertical(activity, Color.WHITE, ViewHelper.dip2px(activity, 8f)))
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutParams.let {
                    it as LinearLayout.LayoutParams
                    it.leftMargin = ViewHelper.dip2px(activity, 8f)
                    it.rightMargin = ViewHelper.dip2px(activity, 8f)
                    it.topMargin = ViewHelper.dip2px(activity, 8f)
                }
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setBackgroundColor(Color.WHITE)
                // A fixed set of three entries. Their tags are the keys matched in the
                // unit_function branch of initEvent.
                val funcList = arrayListOf<FunctionBean>().apply {
                    add(FunctionBean(getString(R.string.base_acount_manage), "acountManage"))
                    add(FunctionBean(getString(R.string.base_device_manage), "deviceManage"))
                    add(FunctionBean(getString(R.string.base_department_manage), "departmentManage"))
                }
                mAdapter = FunctionAdapter(R.layout.fire_item_unit_function_recyclerview, funcList)
            }

            "device_function" -> {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutParams.let {
                    it as LinearLayout.LayoutParams
                    it.leftMargin = ViewHelper.dip2px(activity, 8f)
                    it.rightMargin = ViewHelper.dip2px(activity, 8f)
                    it.topMargin = ViewHelper.dip2px(activity, 8f)
                }
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(CommItemDecoration.createVertical(activity, Color.WHITE, ViewHelper.dip2px(activity, 8f)))
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setBackgroundColor(Color.WHITE)
                val funcList = arrayListOf<FunctionBean>()
                // The list is filled first because the grid's span depends on what was added. It
                // is 3 for person beans and for server gateway/matrix beans, and 2 otherwise.
                val column = setDeviceFunctionList(funcList)
                mAdapter = FunctionAdapter(R.layout.fire_item_unit_function_recyclerview, funcList)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(activity, column)
            }
            "housebads" -> {
                mAdapter = FireCommonListAdapter(R.layout.fire_item_irregularity_constrainlayout, arrayListOf(), mType)
                AppUtils.setLayoutIntManager(activity!!, requireView().findViewById(R.id.mRecyclerView), ViewHelper.dip2px(activity, 3f), 0)
                // Load-more is switched on only for this type. The pageNum sent in the request is
                // the one that showFireList and showEmpty advance.
                mAdapter.setEnableLoadMore(true)
                mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                    // room_id falls back to "0" when there is no bean; pageSize reuses
                    // AppConfig.pageSize, which getDataSucceed also compares against to detect
                    // the last page.
                    val map = ArrayMap<String, String>().apply {
                        put("room_id", mBean?.id?.toString() ?: "0")
                        put("pageSize", AppConfig.pageSize.toString())
                        put("pageNum", pageNum.toString())
                    }
                    presenter.getExtraDatas("map/total/getBadList", map)
                }, requireView().findViewById(R.id.mRecyclerView))
            }
            "dangerRank", "dangerRankZg" -> {
                // Both types share one adapter, which receives mType to tell them apart.
                mAdapter = DangerRankAdapter(R.layout.fire_item_danger_rank_recyclerview, arrayListOf(), mType)
                AppUtils.setLayoutManager(activity!!, requireView().findViewById<RecyclerView>(R.id.mRecyclerView))
            }
            "patrolDevice", "patrolFacilities" -> {
                mAdapter = FireCommonListAdapter(R.layout.fire_item_patrol_detail_devices_recyclerview, arrayListOf(), mType)
                AppUtils.setLayoutIntManager(activity!!, requireView().findViewById(R.id.mRecyclerView), ViewHelper.dip2px(activity, 3f), 0)
            }
            "patrolMaps" -> {
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutParams.let {
                    it as LinearLayout.LayoutParams
                    it.leftMargin = ViewHelper.dip2px(activity, 8f)
                    it.rightMargin = ViewHelper.dip2px(activity, 8f)
                    it.topMargin = ViewHelper.dip2px(activity, 8f)
                }
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(CommItemDecoration.createVertical(activity, Color.WHITE, ViewHelper.dip2px(activity, 8f)))
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setBackgroundColor(Color.WHITE)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(activity, 2)
                // Starts empty and is filled by setGridData. Each entry's tag is an image path
                // that previewPatrolImage opens.
                mAdapter = FunctionAdapter(R.layout.fire_item_patro_img_recyclerview, arrayListOf(), 3)
            }
            "responseEvent" -> {
                mAdapter = AlarmResponseAdapter(R.layout.base_item_buid_flow_recyclerview, arrayListOf(), mType)
                AppUtils.setLayoutIntManager(activity!!, requireView().findViewById(R.id.mRecyclerView), ViewHelper.dip2px(activity, 3f), 0)
            }
            "meetingDevice" -> {
                mAdapter = MeetingDeviceAdapter(R.layout.base_item_simple_recyclerview, arrayListOf(), mType)
                AppUtils.setLayoutManager(activity!!, requireView().findViewById<RecyclerView>(R.id.mRecyclerView))
            }
            "meetingLog" -> {
                mAdapter = MeetingLogAdapter(R.layout.fire_item_meeting_log_recyclerview, arrayListOf<DetailArrayBean>())
                AppUtils.setLayoutManager(activity!!, requireView().findViewById<RecyclerView>(R.id.mRecyclerView), ViewHelper.dip2px(Bugly.applicationContext, 3f), "#ffffff")
            }
            "meetingFile" -> {
                mAdapter = MeetingFileAdapter(R.layout.fire_item_grid_video_recyclerview, arrayListOf<DetailArrayBean>())
                // Two-column grid with transparent 3dp spacing on both axes, added through two
                // separate decorations.
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(Bugly.applicationContext, 2)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(CommItemDecoration.createHorizontal(Bugly.applicationContext, Color.TRANSPARENT, ViewHelper.dip2px(Bugly.applicationContext, 3f)))
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(CommItemDecoration.createVertical(Bugly.applicationContext, Color.TRANSPARENT, ViewHelper.dip2px(Bugly.applicationContext, 3f)))
            }
            "manageBounds" -> {
                mAdapter = FireCommonListAdapter(R.layout.base_item_simple_recyclerview, arrayListOf<FireBean>(), mType)
                // The list area is hidden and a full-size MapView is added to mConstraintLayout in
                // its place. An adapter is still created, because the code after the when requires
                // mAdapter.
                requireView().findViewById<NestedScrollView>(R.id.fire_nestedscrollview).visibility = View.GONE
                mapView = MapView(context)
                requireView().findViewById<ConstraintLayout>(R.id.mConstraintLayout).addView(mapView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // Kept for addRangMap and setPipeline. Both skip drawing when this is null.
                mBaiduMap = mapView?.map
            }
            else -> {
            }
        }
        // Inflated without a parent and hidden at once. It becomes visible only through showEmpty
        // on page 1 or through the FunctionAdapter check just below.
        mAdapter.setEmptyView(layoutInflater.inflate(R.layout.base_layout_data_empty, null))
        mAdapter.emptyView.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // An action grid with no entries shows the empty view straight away. For example,
        // patrolMaps starts with an empty list and shows it until data arrives.
        if (mAdapter is FunctionAdapter && (mAdapter as FunctionAdapter).data.size == 0) {
            (mAdapter as FunctionAdapter).emptyView?.visibility = View.VISIBLE
        }
        // Runs after the adapter is attached. setAddBeanData appends only when the adapter is an
        // AddBeanAdapter (unit_show), but it notifies in every case.
        mDataList?.let {
            if (it.isNotEmpty()) {
                setAddBeanData(it)
            }
        }
    }

    /**
     * Fills the function entries for the current device and returns the grid column count.
     */
    private fun setDeviceFunctionList(funcList: ArrayList<FunctionBean>): Int {
        // The default span of 2 is kept for every category that does not set 3 below.
        var ret = 2
        // Every bean that is not a person gets a protect toggle, and so does a null bean.
        // protected equal to 0 gives "setProtect". Any other value, including null, gives
        // "unsetProtect". So a null bean still yields one entry in a 2-column grid.
        if (mBean?.category != "person") {
            if (mBean?.protected == 0) {
                funcList.add(FunctionBean(getString(R.string.fire_fortified), "setProtect"))
            } else {
                funcList.add(FunctionBean(getString(R.string.fire_removal), "unsetProtect"))
            }
            // The clear-alarm action is added only while isalarm is exactly "1".
            if (mBean?.isalarm == "1") {
                funcList.add(FunctionBean(getString(R.string.fire_eliminating), "eliminating"))
            }
        }
        when (mBean?.category) {
            "person" -> {
                // A person bean gets no protect entries, eight call and stream actions, and a span
                // of 3.
                ret = 3
                funcList.add(FunctionBean(getString(R.string.base_request_video), "requestVideo"))
                funcList.add(FunctionBean(getString(R.string.base_request_audio), "requestAudio"))
                funcList.add(FunctionBean(getString(R.string.base_request_av_detail), "requestAv"))
                funcList.add(FunctionBean(getString(R.string.base_push_video), "pushVideo"))
                funcList.add(FunctionBean(getString(R.string.base_push_audio), "pushAudio"))
                funcList.add(FunctionBean(getString(R.string.base_push_av), "pushAv"))
                funcList.add(FunctionBean(getString(R.string.base_chat_av), "chatAv"))
                funcList.add(FunctionBean(getString(R.string.base_chat_audio), "chatAudio"))
            }
            "video" -> {
                // Video beans add at most one action, chosen by sub_category; an unmatched
                // sub_category adds nothing. For example, videoin with protected 0 and isalarm "0"
                // gives setProtect plus requestVideo: two entries in two columns.
                when (mBean?.sub_category) {
                    "audioin" -> funcList.add(FunctionBean(getString(R.string.base_request_audio), "requestAudio"))
                    "videoin", "trans" -> funcList.add(FunctionBean(getString(R.string.base_request_video), "requestVideo"))
                    "audioout" -> funcList.add(FunctionBean(getString(R.string.base_push_audio), "pushAudio"))
                    "videoout" -> funcList.add(FunctionBean(getString(R.string.base_push_video), "pushVideo"))
                }

            }
            "sense" -> {
                // Sense beans get a data view and a settings screen, in addition to the protect
                // and alarm entries above.
                funcList.add(FunctionBean(getString(R.string.base_check_data), "checkData"))
                funcList.add(FunctionBean(getString(R.string.fire_sense_config), "senseSetting"))
            }
            "server" -> {
                // Gateway and matrix build the same six actions with a span of 3. Other server
                // sub_categories keep only the protect and alarm entries and a span of 2.
                when (mBean?.sub_category) {
                    "gateway" -> {
                        ret = 3
                        funcList.add(FunctionBean(getString(R.string.base_request_av_detail), "requestAv"))
                        funcList.add(FunctionBean(getString(R.string.base_push_video), "pushVideo"))
                        funcList.add(FunctionBean(getString(R.string.base_push_audio), "pushAudio"))
                        funcList.add(FunctionBean(getString(R.string.base_push_av), "pushAv"))
                        funcList.add(FunctionBean(getString(R.string.base_chat_audio), "chatAudio"))
                        funcList.add(FunctionBean(getString(R.string.fire_tunnel), "tunnel"))
                    }
                    "matrix" -> {
                        ret = 3
                        funcList.add(FunctionBean(getString(R.string.base_request_av_detail), "requestAv"))
                        funcList.add(FunctionBean(getString(R.string.base_push_video), "pushVideo"))
                        funcList.add(FunctionBean(getString(R.string.base_push_audio), "pushAudio"))
                        funcList.add(FunctionBean(getString(R.string.base_push_av), "pushAv"))
                        funcList.add(FunctionBean(getString(R.string.base_chat_audio), "chatAudio"))
                        funcList.add(FunctionBean(getString(R.string.fire_tunnel), "tunnel"))
                    }
                }
            }
        }
        return ret
    }

    fun setProcess(list: ArrayList<TaskProcess>) {
        // Appends only when the page uses TaskProcedureAdapter. For any other adapter the call
        // does nothing, and nothing is notified.
        if (mAdapter is TaskProcedureAdapter) {
            (mAdapter as TaskProcedureAdapter).data.addAll(list)
            mAdapter.notifyDataSetChanged()
        }
    }

    fun addImageView(path: String) {
        val image = ImageView(activity)
        val params = LinearLayout.LayoutParams(ViewHelper.dip2px(activity, 150f), ViewHelper.dip2px(activity, 150f))
        params.topMargin = ViewHelper.dip2px(activity, 4f)
        params.bottomMargin = ViewHelper.dip2px(activity, 16f)
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL
        // Inserted at index 0 of mContainer, so each call places its 150dp centered image above
        // the ones added earlier.
        requireView().findViewById<LinearLayout>(R.id.mContainer).addView(image, 0, params)
        Glide.with(activity!!).load(path).apply(RequestOptions().apply {
            centerCrop()
            placeholder(R.drawable.base_placehoder)
        }).into(image)
        // A tap opens the full-screen preview, using this ImageView as the shared transition
        // element.
        image.setOnClickListener {
            buildCompleteImageView(path, image)
        }
    }

    fun setChildOrg(list: ArrayList<FireBean>) {
        // Appends only for FireCommonListAdapter pages, but notifies whatever adapter is in use.
        if (mAdapter is FireCommonListAdapter) {
            (mAdapter as FireCommonListAdapter).data.addAll(list)
        }
        mAdapter.notifyDataSetChanged()
    }

    /** The units a grid manages (wgorg: each one's name and id) on the org_ids page. */
    fun setData(list: ArrayList<AddBean>) {
        // Each AddBean is turned into a FireBean through a Gson JSON tree holding only name and
        // id. The id comes from value.toIntOrNull(), so a value like "12a" leaves the id unset
        // rather than throwing.
        setChildOrg(ArrayList(list.map {
            Gson().fromJson(Gson().toJsonTree(mapOf("name" to it.name, "id" to it.value.toIntOrNull())), FireBean::class.java)
        }))
    }

    fun setResponse(list: List<ResponseBean>) {
        // Same pattern as setChildOrg, for AlarmResponseAdapter pages.
        if (mAdapter is AlarmResponseAdapter) {
            (mAdapter as AlarmResponseAdapter).data.addAll(list)
        }
        mAdapter.notifyDataSetChanged()
    }

    fun addImageGridLayout(list: ArrayList<String>, title: String = getString(R.string.fire_live_img)) {
        val baseGridLayout = GridLayoutWidget(context!!)
        // Three is passed to the widget's adapter setup together with the URL list. A tapped cell
        // previews the URL at the same position.
        baseGridLayout.initAdapter(R.layout.base_item_grad_view, list, 3)
        baseGridLayout.setTheTitle(title)
        baseGridLayout.mAdapter?.setOnItemClickListener { _, view, position ->
            buildCompleteImageView(list[position], view)
        }
        // Appended at the end of mContainer with an 8dp top margin, unlike addImageView, which
        // inserts at the top.
        requireView().findViewById<LinearLayout>(R.id.mContainer).addView(baseGridLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = ViewHelper.dip2px(Bugly.applicationContext, 8f) })
    }

    private fun buildCompleteImageView(url: String, v: View) {
        // Sets the stable layout flag on the window before the scene transition starts.
        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        val intent = Intent(activity, ImageViewPreviewActivity::class.java)
        // The preview receives a one-element list under "source".
        intent.putExtra("source", arrayListOf(url))
        // The shared element is named "share_photo", so the preview screen has to use the same
        // transition name for the animation to match.
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity as Activity, v, "share_photo").toBundle())
    }

    /**
     * Hides both the map and the scroll area and shows the separate emptyShow view. This is
     * distinct from the adapter's empty view, which showEmpty controls.
     */
    fun showEmptyView() {
        mapView?.visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.fire_nestedscrollview).visibility = View.GONE
        requireView().findViewById<View>(R.id.emptyShow).visibility = View.VISIBLE
    }

    fun setGridData(list: ArrayList<FunctionBean>) {
        // Appends only for FunctionAdapter pages and always notifies.
        if (mAdapter is FunctionAdapter) {
            (mAdapter as FunctionAdapter).data.addAll(list)
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Must run after initView has assigned mAdapter. Taps are wrapped in PreventShakeListener and
     * dispatched on mType. Types with no branch here ignore item taps.
     */
    override fun initEvent() {
        mAdapter.setOnItemClickListener(PreventShakeListener(OnItemClickListener { _, _, position ->
            when (mType) {
                "patrolFacilities" -> {
                    // The row is cast to FireBean and opened as "fireDevice", with its id
                    // defaulting to 0 when null.
                    val bean = (mAdapter as FireCommonListAdapter).data[position] as FireBean
                    val intent = ARouter.getInstance().build("/fire/org/detail")
                    intent.withSerializable("bean", bean)
                            .withString("type", "fireDevice")
                            .withInt("id", bean.id ?: 0)
                            .navigation()
                }
                "patrolDevice" -> {
                    // Device rows open the same route but pass the bean's flag instead of an id.
                    val bean = (mAdapter as FireCommonListAdapter).data[position] as FireBean
                    val intent = ARouter.getInstance().build("/fire/org/detail")
                    intent.withSerializable("bean", bean)
                            .withString("type", "device")
                            .withString("flag", bean.flag)
                            .navigation()
                }
                "device_function" -> {
                    // Only FunctionBean rows act. The tag chosen in setDeviceFunctionList decides
                    // the request.
                    when (val item = mAdapter.data[position]) {
                        is FunctionBean -> {
                            when (item.tag) {
                                "setProtect" -> {
                                    // The three protect actions call the same presenter method
                                    // with the bean's flag, a different endpoint and the message
                                    // to report on success. onProtectSucceed and onProtectFailed
                                    // then dismiss the progress dialog and show a result dialog.
                                    presenter.setProtect("alarm/alarm/setProtect", mBean?.flag, getString(R.string.fire_set_protect_succeed))
                                }

                                "unsetProtect" -> {
                                    presenter.setProtect("alarm/alarm/unsetProtect", mBean?.flag, getString(R.string.fire_unset_protect_succeed))
                                }

                                "eliminating" -> {
                                    presenter.setProtect("alarm/alarm/clearAlarm", mBean?.flag, getString(R.string.fire_clear_alarm_succeed))
                                }
                                "requestAudio" -> {
                                    // The labelled return ends the whole tap handler when the
                                    // device is offline. checkOnline has already shown the toast.
                                    if (!checkOnline(mBean)) {
                                        return@OnItemClickListener
                                    }
                                    // Person and video beans play their own uuid directly with
                                    // mode 2. Other devices first fetch their children filtered to
                                    // "audioin". The showChildren overload that takes a
                                    // subCategory filters the returned list by that same value.
                                    when (mBean?.category) {
                                        "person", "video" -> {
                                            (activity as BaseActivity).addPlayFrameLayout(mBean?.uuid ?: "", mBean?.name ?: "", 2)
                                        }
                                        else -> {
                                            (activity as BaseActivity).progressDialog.show()
                                            requestType = 2
                                            presenter.getChild(mBean?.flag, subCategory = "audioin")
                                        }
                                    }
                                }

                                "requestVideo" -> {
                                    if (!checkOnline(mBean)) {
                                        return@OnItemClickListener
                                    }
                                    when {
                                        // trans is checked before category, so a video bean whose
                                        // sub_category is trans resolves a play URL instead of
                                        // playing its uuid directly.
                                        mBean?.sub_category == "trans" -> {
                                            presenter.getTransPlayUrl(mBean?.uuid)
                                        }
                                        mBean?.category == "person" || mBean?.category == "video" -> {
                                            (activity as BaseActivity).addPlayFrameLayout(mBean?.uuid
                                                    ?: "", mBean?.name ?: "", 1)
                                        }
                                        else -> {
                                            requestType = 1
                                            presenter.getChild(mBean?.flag, subCategory = "videoin")
                                        }
                                    }
                                }
                                "requestAv" -> {
                                    if (!checkOnline(mBean)) {
                                        return@OnItemClickListener
                                    }
                                    // Only person beans play directly with mode 0. Every other
                                    // category fetches its children without a filter, so the
                                    // chooser lists all of them.
                                    if (mBean?.category == "person") {
                                        (activity as BaseActivity).addPlayFrameLayout(mBean?.uuid ?: "", mBean?.name
                                                ?: "", 0)
                                    } else {
                                        requestType = 1
                                        presenter.getChild(mBean?.flag)
                                    }
                                }
                                "pushAv" -> {
                                    if (!checkOnline(mBean)) {
                                        return@OnItemClickListener
                                    }
                                    // The push actions run only after the runtime permissions are
                                    // granted; the result is true only when every requested
                                    // permission is granted. pushAv receives 1 here, 3 from
                                    // pushAudio and 2 from pushVideo.
                                    RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe {
                                        if (it) {
                                            pushAv(1)
                                        }
                                    }
                                }
                                "pushAudio" -> {
                                    if (!checkOnline(mBean)) {
                                        return@OnItemClickListener
                                    }
                                    RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe {
                                        if (it) {
                                            pushAv(3)
                                        }
                                    }

                                }
                                "pushVideo" -> {
                                    if (!checkOnline(mBean)) {
                                        return@OnItemClickListener
                                    }
                                    RxPermissions(this).request(Manifest.permission.CAMERA).subscribe {
                                        if (it) {
                                            pushAv(2)
                                        }
                                    }
                                }
                                "chatAv" -> {
                                    if (!checkOnline(mBean)) {
                                        return@OnItemClickListener
                                    }
                                    RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe {
                                        if (it) {
                                            // Opens the two-way chat screen with action "request"
                                            // for this bean's uuid and name.
                                            val intent = Intent(activity, DoubleChatActivity::class.java)
                                            intent.putExtra("uuid", mBean?.uuid)
                                            intent.putExtra("name", mBean?.name)
                                            intent.putExtra("action", "request")
                                            startActivity(intent)
                                        }
                                    }
                                }
                                "chatAudio" -> {
                                    if (!checkOnline(mBean)) {
                                        return@OnItemClickListener
                                    }
                                    RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe {
                                        if (it) {
                                            // Person beans open the audio chat route, with
                                            // fullname as the device name. Other categories show
                                            // the progress dialog and ask for the device's audio
                                            // inputs. showAudioIn dismisses that dialog.
                                            when (mBean?.category) {
                                                "person" -> {
                                                    ARouter.getInstance().build("/av/AudioChatActivity")
                                                            .withString("uuid", mBean?.uuid)
                                                            .withString("deviceName", mBean?.fullname)
                                                            .navigation()
                                                }
                                                else -> {
                                                    (activity as BaseActivity).progressDialog.show()
                                                    presenter.getAudioIn(mBean?.flag)
                                                }
                                            }
                                        }
                                    }
                                }
                                "checkData" -> {
                                    (activity as BaseActivity).showSenseData(mBean?.name, mBean?.uuid)
                                }
                                "tunnel" -> {
                                    if (!checkOnline(mBean)) {
                                        return@OnItemClickListener
                                    }
                                    // The tunnel screen is keyed only by uuid.
                                    ARouter.getInstance().build("/av/TunnelActivity").withString("uuid", mBean?.uuid).navigation()
                                }
                                "senseSetting" -> {
                                    // Opens sense configuration without the online check used by
                                    // the other device actions.
                                    val intent = Intent(activity, SenseConfigActivity::class.java)
                                    intent.putExtra("name", mBean?.fullname)
                                    intent.putExtra("uuid", mBean?.uuid)
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                }
                "patrolMaps" -> {
                    previewPatrolImage(position)
                }
                "unit_function" -> {
                    // Each manage tag opens DispatchListActivity. It passes the user's auth child
                    // whose value matches, found under the top-level "org" entry, and a filter on
                    // the current bean's id as org_id. When the user has no matching entry, the
                    // "auth" extra is null.
                    when (val item = mAdapter.data[position]) {
                        is FunctionBean -> {
                            when (item.tag) {
                                "acountManage" -> {
                                    val intent = Intent(activity, DispatchListActivity::class.java)
                                    intent.putExtra("auth", mUser?.auth?.firstOrNull { it.value == "org" }?.children?.firstOrNull { it.value == "userManage" })
                                    intent.putExtra("filter", hashMapOf<String, String?>("org_id" to mBean?.id?.toString()))
                                    startActivity(intent)
                                }
                                "deviceManage" -> {
                                    val intent = Intent(activity, DispatchListActivity::class.java)
                                    intent.putExtra("auth", mUser?.auth?.firstOrNull { it.value == "org" }?.children?.firstOrNull { it.value == "device" })
                                    intent.putExtra("filter", hashMapOf<String, String?>("org_id" to mBean?.id?.toString()))
                                    startActivity(intent)
                                }
                                "departmentManage" -> {
                                    val intent = Intent(activity, DispatchListActivity::class.java)
                                    intent.putExtra("auth", mUser?.auth?.firstOrNull { it.value == "org" }?.children?.firstOrNull { it.value == "department" })
                                    intent.putExtra("filter", hashMapOf<String, String?>("org_id" to mBean?.id?.toString()))
                                    startActivity(intent)
                                }
                                "pointManage" -> {
                                    val intent = Intent(activity, DispatchListActivity::class.java)
                                    intent.putExtra("auth", mUser?.auth?.firstOrNull { it.value == "org" }?.children?.firstOrNull { it.value == "patrol" })
                                    intent.putExtra("filter", hashMapOf<String, String?>("org_id" to mBean?.id?.toString()))
                                    startActivity(intent)
                                }
                                "org_ids" -> {
                                    if (item is FireBean) {
                                        val auth = mUser?.auth?.firstOrNull { it.value == "org" }?.children?.firstOrNull { it.value == "unitManage" }
                                        if (auth != null) {
                                            // The route is built from the matched auth's module,
                                            // for example "/fire/<module>/detail".
                                            ARouter.getInstance().build("/fire/" + auth.module + "/detail")
                                                    .withSerializable("auth", auth)
                                                    .withSerializable("bean", item)
                                                    .withString("type", "unitManage")
                                                    .navigation()
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                "housebads" -> {
                    with(mAdapter as FireCommonListAdapter) {
                        // Opens the detail route with the page's auth, the tapped bean, its id (0
                        // when null) and mType as the type.
                        ARouter.getInstance().build("/fire/other/detail").withSerializable("auth", mAuth).withSerializable("bean", data[position]).withInt("id", (data[position] as FireBean).id ?: 0).withString("type", mType).navigation()
                    }
                }
            }
        }))
        // Child taps are handled only for R.id.mImage. The adapter is cast to MeetingFileAdapter,
        // so that view id is expected only on the meetingFile page.
        mAdapter.setOnItemChildClickListener(PreventShakeListener(OnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.mImage -> {
                    //点击会议视频
                    val bean = (mAdapter as MeetingFileAdapter).data[position] as DetailArrayBean
                    // The title is the "start到end" name written by setMeetingFiles, and the path
                    // is the file's url.
                    startActivity(Intent(activity, BasePlayVideoActivity::class.java).putExtra("title", bean.name).putExtra("path", bean.url).putExtra("type", 1))
                }
            }
        }))
    }

    /**
     * The tapped grid entry's tag holds the image URL. The ImageView is looked up at the same
     * position for the transition and must be bound, which holds because it was just tapped.
     */
    private fun previewPatrolImage(position: Int) {
        val item = (mAdapter as FunctionAdapter).data[position] as FunctionBean
        buildCompleteImageView(item.tag, (mAdapter as FunctionAdapter).getViewByPosition(requireView().findViewById(R.id.mRecyclerView), position, R.id.ivIcon)!!)
    }

    /**
     * Only the exact string "1" counts as online. A null bean, or any other value, shows the
     * offline toast and returns false.
     */
    private fun checkOnline(bean: FireBean?): Boolean {
        if (bean?.isonline != "1") {
            AppUtils.showToast(activity!!, getString(R.string.base_device_offline))
        }
        return bean?.isonline == "1"
    }

    /**
     * Pushes this device's media to the bean's target over the P2P SDK while a waiting dialog is
     * shown. Cancelling the dialog stops mPush. Either listener result dismisses the dialog and
     * shows a toast. The close callbacks do nothing.
     */
    private fun pushAv(type: Int) {
        val dialog = WaitingDialog(activity!!, R.style.Dialog).setCancelListener(object : WaitingDialog.WaitingDialogListener {
            override fun onCancel(view: View?) {
                mPush?.stop(mPush)
            }
        }).setTitleText(getString(R.string.fire_waiting_response))
        // the uuid may carry "<id>_<channel>_<stream>"
        var channel = 0
        // For a uuid such as "abc_2_1", channel becomes 2, stream 1 and uuid "abc". A uuid without
        // "_" keeps channel and stream at 0.
        var stream = 0
        var uuid = mBean?.uuid
        if (!uuid.isNullOrEmpty() && uuid.contains("_")) {
            channel = uuid.split("_")[1].toInt()
        }
        if (!uuid.isNullOrEmpty() && uuid.contains("_")) {
            stream = uuid.split("_")[2].toInt()
        }
        if (!uuid.isNullOrEmpty() && uuid.contains("_")) {
            // The uuid is cut to its first part only after channel and stream are read. Doing this
            // first would drop the parts the two splits above depend on.
            uuid = uuid.split("_")[0]
        }
        // The target is "_DEV_" followed by the device id. The caller's identity is the logged-in
        // mobile number, or "" when none is known.
        mPush = P2PSdk.getInstance().push("_DEV_$uuid", type, mUser?.info?.mobile
                ?: "", 15000, object : PushListener {
            override fun pushSucceed(push: Push?) {
                dialog.dismiss()
                AppUtils.showToast(activity!!, getString(R.string.fire_the_other_receiver_push))
            }

            override fun pushFailed(errCode: Int, description: String?) {
                dialog.dismiss()
                AppUtils.showToast(activity!!, description)
            }

            override fun closeAudio(push: Push?) {
            }

            override fun closeVideo(push: Push?) {
            }
        }, channel, stream)
        // The dialog is shown only after the push has been started, so mPush is already set when
        // cancel can be pressed.
        dialog.show()
    }

    /**
     * Answers the chatAudio request for non-person devices. The first child whose sub_category is
     * "audioin" is connected through an AudioConnectWidget that floats over the activity content.
     * Without such a child, a hint dialog is shown instead.
     */
    override fun showAudioIn(result: ArrayList<MonitorDevice>?) {
        (activity as BaseActivity).progressDialog.dismiss()
        val audioDev = result?.firstOrNull { it.sub_category == "audioin" }
        if (!result.isNullOrEmpty() && audioDev != null) {
            val contentView = activity!!.window.decorView.findViewById<FrameLayout>(android.R.id.content)
            val audio = AudioConnectWidget(Bugly.applicationContext)
            audio.bind(audioDev.uuid, audioDev.name, mUser?.info?.mobile ?: "")
            // The widget removes itself from the content view when its DISCONNECT action fires.
            // Other actions leave it in place.
            audio.mListener = object : AudioConnectListener {
                override fun onClick(view: View, action: String?, widget: AudioConnectWidget) {
                    if (action == AudioConnectWidget.DISCONNECT) {
                        contentView.removeView(widget)
                    }
                }
            }
            // Placed horizontally centered, 50dp from the top, on the activity's content
            // FrameLayout, above the fragment.
            contentView.addView(audio, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL).apply { topMargin = ViewHelper.dip2px(Bugly.applicationContext, 50f) })
            audio.showLoading()
        } else {
            DialogUtils.showPositiveDialog(activity, getString(R.string.base_hint), getString(R.string.fire_the_devic_have_not_audioin), DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
            })
        }
    }

    /**
     * First step of the request actions for non-person devices. When a subCategory is given, the
     * children are narrowed to it; "audioin", for example, keeps only audio inputs. The chosen
     * child is fetched again with 1 and the child itself, and the result goes to the overload
     * below. A null or empty result shows a toast.
     */
    override fun showChildren(result: ArrayList<MonitorDevice>?, subCategory: String?) {
        (activity as BaseActivity).progressDialog.dismiss()
        if (result != null && result.isNotEmpty()) {
            var filter = result
            if (!subCategory.isNullOrBlank()) {
                filter = result.filter { it.sub_category == subCategory } as ArrayList<MonitorDevice>
            }
            DialogFactory.create(2, activity as Activity).setTitle(getString(R.string.fire_select_input)).setItems(filter.map { it.fullname }.toTypedArray()).setListener(object : SingleChoiceListener {
                override fun onSelected(position: Int) {
                    (activity as BaseActivity).progressDialog.show()
                    presenter.getChild(filter[position].flag, 1, filter[position])
                }
            }).show()
            return
        }
        AppUtils.showToast(activity!!, getString(R.string.fire_get_failed))
    }

    /**
     * Second step of the request actions. When the chosen input has no further children, it plays
     * itself; otherwise a channel chooser is shown. In both cases videoin uses mode 1 and
     * everything else mode 2. For example, a videoin input with no children plays with mode 1.
     */
    override fun showChildren(result: ArrayList<MonitorDevice>?, bean: MonitorDevice?) {
        (activity as BaseActivity).progressDialog.dismiss()
        if (result.isNullOrEmpty()) {
            (activity as BaseActivity).addPlayFrameLayout(bean?.uuid ?: "", bean?.fullname
                    ?: "", if (bean?.sub_category == "videoin") 1 else 2)
        } else {
            DialogFactory.create(2, activity as Activity).setTitle(getString(R.string.base_plz_select_channel)).setItems(result.map { it.fullname }.toTypedArray()).setListener(object : SingleChoiceListener {
                override fun onSelected(position: Int) {
                    val item = result[position]
                    (activity as BaseActivity).addPlayFrameLayout(item.uuid, item.fullname, if (item.sub_category == "videoin") 1 else 2)
                }
            }).show()
        }
    }

    fun setAddBeanData(list: ArrayList<AddBean>) {
        // Appends only for AddBeanAdapter pages and always notifies.
        if (mAdapter is AddBeanAdapter) {
            (mAdapter as AddBeanAdapter).data.addAll(list)
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun createPresenter(): BaseRecyclerFragmentPresenter {
        return BaseRecyclerFragmentPresenter(this)
    }

    /**
     * Paging for "housebads": the first page replaces the list, later pages append, and pageNum
     * moves forward only after a page has been handled. A page shorter than AppConfig.pageSize,
     * the same value sent as pageSize, marks the end of loading.
     */
    override fun showFireList(list: ArrayList<FireBean>) {
        mAdapter.loadMoreComplete()
        // Rows are present, so the empty view is hidden even if an earlier page had shown it.
        mAdapter.emptyView.visibility = View.GONE
        if (pageNum == 1) {
            mAdapter.data.clear()
        }
        (mAdapter as FireCommonListAdapter).data.addAll(list)
        // If pageSize were 20, a page of 12 rows would end loading here, while a full page of 20
        // leaves load-more open.
        if (list.size < AppConfig.pageSize) {
            mAdapter.loadMoreEnd()
        }
        mAdapter.notifyDataSetChanged()
        // Advanced only after the rows are added, so the next load-more request asks for the
        // following page.
        pageNum++
    }

    /**
     * With no rows on page 1, the list is cleared and the empty view is shown. On a later page the
     * rows already loaded stay and the empty view stays hidden. Both cases end load-more and still
     * advance pageNum.
     */
    override fun showEmpty() {
        mAdapter.loadMoreComplete()
        if (pageNum == 1) {
            mAdapter.emptyView.visibility = View.VISIBLE
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
        }else{
            mAdapter.emptyView.visibility = View.GONE
        }
        mAdapter.loadMoreEnd()
        pageNum++
    }

    /**
     * Fits the map to every given point and draws them as one polygon, with a 4px stroke in the
     * primary color and a translucent white fill. Nothing is drawn when the map was not created.
     */
    fun addRangMap(list: ArrayList<SimpleLatLng>) {
        val builder = LatLngBounds.Builder()
        list.forEach {
            builder.include(LatLng(it.lat, it.lng))
        }
        val u = MapStatusUpdateFactory.newLatLngBounds(builder.build())
        mBaiduMap?.setMapStatus(u)
        val options = PolygonOptions().points(ArrayList<LatLng>().apply {
            list.forEach {
                add(LatLng(it.lat, it.lng))
            }
        }).stroke(Stroke(4, ContextCompat.getColor(context!!, R.color.base_colorPrimary))).fillColor(Color.parseColor("#66ffffff"))
        mBaiduMap?.addOverlay(options)
    }

    /**
     * The MapView is destroyed and EventBus unregistered before the base class tears down,
     * matching the registration done in onCreate.
     */
    override fun onDestroy() {
        mapView?.onDestroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun setRankOrg(list: ArrayList<RankOrg>) {
        // Unlike the other setters, this one replaces the list instead of appending, and only on
        // DangerRankAdapter pages.
        if (mAdapter is DangerRankAdapter) {
            mAdapter.data.clear()
            (mAdapter as DangerRankAdapter).data.addAll(list)
            mAdapter.notifyDataSetChanged()
        }
    }

    fun setPipeline(points: String, data: FireBean) {
        // Lines are green when data.t equals "ys" and red otherwise.
        val color = when (data.t) {
            "ys" -> Color.GREEN
            else -> Color.RED
        }
        // points is JSON for an array of lines, each line an array of SimpleLatLng.
        val point = Gson().fromJson(points, Array<Array<SimpleLatLng>>::class.java)
        if (point.isNotEmpty()) {
            val builder = LatLngBounds.Builder()
            point.forEach {
                // Only lines with at least two points are drawn and counted in the bounds. For
                // [[a,b],[c]], one line a–b is drawn and the map fits a and b.
                if (it.size >= 2) {
                    it.forEach { i ->
                        builder.include(LatLng(i.lat, i.lng))
                    }
                    val options = PolylineOptions().width(8).color(color).points(it.map { i ->
                        LatLng(i.lat, i.lng)
                    })
                    mBaiduMap?.addOverlay(options)
                }
            }
            val first = point[0]
            val u = MapStatusUpdateFactory.newLatLngBounds(builder.build())
            mBaiduMap?.setMapStatus(u)
        }
    }

    fun setMeetingLog(list: ArrayList<DetailArrayBean>) {
        (mAdapter as MeetingLogAdapter).data.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    fun setMeetingDevice(list: ArrayList<MeetingMembers>) {
        (mAdapter as MeetingDeviceAdapter).data.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    fun setMeetingFiles(list: ArrayList<DetailArrayBean>) {
        list.forEach {
            // Overwrites each name with "start到end". Both times are multiplied by 1000 and passed
            // as strings to stampToDate; 5 becomes "5000", for example. starttime and endtime must
            // be non-null or the !! throws.
            it.name = String.format("%s到%s", AppUtils.stampToDate((it.starttime!! * 1000L).toString()), AppUtils.stampToDate((it.endtime!! * 1000L).toString()))
        }
        (mAdapter as MeetingFileAdapter).data.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    fun setItemClickListener(callback: (String) -> Unit) {
        // Replaces the tap handler set in initEvent with one that is not wrapped in
        // PreventShakeListener. It calls back with the tapped AddBean's tag, or "" when the tag is
        // null, and ignores other adapters.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (mAdapter is AddBeanAdapter) {
                callback.invoke(((mAdapter as AddBeanAdapter).data[position] as AddBean).tag ?: "")
            }
        }
    }

    override fun showError(msg: String?) {
        AppUtils.showToast(context!!, msg)
    }

    override fun showDeviceUrls(data: ArrayList<DeviceUrl>) {
        val list = arrayListOf<String>().apply {
            if (!data[0].urls.main.isNullOrEmpty()) {
                add(data[0].urls.main!!)
            }
            if (!data[0].urls.sub.isNullOrEmpty()) {
                add(data[0].urls.sub!!)
            }
        }
        if (list.isEmpty()) {
            AppUtils.showToast(context!!, getString(R.string.fire_no_available_input))
        } else if (list.size == 1) {
            (activity as BaseActivity).addPlayFrameLayout(list[0], mBean?.name
                    ?: "", 5)
        } else if (list.size == 2) {
            (activity as BaseActivity).addPlayFrameLayout(list[1] + "@@" + list[0], mBean?.name
                    ?: "", 5)
        }
    }

    /**
     * Dismisses the progress dialog and shows the failure text in a hint dialog that closes on its
     * positive button.
     */
    override fun onProtectFailed(msg: String?) {
        (activity as BaseActivity).progressDialog.dismiss()
        DialogUtils.showPositiveDialog(activity, getString(R.string.base_hint), msg, DialogInterface.OnClickListener { dialog, _ ->
            dialog?.dismiss()
        })
    }

    /**
     * Same dialog as the failure case, showing the text the presenter passed back.
     */
    override fun onProtectSucceed(s: String) {
        (activity as BaseActivity).progressDialog.dismiss()
        DialogUtils.showPositiveDialog(activity, getString(R.string.base_hint), s, DialogInterface.OnClickListener { dialog, _ ->
            dialog?.dismiss()
        })
    }
}
