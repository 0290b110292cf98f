/*
 * Runs a broadcast-watching screen: the presenter supplies a main video surface, each joining
 * device gets its own item view stacked in a list, and a text log records joins, leaves and chat.
 * Setup reads intent extras. "type" becomes status, which picks the audio controls. "activity"
 * sets mType, which drives the invite controls and the exit prompt. "isAssign" chooses an
 * appointment path that waits for assignCompelete, or a direct P2P start. Presenter callbacks and
 * main-thread EventBus events update the views, while clicks forward actions to the presenter.
 * mMessages and mLayouts hold per-device state, and leaving goes through beforeFinish, which tears
 * down the presenter and views before finishing.
 */
package com.ixmevex.av.mvp.ui.broadcast

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.av.R
import com.ixmevex.av.adapter.TextInfoAdapter
import com.ixmevex.av.bean.TextInfoPush
import com.ixmevex.av.mvp.presenter.WatchPresenter
import com.ixmevex.av.mvp.callback.WatchView
import com.ixmevex.av.widget.BroadcastItemLinearLayout
import com.ixmevex.basemodule.bean.DeviceOnlineChange
import com.ixmevex.basemodule.bean.JoinBroadEvent
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.bean.SocketData
import com.ixmevex.basemodule.bean.SocketP
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener

import entity.BroadMsg
import entity.DeviceBean
import entity.RequestBean

import kotlinx.android.synthetic.main.av_activity_watch.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import sdk.P2PSdk

@Route(path = "/av/WatchActivity")
class WatchActivity : BaseMvpActivity<WatchPresenter>(), View.OnClickListener, WatchView {

    /**
     * Read lazily from the launching intent; also used to look up the login bean when sending chat
     * and passed to presenter.initStatus.
     */
    private val mKey by lazy { intent.getStringExtra("key") }
    private val mSelectPath by lazy { intent.getStringExtra("selectPath") }
    private val isAssign: Boolean by lazy { intent.getBooleanExtra("isAssign", false) }
    private var mTextAdapter: TextInfoAdapter? = null
    /**
     * Stays 2 unless initView finds an empty "activity" extra (becomes 1) or "appoint1" (becomes
     * 3).
     */
    private var mType = 2
    /**
     * One entry per device uuid; memberAdd refuses duplicates by scanning this list.
     */
    private val mMessages = ArrayList<SocketData>() //所有在线设备信息
    /**
     * Item views in the same order they were added to listView; onRemove and renderLeave remove
     * from both this list and listView.
     */
    private val mLayouts = ArrayList<BroadcastItemLinearLayout>() //所有在显示屏幕的设备信息
    private val mInfoPushes = ArrayList<TextInfoPush>()

    override fun getLayoutId(): Int = R.layout.av_activity_watch

    override fun createPresenter(): WatchPresenter = WatchPresenter(this)

