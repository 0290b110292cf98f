/*
 * Runs a multi-window video monitor screen. A side drawer lets the user browse from organisations
 * (page 1) to device groups (page 2) to child channels (page 3), and picking a playable device
 * adds a CommonWidget to the mLlMain container. The presenter reports results through the
 * MonitorActivityView callbacks, whose `type` argument separates drawer browsing (0) from the
 * playback flow (1). The playback flow runs org picker, device picker, RecordingDialog,
 * inquireRecording, file picker and ends in a recording widget. mModeList tracks the devices of
 * the open live widgets, is serialised when a template is saved, and is rebuilt when one is
 * loaded.
 */
package com.ixmevex.av.mvp.ui.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixmevex.av.R
import com.ixmevex.av.mvp.presenter.MonitorActivityPresenter
import com.ixmevex.av.mvp.view.MonitorActivityView
import com.ixmevex.basemodule.adapter.MonitorChildAdapter
import com.ixmevex.basemodule.adapter.MonitorDeviceAdapter
import com.ixmevex.basemodule.adapter.MonitorOrgAdapter
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.MonitorCommonResult
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.MonitorMode
import com.ixmevex.basemodule.bean.MonitorResult
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.widget.BaseCommonWidget
import com.ixmevex.basemodule.widget.CommonWidget
import com.ixmevex.basemodule.widget.ModeDialog
import com.ixmevex.basemodule.widget.RecordingDialog
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.xiaoqianxindialog.listener.OnSelectListener

import entity.DeviceBean
import entity.Request

/**
 * 多路视频界面
 */
@Route(path = "/av/MonitorActivity")
class MonitorActivity : BaseMvpActivity<MonitorActivityPresenter>(), View.OnClickListener, MonitorActivityView {

    /**
     * Read lazily from the launching intent, so it is null when the extra is absent; it is sent
     * only with template saves in onSave.
     */
    private val mKey by lazy {
        intent.getStringExtra("key")
    }

    /**
     * Prefix joined with AppConfig.savePlayModePath to form the save address used in onSave.
     */
    private val mHost by lazy {
        intent.getStringExtra("host")
    }

    /**
     * Backs page 1 (mRecyclerView), filled page by page through load-more.
     */
    private val mOrgAdapter: MonitorOrgAdapter by lazy {
        MonitorOrgAdapter(R.layout.base_item_device_recyclerview, ArrayList())
    }

