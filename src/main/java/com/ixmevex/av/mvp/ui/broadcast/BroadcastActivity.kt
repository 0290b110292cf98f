/*
 * Runs one live broadcast session screen. Launch extras choose the broadcast type and supply the
 * invite message, login key, peer and devices to invite, and the presenter creates the broadcast
 * once camera and microphone permissions are granted. Each joining member becomes a SocketData in
 * messages and a BroadcastItemLinearLayout in layouts and listView, and every removal path drops
 * it from all three. Chat lines and join/leave notices pass through addMsg into the text list.
 * Both the back key and the header back button go through a confirm dialog that stops members and
 * the meeting before finishing.
 */
package com.ixmevex.av.mvp.ui.broadcast

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.av.R
import com.ixmevex.av.adapter.TextInfoAdapter
import com.ixmevex.av.bean.TextInfoPush
import com.ixmevex.av.mvp.presenter.BroadcastPresenter as BroadcastActivityPresenter
import com.ixmevex.av.mvp.callback.BroadcastActivityView
import com.ixmevex.av.widget.BroadcastItemLinearLayout
import com.ixmevex.basemodule.common.DialogFactory
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import com.ixmevex.basemodule.bean.BroadcastInviteMsg
import com.ixmevex.basemodule.bean.JoinBroadEvent
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.bean.SocketData
import com.ixmevex.basemodule.bean.SocketP
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.luck.picture.lib.decoration.RecycleViewDivider
import com.tbruyelle.rxpermissions2.RxPermissions
import entity.BroadMsg
import entity.RequestBean
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.av_activity_broadcast.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sdk.P2PSdk
import sdk.P2PUtils

@Route(path = "/av/BroadcastActivity")
class BroadcastActivity : BaseMvpActivity<BroadcastActivityPresenter>(), BroadcastActivityView, View.OnClickListener {

    /**
     * Read lazily from the "key" extra on first use; it is the lookup key for the login bean
     * below.
     */
    private val mKey by lazy {
        intent.getStringExtra("key")
    }

    private val mUserInfo by lazy {
        RouteUtils.getLoginBean(mKey)
    }

    private val mTextAdapter by lazy {
        TextInfoAdapter()
    }

    /**
     * Own render id in the same "_DEV_" + uuid form that renderLeave matches on; if the user info
     * or uuid is null, Kotlin string concatenation yields "_DEV_null".
     */
    private val msSuser: String by lazy {
        "_DEV_" + mUserInfo?.info?.uuid
    }

    /**
     * Falls back to an empty list when the launch intent carries no "inviteList" extra, so
     * createBroad never receives null.
     */
    private val mInviteList: ArrayList<MonitorDevice> by lazy {
        intent.getParcelableArrayListExtra("inviteList") ?: arrayListOf<MonitorDevice>()
    }

    /**
     * Broadcast type: 1 and 2 show the camera surface (titles av_avbroadcast and
     * av_video_broadcast), 3 is audio only; an invite message's type overrides the intent value.
     */
    private var type = 0
    private var inviteMsg: BroadcastInviteMsg? = null

    private var surfaceView: SurfaceView? = null
    /**
     * Kept in step with layouts: addMember appends to both, and renderLeave and onRemove remove
     * from both.
     */
    private val messages = ArrayList<SocketData>()
    private val layouts = ArrayList<BroadcastItemLinearLayout>()

    /**
     * The event's obj must have at least three "@"-separated fields. A third field of "0" is a
     * member join; "8", "9" or "10" with a first field of "0201" asks the presenter to join. For
     * example, "0201@1@10@abc" gives list[0]="0201" and list[2]="10", so joinBroadcast runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: JoinBroadEvent) {
        val list = event.obj!!.split("@")
        if (list[2] == "0") {
            memberAdd(event.peer!!, event.broadMsg, event.bean?.name
                    ?: "", isPerson = false, flag = event.bean?.flag)
        } else if (list[2] == "8" || list[2] == "9" || list[2] == "10") {
            if (list[0] == "0201") {
                presenter.joinBroadcast(mUserInfo, event)
            }
        }
    }

    /**
     * Replies with the part of liveStr[2] before its first colon. For example, "abc:123" sends
     * "0201@1@10@abc".
     */
    override fun handleBradInvite(requestBean: RequestBean) {
        P2PSdk.getInstance().sendMsg(requestBean.peer, "0201@1@10@"
                + requestBean.liveStr[2].split(":")[0])
    }