    /**
     * 邀请监看
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: JoinBroadEvent) {
        // Only adds a member when the third "@"-separated field of obj is "0", e.g. "a@b@0"; the
        // split has no length check, so obj must contain at least two "@".
        if (event.obj!!.split("@")[2] == "0") {
            memberAdd(
                event.peer!!,
                event.broadMsg,
                event.bean?.name ?: "",
                isPerson = false,
                flag = event.bean?.flag
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(device: DeviceOnlineChange) {
        // Sends a stop request for the device uuid prefixed with "Prvw" whenever an online-state
        // change arrives, whatever the change is.
        presenter.sendStop("Prvw" + device.uuid)
    }

    override fun handleBradInvite(requestBean: RequestBean) {
        val peer = requestBean.peer
        val liveStr = requestBean.liveStr
        // Uses the part of the third liveStr entry before its first colon, e.g. "x:y" gives "x",
        // appended to the fixed message prefix.
        P2PSdk.getInstance().sendMsg(peer, "0201@1@10@" + liveStr[2].split(":")[0])
    }

    override fun initData() {
        super.initData()

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        val decoration = CommItemDecoration.createVertical(applicationContext, 0, 6)
        recyclerView.addItemDecoration(decoration)
        mTextAdapter = TextInfoAdapter(R.layout.av_item_push_recyclerview, mInfoPushes)
        recyclerView.adapter = mTextAdapter
        // In the appointment path the content stays hidden behind a waiting dialog until
        // assignCompelete reveals it.
        if (isAssign) {
            getWaitingDialog().show()
        } else { //显示内容
            llContent.visibility = View.VISIBLE
            mDrawerLayout.setBackgroundColor(Color.BLACK)
        }

        // Values other than 1 to 4 leave the audio controls at their layout defaults, because
        // setTypeView has no branch for them.
        status = intent.getIntExtra("type", 1)
        setTypeView(status)
    }

    override fun initEvent() {
        iv_meeting_member.setOnClickListener(PreventShakeListener(this))
        iv_close.setOnClickListener(PreventShakeListener(this))
        iv_voice.setOnClickListener(PreventShakeListener(this))
        iv_videoRecording.setOnClickListener(PreventShakeListener(this))
        iv_chat.setOnClickListener(PreventShakeListener(this))
        btn_send.setOnClickListener(PreventShakeListener(this))
        iv_connect_audio.setOnClickListener(PreventShakeListener(this))
        iv_invite.setOnClickListener(PreventShakeListener(this))

        // Each item's widget audio is switched on while the drawer is open and off again when it
        // closes.
        mDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {
                for (it in mLayouts) it.setWidgetAudio(true)
            }

            override fun onDrawerClosed(drawerView: View) {
                for (it in mLayouts) it.setWidgetAudio(false)
            }
        })
    }

    override fun initView() {
        super.initView()
        val activity = intent.getStringExtra("activity")
        // Receives status from the "type" extra read in initData, together with the raw activity
        // extra.
        presenter.initStatus(activity, mKey, status)
        if (TextUtils.isEmpty(activity))
            mType = 1
        else if ("appoint1" == activity)
            mType = 3
        iv_invite.visibility = if (mType == 3) View.VISIBLE else View.GONE
        iv_meeting_member.visibility = if (mType == 3) View.VISIBLE else View.GONE

        val requestBean = intent.getParcelableExtra<RequestBean>("requestBean")
        if (isAssign) { //预约监看
            // The cast requires the "bean" extra to be a DeviceBean.InfoBean whenever isAssign is
            // true.
            presenter.appoint(application, intent.getSerializableExtra("bean") as DeviceBean.InfoBean)
        } else { // 非预约监看
            presenter.initP2P(applicationContext, intent.getParcelableExtra("msg"), requestBean)
        }
    }

    override fun beforeFinish() {
        presenter.beforeFinish()

        // Detaches the presenter's main surface first, then each remaining item is asked to show
        // its window before the activity finishes.
        frameLayout.removeView(presenter.mWnd)
        for (layout in mLayouts) layout.showWindow()
        finish()
    }

    /**
     * 视频在线设备处理
     */
    override fun memberAdd(sRender: String, broadMsg: BroadMsg?, name: String, check: Boolean, isPerson: Boolean, flag: String?) {
        //排除存在的设备
        for (data in mMessages) if (data.p?.uuid == sRender.substring(5)) return
        //添加数据
        val p = SocketP(uuid = sRender.substring(5), deviceName = name)
        val data = SocketData(null, p)
        mMessages.add(data)
        //显示推送信息
        val push = TextInfoPush()
        push.uuid = sRender.substring(5)
        push.content = name + "加入广播"
        addMsg(push)
        //创建布局
        val layout = BroadcastItemLinearLayout(this)
        //设置广播类型
        if (broadMsg != null) layout.mBroadMsg = broadMsg
        // broadMsg is set before the data so the item already knows its broadcast type when it
        // receives the device.
        layout.setTheData(data)

        // When status is 2, no voice button is shown per item, matching setTypeView hiding the
        // main voice controls.
        if (status == 2) layout.hideVoiceButton()
        // Each item is 135dp tall with a 30-pixel bottom margin.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dip2px(applicationContext, 135f))
        params.bottomMargin = 30
        listView.addView(layout, params)
        mLayouts.add(layout)
        layout.mRequestListener = object : BroadcastItemLinearLayout.BroadcastItemListener {
            override fun showSelect(items: ArrayList<String>, title: String, listener: (position: Int) -> Unit) {
                val diaolog = DialogFactory.create(2, this@WatchActivity)
                diaolog.setItems(items.toTypedArray())
                        .setTitle(title)
                        .setListener(SingleChoiceListener { position -> listener(position) })
                        .show()
            }

            // The closure captures this call's data and layout, so removal affects only this
            // device's entry even after others are added.
            override fun onRemove(p: String?, c: String?) {
                presenter.removeDevice(p ?: "")
                listView.removeView(layout)
                mMessages.remove(data)
                mLayouts.remove(layout)
            }

        }

    }