    /**
     * Backs page 2. Besides row clicks (set in initEvent), it forwards taps on the nested child
     * items shown inside expanded rows to the listener below.
     */
    private val mDeviceAdapter: MonitorDeviceAdapter by lazy {
        MonitorDeviceAdapter(R.layout.base_item_monitor_activity_device_recyclerview, ArrayList()).apply {
            setChildListener(BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                val data = adapter.data[position]
                if (data is MonitorDevice) {
                    // A non-person device whose uuid is not a "://" stream address is treated as
                    // having sub-channels and opens page 3 through getChildVideos. Anything else
                    // is played directly after the drawer closes.
                    if (data.category != "person" && !data.uuid.contains("://")) {
                        mPresenter.getChildVideos(data.flag)
                    } else {
                        findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(GravityCompat.START)
                        addVideoView(data)
                    }
                }
            })
        }
    }

    /**
     * Backs page 3 (mThirdRecyclerView), filled by getChildVideosSucceed.
     */
    private val mThirdAdapter: MonitorChildAdapter by lazy {
        MonitorChildAdapter(R.layout.av_item_monitor_activity_third_level_device_recyclerview, ArrayList<MonitorDevice>())
    }

    /**
     * Devices of the live widgets in the order they were added, while the views are inserted at
     * index 0. Reloading a template re-adds them in list order, which restores the same on-screen
     * order. Recording widgets are not recorded here.
     */
    private val mModeList: ArrayList<MonitorDevice> by lazy {
        ArrayList<MonitorDevice>()
    }

    /**
     * Pixel value of 290dp, used as the slide distance of the open and close animations in
     * setWidget.
     */
    private val width: Int by lazy {
        ViewHelper.dip2px(applicationContext, 290f)
    }

    /**
     * 当前页面 1：树形选择及前端设备列表界面；2：三级设备列表界面；3：第四级设备列表界面
     */
    private var currentPage = 1

    override fun createPresenter(): MonitorActivityPresenter {
        return MonitorActivityPresenter(this)
    }

    override fun getLayoutId(): Int = R.layout.av_activity_monitor

    /**
     * Sets up all three drawer lists as vertical lists, with divider decoration on pages 1 and 2
     * only. Each adapter gets its own freshly inflated empty view, and each empty view is hidden
     * until a failed or empty load makes it visible.
     */
    override fun initData() {
        super.initData()
        val view = findViewById<TextView>(R.id.tvTitle)
        view.text = intent.getStringExtra("title")
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(applicationContext).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.mSecondRecyclerView).layoutManager = LinearLayoutManager(applicationContext).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.mThirdRecyclerView).layoutManager = LinearLayoutManager(applicationContext).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        val createVertical = CommItemDecoration.createVertical(
            applicationContext,
            Color.parseColor("#EAEAEA"),
            ViewHelper.dip2px(applicationContext, 8.0f)
        )
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(createVertical)
        findViewById<RecyclerView>(R.id.mSecondRecyclerView).addItemDecoration(createVertical)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mOrgAdapter
        findViewById<RecyclerView>(R.id.mSecondRecyclerView).adapter = mDeviceAdapter
        findViewById<RecyclerView>(R.id.mThirdRecyclerView).adapter = mThirdAdapter
        // Load-more calls getOrgs without a page number; the page that was loaded comes back as
        // orgPageNum in getOrgSucceed or getOrgFailed.
        mOrgAdapter.apply {
            setEnableLoadMore(true)
            setOnLoadMoreListener({
                mPresenter.getOrgs()
            }, findViewById(R.id.mRecyclerView))
            // Three separate inflations are needed because one view instance can have only one
            // parent.
            val inflate = LayoutInflater.from(applicationContext).inflate(R.layout.base_layout_data_empty, null)
            val inflate1 = LayoutInflater.from(applicationContext).inflate(R.layout.base_layout_data_empty, null)
            val inflate2 = LayoutInflater.from(applicationContext).inflate(R.layout.base_layout_data_empty, null)
            setEmptyView(inflate)
            emptyView.visibility = View.GONE
            mDeviceAdapter.apply {
                setEmptyView(inflate1)
                emptyView.visibility = View.GONE
            }
            mThirdAdapter.apply {
                setEmptyView(inflate2)
                emptyView.visibility = View.GONE
            }
        }
        // Only mDeviceAdapter is bound to its RecyclerView, and it is the only adapter whose
        // getViewByPosition is used, in the row click handler in initEvent.
        mDeviceAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.mSecondRecyclerView))

    }

    override fun initView() {
        super.initView()
        // First org page request; the results arrive in the type-0 branch of getOrgSucceed or
        // getOrgFailed.
        mPresenter.getOrgs()
    }


    /**
     * Every header control routes to onClick through PreventShakeListener, which also wraps the
     * three list click handlers below.
     */
    override fun initEvent() {
        super.initEvent()
        findViewById<ImageView>(R.id.mIvAddIcon).setOnClickListener(PreventShakeListener(this))
        findViewById<ImageView>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
        findViewById<FrameLayout>(R.id.fl_back_left).setOnClickListener(PreventShakeListener(this))
        findViewById<LinearLayout>(R.id.mLLSetting).setOnClickListener(PreventShakeListener(this))
        findViewById<LinearLayout>(R.id.ll_mode).setOnClickListener(PreventShakeListener(this))
        findViewById<LinearLayout>(R.id.mLLPlayBack).setOnClickListener(PreventShakeListener(this))

        mOrgAdapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val bean = mOrgAdapter.data[position] as BaseCommonBean
            // Browsing request, as opposed to the playback flow's getDevices(id, 1); the type-0
            // callbacks move the drawer to page 2.
            mPresenter.getDevices(bean.id)
        }))

        // Rows of type 0 expand or collapse in place. Any other type, such as the entries
        // getDeviceSucceed builds from data.orgs, replaces page 2 with the devices for
        // result.code.
        mDeviceAdapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val result = mDeviceAdapter.data[position] as MonitorResult
            if (result.type == 0) {
                val recyclerView = mDeviceAdapter.getViewByPosition(position, R.id.mRecyclerView) as RecyclerView
                val imageView = mDeviceAdapter.getViewByPosition(position, R.id.imageView)
                val adapter = recyclerView.adapter as? MonitorChildAdapter
                // The nested list is always emptied first and refilled only when opening. Example:
                // with open false, the arrow turns to 90 and only children with isonline == 1 are
                // shown; with open true, the arrow returns to 0 and the list stays empty.
                adapter?.data?.clear()
                if (result.open) {
                    imageView?.animate()?.rotation(0f)?.start()
                } else {
                    imageView?.animate()?.rotation(90f)?.start()
                    if (!result.children.isNullOrEmpty() && adapter != null) {
                        adapter.data?.addAll(result.children!!.filter { it.isonline == 1 })
                    }
                }
                adapter?.notifyDataSetChanged()
                // Flipped after the views are updated, so `open` records the state now on screen.
                result.open = !result.open
            } else {
                mPresenter.getDevices(result.code)
            }
        }))

        mThirdAdapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val data = mThirdAdapter.data[position] as MonitorDevice
            // A positive child count means the device has further channels, so the presenter is
            // asked for them with the device attached. getThirdDeviceSucceed offers a channel
            // picker, and getThirdDeviceFailed plays the device itself.
            if (data.child > 0) {
                mPresenter.getChildVideos(data.flag, 1, data)
            } else {
                findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(GravityCompat.START)
                addVideoView(data)
            }
        }))
    }

    /**
     * Type 0 belongs to drawer load-more. A failed first page empties the list and shows the empty
     * view, while a failed later page keeps the rows already loaded. Both cases call loadMoreEnd,
     * which stops further paging. Type 1 belongs to the playback flow and only reports that
     * nothing is available.
     */
    override fun getOrgFailed(orgPageNum: Int, type: Int) {
        if (type == 0) {
            mOrgAdapter.loadMoreComplete()
            if (orgPageNum == 1) {
                mOrgAdapter.emptyView.visibility = View.VISIBLE
                mOrgAdapter.data.clear()
                mOrgAdapter.notifyDataSetChanged()
            } else {
                mOrgAdapter.emptyView.visibility = View.GONE
            }
            mOrgAdapter.loadMoreEnd()
        } else if (type == 1) {
            loadingDialog.dismiss()
            AppUtils.showToast(applicationContext, getString(R.string.base_no_play_back_device))
        }
    }

    /**
     * Type 0: page 1 replaces the rows, and later pages append. A page shorter than
     * AppConfig.pageSize ends paging; with a page size of 20, a reply of 7 rows is taken as the
     * last page.
     */
    override fun getOrgSucceed(list: ArrayList<BaseCommonBean>, orgPageNum: Int, type: Int) {
        if (type == 0) {
            mOrgAdapter.loadMoreComplete()
            mOrgAdapter.emptyView.visibility = View.GONE
            if (orgPageNum == 1) {
                mOrgAdapter.data.clear()
            }
            mOrgAdapter.data.addAll(list)
            if (list.size < AppConfig.pageSize) {
                mOrgAdapter.loadMoreEnd()
            }
            mOrgAdapter.notifyDataSetChanged()
        } else if (type == 1) {
            loadingDialog.dismiss()
            // Playback flow, step 1: the picked org is queried with type 1, and the answer
            // continues in the type-1 branch of getDeviceSucceed.
            DialogFactory.create(2, this).setTitle("选择单位")
                .setItems(list.map { it.name }.toTypedArray())
                .setListener(object : OnSelectListener {
                    override fun onSelected(index: Int) {
                        loadingDialog.show()
                        mPresenter.getDevices(list[index].id, 1)
                    }

                }).show()

        }
    }

    /**
     * In browsing mode a failure still switches to page 2 and shows the empty view there, so the
     * back control remains available for returning to the org list.
     */
    override fun getDeviceFailed(msg: String?, type: Int) {
        if (type == 0) {
            setPage(2)
            mDeviceAdapter.data.clear()
            mDeviceAdapter.notifyDataSetChanged()
            mDeviceAdapter.emptyView?.visibility = View.VISIBLE
        } else {
            if (type == 1) {
                loadingDialog.dismiss()
                AppUtils.showToast(applicationContext, msg)
            }
        }
    }

    /**
     * Devices and sub-organisation entries are merged into one list, devices first and org entries
     * appended after them. A null devices list is treated as empty.
     */
    override fun getDeviceSucceed(data: MonitorCommonResult, type: Int) {
        val result = ArrayList(data.devices?.toList() ?: ArrayList())
        val orgs = data.orgs
        if (!orgs.isNullOrEmpty()) {
            orgs.forEach {
                result.add(MonitorResult(it.id, it.name, 1, null, false))
            }
        }
        if (type == 0) {
            setPage(2)
            mDeviceAdapter.emptyView?.visibility = View.GONE
            mDeviceAdapter.data.clear()
            mDeviceAdapter.data.addAll(result)
            mDeviceAdapter.notifyDataSetChanged()
        } else {
            if (type == 1) {
                loadingDialog.dismiss()
                var devices = ArrayList<MonitorDevice>()
                // Playback flow, step 2: only entries whose code is "gateway" or "matrix" count,
                // and from those only children with isonline == 1 are offered.
                var gateWay = result.filter { arrayOf("gateway", "matrix").contains(it.code) }
                gateWay.forEach {
                    if (!it.children.isNullOrEmpty()) {
                        devices.addAll(it.children!!.filter { it.isonline == 1 })
                    }
                }
                if (devices.isEmpty()) {
                    Toast.makeText(applicationContext, getString(R.string.base_no_play_back_device), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    DialogFactory.create(2, this@MonitorActivity)
                        .setTitle(getString(R.string.base_select_device))
                        .setItems(devices.map { it.fullname }.toTypedArray()).setListener(object :
                            OnSelectListener {
                            override fun onSelected(index: Int) {
                                // Playback flow, step 3: RecordingDialog asks for its own nested
                                // pickers through showSingerDialog and, on inquiry, starts
                                // inquireRecording. That result comes back in
                                // inquireRecordingSucceed or inquireRecordingFailed.
                                RecordingDialog(this@MonitorActivity, R.style.Dialog).setContent(devices[index])
                                    .setListener(object : RecordingDialog.RecordingListener {
                                        override fun showSingerDialog(
                                            title: String,
                                            array: Array<String>,
                                            callBack: (index: Int) -> Unit
                                        ) {
                                            DialogFactory.create(2, this@MonitorActivity)
                                                .setTitle(title).setItems(array).setListener(callBack).show()
                                        }

                                        override fun onInquireClick(
                                            endTime: String,
                                            startTime: String,
                                            device: MonitorDevice?,
                                            DVR: MonitorDevice?
                                        ) {
                                            loadingDialog.show()
                                            mPresenter.inquireRecording(
                                                endTime,
                                                startTime,
                                                device,
                                                DVR
                                            )
                                        }

                                    }).show()

                            }

                        }).show()

                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            /*侧滑*/
            R.id.mIvAddIcon -> findViewById<DrawerLayout>(R.id.mDrawerLayout).openDrawer(GravityCompat.START)
            /*返回上一页*/
            R.id.fl_back_left -> {
                // Steps back one drawer page. On page 1 this control is hidden by setPage, so no
                // branch is needed for it.
                when (currentPage) {
                    2 -> setPage(1)

                    3 -> setPage(2)
                }
            }
            /*返回*/
            R.id.mainHeadBack -> onBackPressed()
            /*回放*/
            R.id.mLLPlayBack -> {
                playBack()
            }
            /*模板*/
            R.id.ll_mode -> {
                selectMode()
            }
            /*设置*/
            R.id.mLLSetting -> {
                startActivity(Intent(this@MonitorActivity, MonitorSettingActivity::class.java))
            }

        }
    }

    /**
     * Starts the playback flow. The type-1 branches of getOrgSucceed and getOrgFailed dismiss this
     * loading dialog.
     */
    private fun playBack() {
        loadingDialog.show()
        mPresenter.getOrgs(1)
    }

    /*显示模板选择框*/
    private fun selectMode() {
        val templateStr = resources.getStringArray(R.array.base_mode_array)
        DialogUtils.showSelectDialog(
            this,
            templateStr,
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // The index of the chosen entry in base_mode_array is passed on unchanged; the
                // templates arrive in getMouldSucceed or getMouldFailed.
                mPresenter.getMould(which)
            },
            getString(R.string.base_template)
        )
    }

    /*切换设备列表页面*/
    private fun setPage(page: Int) {
        findViewById<RecyclerView>(R.id.mRecyclerView).visibility = if (page == 1) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.mSecondRecyclerView).visibility = if (page == 2) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.mThirdRecyclerView).visibility = if (page == 3) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.fl_back_left).visibility = if (page == 1) View.GONE else View.VISIBLE
        currentPage = page
        if (page == 1) {
            mDeviceAdapter.data.clear()
            mDeviceAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Even on failure, page 3 is shown with its empty view, so the user can step back from it.
     */
    override fun getChildVideosFaild() {
        setPage(3)
        mThirdAdapter.data.clear()
        mThirdAdapter.notifyDataSetChanged()
        mThirdAdapter.emptyView?.visibility = View.VISIBLE
    }

    override fun getChildVideosSucceed(data: ArrayList<MonitorDevice>) {
        setPage(3)
        mThirdAdapter.data.clear()
        // Output channels (sub_category "audioout" or "videoout") are dropped, so only inputs can
        // be picked for playing.
        mThirdAdapter.data.addAll(data.filter {

            !arrayOf("audioout", "videoout").contains(it.sub_category)
        })
        mThirdAdapter.notifyDataSetChanged()
    }

    /**
     * The device is played directly when no channel list is available for it.
     */
    override fun getThirdDeviceFailed(device: MonitorDevice?) {
        findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(GravityCompat.START)
        addVideoView(device!!)
    }

    /**
     * The picked index maps straight back into data, because the names are built from it in the
     * same order.
     */
    override fun getThirdDeviceSucceed(data: ArrayList<MonitorDevice>) {
        DialogUtils.showSelectDialog(
            this,
            data.map { it.fullname }.toTypedArray(),
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(GravityCompat.START)
                addVideoView(data[which])
            },
            getString(R.string.base_select_channel)
        )

    }

    /*添加视频窗口*/
    private fun addVideoView(device: MonitorDevice) {
        // Normalises a bare uuid to the id/channel form, for example "abc" becomes "abc_0_0",
        // which gives id 0 and channel 0. This changes the device object itself, so a saved
        // template stores the suffixed uuid. Stream addresses containing "://" are left unchanged.
        if (!device.uuid.contains("_") && !device.uuid.contains("://")) device.uuid = "${device.uuid}_0_0"
        val widget = CommonWidget(applicationContext)
        // Stream addresses are played as a direct source titled with the name. All other devices
        // go through the group source path below.
        if (device.uuid.contains("://")) {
            widget.setSources(arrayListOf(device.uuid))
            widget.setTitle(device.name)
        } else {
            // videoin maps to request type 1, audioin to 2, and every other sub_category to 0.
            widget.setRequestType(
                when (device.sub_category) {
                    "videoin" -> 1
                    "audioin" -> 2
                    else -> 0
                }
            )
            widget.setProjectType(AppConfig.grayServiceId)
            val info = device.uuid.split("_")

            // uuid 形如 uuid_id_channel 或 uuid_lineuuid_id_channel
            var line: String? = null
            val id: Int
            val channel: Int

            // Three parts are uuid, id and channel. Otherwise the second part is the line and the
            // next two are id and channel; for example "abc_L2_5_3" gives line "L2", id 5 and
            // channel 3.
            if (info.size == 3) {
                id = info[1].toInt()
                channel = info[2].toInt()
            } else {
                line = info[1]
                id = info[2].toInt()
                channel = info[3].toInt()
            }
            widget.setGroupSource(
                info[0],
                id,
                channel,
                line,
                device.fullname,
                null
            )
            // Non-person devices get type 1, person devices 0.
            widget.setDeviceType(if (device.category != "person") 1 else 0)
        }
        // Added before the view exists, so onSave can serialise it as soon as the widget appears.
        mModeList.add(device)
        setWidget(widget, device)
    }

    /**
     * Inserts the widget at index 0, 290dp wide with a 10dp top margin, then animates it in from
     * one width to the left. The listener set here handles full screen and closing for both live
     * and recording widgets.
     */
    private fun setWidget(view: CommonWidget, device: MonitorDevice) {
        findViewById<LinearLayout>(R.id.mLlMain).addView(view, 0, LinearLayout.LayoutParams(ViewHelper.dip2px(applicationContext, 290f), ViewGroup.LayoutParams.WRAP_CONTENT, 200f).apply {
            topMargin = ViewHelper.dip2px(applicationContext, 10f)
        })
        view.setClickListener(object : BaseCommonWidget.OnWidgetClickListener {
            override fun onFullClick(config: BaseCommonWidget.Config, main: Request?, deputy: Request?) {
                // The activity's content root is passed to fullClick as the host for the
                // full-screen view.
                val contentView = window.decorView.findViewById<FrameLayout>(android.R.id.content)
                fullClick(
                    device.name,
                    contentView,
                    view
                )
            }

            override fun onStateChanged(status: Int) {

            }

            // The device leaves mModeList immediately. The view slides right by `width` over 500
            // ms and is removed, and the container is re-measured, only when that animation ends.
            override fun onClose() {
                mModeList.remove(device)
                view.animate().xBy(width.toFloat()).setDuration(500)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {

                            findViewById<LinearLayout>(R.id.mLlMain).removeView(view)

                            resize(findViewById<LinearLayout>(R.id.mLlMain))
                        }
                    }).start()
            }

            override fun onToggle(isFull: Boolean) {


            }
        })

        val ofFloat = ObjectAnimator.ofFloat(view, "translationX", -(width.toFloat()), 0f)
        ofFloat.duration = 500
        ofFloat.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // Forces the final position once the animation ends.
                view.translationX = 0f
            }
        })
        // The container is re-measured before the animation starts, so it already makes room for
        // the new child.
        resize(findViewById<LinearLayout>(R.id.mLlMain))
        ofFloat.start()
    }

    /**
     * Measures with UNSPECIFIED constraints in both directions, which gives the content's natural
     * height. That height is then fixed into layoutParams, so the container grows after an add and
     * shrinks after a removal.
     */
    private fun resize(view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = widthSpec
        view.measure(widthSpec, heightSpec)
        val height = view.measuredHeight
        val params = view.layoutParams
        params.height = height
        view.layoutParams = params
    }

    override fun getMouldFailed(msg: String?) {
        AppUtils.showToast(applicationContext, msg)
    }

    /**
     * Selecting a template parses its JSON content into devices, clears every widget view and
     * mModeList, and re-adds each device through addVideoView, which rebuilds mModeList. Saving
     * writes the current mModeList as JSON into the chosen template before sending it.
     */
    override fun getMouldSucceed(data: ArrayList<MonitorMode>) {
        ModeDialog(this, R.style.Dialog)
            .setData(data)
            .setListener(object : ModeDialog.Listener {
                override fun onSelected(monitorMode: MonitorMode) {
                    val listType = object : TypeToken<ArrayList<MonitorDevice>>() {}.type
                    val content = Gson().fromJson<ArrayList<MonitorDevice>>(monitorMode.content, listType)
                    findViewById<LinearLayout>(R.id.mLlMain).removeAllViews()
                    mModeList.clear()
                    for (item in content) {
                        addVideoView(item)
                    }
                }

                override fun onSave(infoBean: MonitorMode) {
                    loadingDialog.show()
                    // Serialised here at save time, so the template reflects exactly the live
                    // widgets open right now.
                    infoBean.content = Gson().toJson(mModeList)
                    mPresenter.saveMonitor(
                        application,
                        infoBean,
                        mHost + AppConfig.savePlayModePath,
                        mKey
                    )
                }

            })
            .show()
    }

    override fun inquireRecordingFailed(msg: String?) {
        // Wrapped in runOnUiThread so the dialog and the toast run on the main thread, whichever
        // thread invokes this callback.
        runOnUiThread {
            loadingDialog.dismiss()
            AppUtils.showToast(applicationContext, msg)
        }

    }

    override fun inquireRecordingSucceed(
        request: Request?,
        surfaceView: SurfaceView?,
        it: MonitorDevice,
        chanel: Int
    ) {
        runOnUiThread {
            loadingDialog.dismiss()
            // Each recording entry is shown by its fifth "/"-separated segment. For example,
            // "/a/b/c/file" splits into "", "a", "b", "c", "file", so "file" is shown. The picked
            // index then selects the full entry from recordingData.
            if (request?.recordingData != null) {
                val files = arrayOfNulls<String>(request.recordingData.size)
                request.recordingData.forEachIndexed { index, tear ->
                    files[index] = tear.split("/")[4]
                }
                val recordingData = request?.recordingData
                showSingleChoice(
                    files,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        addRecordingWidget(
                            request,
                            it,
                            recordingData!![which],
                            chanel
                        )
                    })
            }
        }


    }

    override fun showSingleChoice(
        str: Array<String?>,
        listener: DialogInterface.OnClickListener
    ) {
        // Used for the recording file list built in inquireRecordingSucceed.
        DialogUtils.showSelectDialog(
            this,
            str as Array<String>,
            listener,
            getString(R.string.base_select_video_file)
        )
    }

    /**
     * Builds the playback target from the first two "_" parts of the device uuid, with the channel
     * taken from the argument rather than from the uuid. The widget shares setWidget's layout and
     * listeners but is never added to mModeList, so saved templates leave it out.
     */
    override fun addRecordingWidget(request: Request, it: MonitorDevice, s: String?, chanel: Int) {
        val widget = CommonWidget(applicationContext)
        val bean = DeviceBean.InfoBean().apply {
            val split = it.uuid.split("_")
            uuid = split[0]
            id = split[1].toInt()
            channel = chanel
            name = it.fullname
        }
        widget.setRecording(request, bean, s)
        setWidget(widget, it)
    }

    /**
     * Shows the presenter's message after a template save.
     */
    override fun saveComplete(string: String?) {
        AppUtils.showToast(applicationContext, string)
    }

    /**
     * Dismisses the shared loading dialog shown before presenter requests.
     */
    override fun hideLoading() {
        loadingDialog.dismiss()
    }

}