    override fun initData() {
        super.initData()
        type = intent.getIntExtra("type", 1)
        inviteMsg = intent.getParcelableExtra("msg")
        inviteMsg?.let {
            type = it.type
        }
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        when (type) {
            1, 2 -> {
                tvTitle.text = if (type == 1) getString(R.string.av_avbroadcast) else getString(R.string.av_video_broadcast)
                // The SDK owns one shared surface, so it is first detached from any previous
                // parent; Android throws if a view that already has a parent is added again.
                surfaceView = P2PSdk.getInstance().mSurfaceView
                (surfaceView?.parent as? ViewGroup)?.removeView(surfaceView)
                surfaceView?.apply {
                    val videoHeight = ViewHelper.dip2px(applicationContext, 248f)
                    // Portrait 3:4 box: at density 2, 248dp is 496 px high and 496 / 1.3333334
                    // gives 372 px wide.
                    val videoWidth = (videoHeight / (1.3333334f)).toInt()
                    val params = FrameLayout.LayoutParams(videoWidth, videoHeight, Gravity.CENTER)
                    mFrameLayout.addView(this, params)
                }
                P2PUtils.setPGVideo(2, "90")
                iv_voice.visibility = View.GONE
                iv_switch_camera.visibility = View.VISIBLE
                iv_switch_camera.bringToFront()
            }
            3 -> {
                tvTitle.text = getString(R.string.av_audio_broadcast)
                surfaceView?.visibility = View.GONE
                iv_voice.visibility = View.VISIBLE
                iv_switch_camera.visibility = View.GONE
            }
        }
        iv_videoRecording.bringToFront()

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        val dividerHeight: Int = 6
        val dividerColor: Int = Color.parseColor("#F0F0F0");
        val divider = RecycleViewDivider(this, LinearLayoutManager.VERTICAL, dividerHeight, dividerColor)
        recyclerView.addItemDecoration(divider)
        recyclerView.adapter = mTextAdapter
        // Only the types with audio (1 and 3) get the volume button; the seek bar starts at full
        // volume.
        if (type == 1 || type == 3) {
            ivVoice.visibility = View.VISIBLE
            ivVoice.bringToFront()
            mSeekBar.bringToFront()
            mSeekBar.progress = 100
        } else {
            ivVoice.visibility = View.GONE
        }
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        super.initView()
        // RxPermissions emits true only when both permissions are granted; if either is refused,
        // no broadcast is created and the screen stays idle.
        RxPermissions(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(aBoolean: Boolean) {
                        if (aBoolean) {
                            val peer = intent.getStringExtra("peer")
                            presenter.createBroad(applicationContext, mKey, mUserInfo, mInviteList, type, inviteMsg, peer)
                            // A peer is passed only when the screen is opened for a specific
                            // device; that device is also told the broadcast opened.
                            if (!TextUtils.isEmpty(peer)) {
                                presenter.sendOpenBroadcastMessage(peer)
                            }
                        }

                    }
                })
    }

    /**
     * The back key is consumed on both down and up so the activity never closes directly. The
     * dialog opens only on the first down event, so a held key does not stack dialogs.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                exitPush()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun initEvent() {
        super.initEvent()
        // Every clickable control is wrapped in PreventShakeListener with this activity as its
        // target, and onClick dispatches on the view id.
        findViewById<ImageView>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
        btn_send.setOnClickListener(PreventShakeListener(this))
        iv_videoRecording.setOnClickListener(PreventShakeListener(this))
        ivVoice.setOnClickListener(PreventShakeListener(this))
        btn_add.setOnClickListener(PreventShakeListener(this))
        iv_switch_camera.setOnClickListener(PreventShakeListener(this))
        btn_member.setOnClickListener(PreventShakeListener(this))
        // Opening the member drawer turns each member layout's widget audio on, and closing it
        // turns that audio off again.
        mDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(p0: View) {
                for (layout in layouts) {
                    layout.setWidgetAudio(true)
                }
            }

            override fun onDrawerClosed(p0: View) {
                for (layout in layouts) {
                    layout.setWidgetAudio(false)
                }
            }

            override fun onDrawerStateChanged(p0: Int) {}

            override fun onDrawerSlide(p0: View, p1: Float) {}

        })
    }

    override fun createPresenter(): BroadcastActivityPresenter {
        return BroadcastActivityPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.av_activity_broadcast
    }

    /**
     * Refreshes the whole list, then scrolls to the item just appended; the index is never
     * negative because the list is non-empty after the add.
     */
    fun addMsg(msg: TextInfoPush) {
        mTextAdapter.data.add(msg)
        mTextAdapter.notifyDataSetChanged()
        recyclerView.smoothScrollToPosition(mTextAdapter.data.size - 1)
    }

    /**
     *  录制状态图标更改
     */
    override fun ivVideoRecordingChange(isRecord: Int) {
        when (isRecord) {
            0 -> iv_videoRecording.setImageResource(R.drawable.av_video_white)
            1 -> iv_videoRecording.setImageResource(R.drawable.av_video_on)
        }
    }

    /**
     * Matches the render id against "_DEV_" + uuid. Each loop removes at most the first match and
     * breaks at once, because modifying an ArrayList inside its for-each loop would throw
     * ConcurrentModificationException on the next step. The layout's showWindow runs before it is
     * detached from listView.
     */
    override fun renderLeave(sRender: String) {
        synchronized(this) {
            for (msg in messages) {
                if ("_DEV_" + msg.p?.uuid == sRender) {
                    val push = TextInfoPush()
                    push.content = msg.p?.deviceName + getString(R.string.av_stop_to_the_radio)
                    addMsg(push)
                    messages.remove(msg)
                    break
                }
            }
            for (layout in layouts) {
                if ("_DEV_" + layout.data?.p?.uuid == sRender) {
                    layout.showWindow()
                    layouts.remove(layout)
                    listView.removeView(layout)
                    break
                }
            }
        }
    }

    /**
     * substring(5) strips the five-character "_DEV_" prefix, so sRender must be at least five
     * characters long. A known uuid is skipped when check is set, when no audio info comes with
     * it, or when its name already carries the same Number:Channel suffix. For example, name "Cam"
     * with Number 1 and Channel 2 becomes "Cam:1:2", so the same device can join again on another
     * channel.
     */
    override fun memberAdd(sRender: String, broadMsg: BroadMsg?, name: String, check: Boolean, isPerson: Boolean, flag: String?) {
        var title = name
        //判断是否已存在
        val exist = messages.firstOrNull { it.p?.uuid == sRender.substring(5) }
        if (check && exist != null) return
        if (exist != null) {
            if (broadMsg?.audio == null) return
            if (exist.p?.deviceName == name + ":" + broadMsg.audio!!.Number + ":" + broadMsg.audio!!.Channel) return
        }
        if (broadMsg?.audio != null) {
            title = title + ":" + broadMsg.audio!!.Number + ":" + broadMsg.audio!!.Channel
        }
        val push = TextInfoPush()
        push.uuid = sRender.substring(5)
        push.content = title + getString(R.string.av_join_broadcast)
        addMsg(push)
        addMember(SocketData(null, SocketP(deviceName = title, uuid = sRender.substring(5), isPerson = isPerson, flag = flag)), broadMsg)
    }

    /**
     * Builds the member row, records it in messages and layouts and adds it to listView with a 30
     * px bottom gap. Video-only broadcasts (type 2) hide the row's voice button.
     */
    private fun addMember(data: SocketData, msg: BroadMsg?) {
        val layout = BroadcastItemLinearLayout(this)
        msg?.apply {
            layout.mBroadMsg = msg
        }
        layout.setTheData(data)
        messages.add(data)
        if (type == 2) {
            layout.hideVoiceButton()
        }
        var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.bottomMargin = 30
        listView.addView(layout, params)
        layouts.add(layout)
        layout.mRequestListener = object : BroadcastItemLinearLayout.BroadcastItemListener {
            override fun onRemove(sMc: String?, peer: String?) {
                // A missing member id is sent as an empty string rather than skipped. The member's
                // entry is dropped from the message list as well.
                presenter.sendStopMessage(sMc ?: "")//移除指定成员
                messages.remove(data)
                listView.removeView(layout)
                layouts.remove(layout)
            }

            // Shows a single-choice dialog built from the given list and title; the chosen index
            // goes back to the row through function.
            override fun showSelect(list: ArrayList<String>, title: String, function: (Int) -> Unit) {
                DialogFactory.create(2, this@BroadcastActivity)
                        .setItems(list.toTypedArray())
                        .setTitle(title)
                        .setListener(object : SingleChoiceListener { override fun onSelected(selectedIndex: Int) = function(selectedIndex) })
                        .show()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> exitPush()
            // trim drops every character up to and including the space, which covers control
            // characters. Blank input sends nothing, but the keyboard is still hidden. A sent line
            // is echoed locally under the user's own username.
            R.id.btn_send -> {
                val body = et_sendmessage!!.text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(body)) {
                    presenter.sendMsg(mUserInfo, body)
                    val push = TextInfoPush()
                    push.content = body
                    push.name = mUserInfo?.info?.username
                    addMsg(push)
                    et_sendmessage.setText("")
                }
                AppUtils.hideSoftInput(this)
            }
            R.id.iv_videoRecording -> presenter.videoRecording(applicationContext)
            R.id.ivVoice -> {
                // Toggles volume slider visibility only; the volume level itself is not changed
                // here.
                if (mSeekBar.visibility == View.GONE) mSeekBar.visibility = View.VISIBLE else mSeekBar.visibility = View.GONE
            }
            R.id.btn_member -> mDrawerLayout.openDrawer(GravityCompat.START)
            R.id.iv_switch_camera -> presenter.switchCamera(msSuser, messages)
            // Opens device selection with request code 98; the devices picked there come back in
            // onActivityResult and are invited.
            R.id.btn_add -> ARouter.getInstance().build("/fire/FireBroadSelectActivity")
                    .withInt("type", 1)
                    .withInt("broadType", type)
                    .navigation(this, 98)
        }
    }

    /**
     * Cancel only dismisses the dialog. Confirm restores each member window, detaches the shared
     * surface so it can be reattached next session, tells the presenter to stop every member
     * layout and end the meeting, then finishes.
     */
    private fun exitPush() {
        DialogUtils.showNormalDialog(this, getString(R.string.base_hint), getString(R.string.av_sure_stop_broadcast), DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
            for (layout in layouts) {
                layout.showWindow()
            }
            if (surfaceView != null) {
                mFrameLayout.removeView(surfaceView)
            }
            presenter.sendStop(layouts)
            presenter.stopMeeting()
            finish()
        }, DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any returned intent with a non-empty "bean" device list is sent as invitations; a
            // missing or empty list is ignored.
            98 -> if (data != null) {
                val bean = data.getParcelableArrayListExtra<MonitorDevice>("bean")
                if (bean != null && bean.isNotEmpty()) {
                    presenter.sendInviteList(mUserInfo, bean)
                }
            }
            else -> {
            }
        }

    }
}