    override fun renderLeave(sPeer: String) {
        synchronized(this){
            // First pass drops the device's message entry and logs a stop notice; second pass
            // removes its item view.
            if (mMessages.size != 0) {
                var delete: SocketData? = null
                for (data in mMessages) {
                    if (data.p?.uuid == sPeer.substring(5)) {
                        delete = data
                        break
                    }
                }
                if (delete != null) {
                    val push = TextInfoPush()
                    push.content = delete.p?.deviceName + getString(R.string.av_stop_watch_broad)
                    addMsg(push)
                    mMessages.remove(delete)
                }
            }
            //删除布局上的设备
            for (i in 0 until mLayouts.size) {
                val layout = mLayouts[i]
                if ("_DEV_" + layout.data?.p?.uuid == sPeer) {
                    // The item shows its window before its view is removed, as in beforeFinish.
                    layout.showWindow()
                    mLayouts.remove(layout)
                    listView.removeView(layout)
                    // Returns immediately after removing, so the loop never continues over the
                    // shortened list.
                    return
                }
            }
        }
    }

    override fun addMsg(textInfoPush: TextInfoPush) {
        // Requires initData to have created the adapter; otherwise the call throws. Each message
        // redraws the whole list and scrolls to the newest entry.
        mInfoPushes.add(textInfoPush)
        mTextAdapter?.notifyDataSetChanged() ?: throw NullPointerException()
        recyclerView.smoothScrollToPosition(mInfoPushes.size - 1)
    }

    override fun addWndView(view: SurfaceView?) {
        frameLayout.addView(view)//监看视频的控件
        view?.visibility = View.VISIBLE
        // Raises the audio panel and voice icon above the newly added surface so they stay
        // visible.
        rl_audio.bringToFront()
        iv_voice.bringToFront()
    }

    override fun removeWnd(mWnd: SurfaceView) {
        frameLayout.removeView(mWnd)
    }

    private var status: Int = 1

    override fun setTypeView(type: Int) {
        // 2 hides both controls, 1 and 4 show only the voice icon, and 3 shows only the audio
        // panel.
        when (type) {
            2 -> {
                rl_audio.visibility = View.GONE
                iv_voice.visibility = View.GONE
            }
            1, 4 -> {
                rl_audio.visibility = View.GONE
                iv_voice.visibility = View.VISIBLE
            }
            3 -> {
                rl_audio.visibility = View.VISIBLE
                iv_voice.visibility = View.GONE
            }
        }
    }

    override fun ivVoiceChange(type: Int) {
        when (type) {
            0 -> {//可以申请通话
                iv_voice.setImageResource(com.ixmevex.av.R.drawable.av_voice_main)
            }
            1 -> {//正在通话
                iv_voice.setImageResource(com.ixmevex.av.R.drawable.av_voice_on)
            }
        }
    }

    override fun ivConnectSetImage(type: Int) {
        when (type) {
            0 -> {//可以申请通话
                iv_connect_audio.setImageResource(R.drawable.av_connect_audio_apply)
            }
            1 -> {//可以挂断
                iv_connect_audio.setImageResource(R.drawable.av_connect_audio_hang_up)
            }
            2 -> {//禁用
                iv_connect_audio.setImageResource(R.drawable.av_connect_audio)
            }
        }
    }

    override fun ivVideoRecordingChange(type: Int) {
        when (type) {
            0 -> {//可以申请录像
                iv_videoRecording.setImageResource(R.drawable.av_video_white)
            }
            1 -> {//可以停止录像
                iv_videoRecording.setImageResource(R.drawable.av_video_on)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_send -> {
                // Trims whitespace and control characters; an empty result sends nothing but still
                // hides the keyboard and the input bar.
                val content = et_sendmessage.text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(content)) { //保存发送消息
                    val info = RouteUtils.getLoginBean(mKey)
                    // The network message is content + "@@@" + username + device suffix, e.g.
                    // "hi@@@" followed by the username and suffix, while the local log keeps the
                    // content and name separately.
                    presenter.notifySend(content + "@@@" + info?.info?.username + getString(R.string.av_mobie_device))
                    et_sendmessage.setText("")
                    //保存显示消息
                    val push = TextInfoPush()
                    push.content = content
                    push.name = info?.info?.username + getString(R.string.av_mobie_device)
                    addMsg(push)
                }
                AppUtils.hideSoftInput(this@WatchActivity)
                rl_bottom.visibility = View.GONE
            }
            R.id.iv_meeting_member -> {//打开机主端在线列表
                mDrawerLayout.openDrawer(Gravity.START)
            }
            R.id.iv_invite -> {//去邀请页面
                skipToInvitePage()
            }
            R.id.iv_connect_audio -> {//可以呼叫
                presenter.switchStatus()
            }
            R.id.iv_chat -> {//聊天信息
                rl_bottom.visibility = View.VISIBLE
                AppUtils.showSoftInput(et_sendmessage, this@WatchActivity)
            }
            R.id.iv_videoRecording -> {//申请录屏
                presenter.videoRecording(applicationContext)
            }
            R.id.iv_voice -> {
                presenter.ivConnectAudio()
            }
            R.id.iv_close -> {
                exitWatch()
            }

        }
    }
    /**
     * 去邀请页面
     */
    private fun skipToInvitePage() {
        // Request code 99 makes onActivityResult treat the returned list as devices to invite;
        // status is passed along as the broadcast type.
        ARouter.getInstance()
                .build(mSelectPath)
                .withInt("type", 1)
                .withInt("broadType", status)
                .navigation(this, 99)
    }

    /**
     * 停止所有接收信息
     */
    private fun exitWatch() {
        var noticeC: String? = null
        // Only mType 3 together with isAssign gets a different prompt; every other case asks the
        // same stop-watching question.
        when (mType) {
        //1.普通监控 2.主频监控 3.预约监看2
            1 -> {
                noticeC = getString(R.string.av_sure_stop_watch)
            }
            2 -> {
                noticeC = getString(R.string.av_sure_stop_watch)
            }
            3 -> {
                if (isAssign) {
                    noticeC = getString(R.string.av_you_are_the_order_stop_broad)
                } else noticeC = getString(R.string.av_sure_stop_watch)
            }
        }

        DialogUtils.showNormalDialog(this, getString(R.string.base_hint), noticeC,
                { dialog, which ->
                    dialog.dismiss()
                    // Teardown runs only after the user confirms; the negative button just
                    // dismisses.
                    beforeFinish()
                }, { dialog, _ -> dialog.dismiss() })
    }

    /**
     * 监看搜索
     */
    override fun onActivityResult(requestCode: Int , resultCode: Int , data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == 99) {
                val bean = data.getParcelableArrayListExtra<MonitorDevice>("bean")
                // A missing or empty list sends no request.
                if (bean == null || bean.isEmpty()) return
                val monitorDevices = ArrayList<MonitorDevice>()
                // Keeps only devices not already shown; e.g. returned [A, B] with A on screen
                // sends [B]. return@forEach ends only the current inner lambda call, so the scan
                // goes on but has stays true.
                bean.forEach { device ->
                    var has = false
                    mLayouts.forEach {
                        if (it.mConfig.uuid == device.uuid){
                            has = true
                            return@forEach
                        }
                    }
                    if (!has) monitorDevices.add(device)
                }
                presenter.sendRequest(monitorDevices)
            }
        }
    }

    override fun assignCompelete(code: Int) {
        getWaitingDialog().dismiss()
        // Code 0 means the appointment failed and the screen closes after a toast; any other code
        // reveals the content and sends the pre-selected "invite_list", if present.
        if (code == 0) {
          runOnUiThread {
              AppUtils.showToast(applicationContext,getString(R.string.av_assign_open_failed))
              finish()
          }
        } else {//显示
            runOnUiThread{
                llContent.visibility = View.VISIBLE
                mDrawerLayout.setBackgroundColor(Color.BLACK)
                val sendRequest = intent.getParcelableArrayListExtra<MonitorDevice>("invite_list")
                if (sendRequest != null) presenter.sendRequest(sendRequest)
            }
        }
    }
}
