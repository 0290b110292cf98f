/*
 * Base screen for the app's activities: it sets the layout, registers with EventBus in onCreate
 * and then runs initData, initView and initEvent, and it undoes that setup in onDestroy. Incoming
 * events (PgMessage, OverallMessage, SocketP, ImageScreenShot) are acted on while isFront is true,
 * which holds from onResume to onPause. Each event becomes an accept/refuse dialog, a banner at
 * the top of the window, a floating camera preview through EasyFloat, or an in-page player (a
 * SlideFrameLayout holding a CommonWidget) that can be switched to landscape full screen. Answers
 * go back through RequestBean.handler: 0 accepts, 1 refuses and 5 reports a repeated invite.
 * AppUtils.pgMessage carries one message to the next screen to resume, which consumes it in
 * onResume.
 */
package com.ixmevex.basemodule.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.BroadcastInviteMsg
import com.ixmevex.basemodule.bean.DetecDevice
import com.ixmevex.basemodule.bean.ImageScreenShot
import com.ixmevex.basemodule.bean.MixSetting
import com.ixmevex.basemodule.bean.NoticeBean
import com.ixmevex.basemodule.bean.OverallMessage
import com.ixmevex.basemodule.bean.PgMessage
import com.ixmevex.basemodule.bean.SocketP
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.http.SocketUtil
import com.ixmevex.basemodule.mvp.ui.common.ImageViewPreviewActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.PreferenceUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.widget.AlarmDialog
import com.ixmevex.basemodule.widget.BaseCommonWidget
import com.ixmevex.basemodule.widget.CommonWidget
import com.ixmevex.basemodule.widget.FullScreenFrameLayout
import com.ixmevex.basemodule.widget.MyAlertDialog
import com.ixmevex.basemodule.widget.SenseDataDialog
import com.ixmevex.basemodule.widget.SlideFrameLayout
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.lzf.easyfloat.interfaces.OnInvokeView
import com.lzf.easyfloat.permission.PermissionUtils
import com.orhanobut.logger.Logger
import com.sunchen.netbus.NetStatusBus
import com.tbruyelle.rxpermissions2.RxPermissions
import com.draleno.xiaoqianxindialog.base.BaseDialog
import entity.Request
import entity.RequestBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sdk.P2PSdk
import sdk.P2PUtils
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * BaseActivity 基类，实现全局的逻辑，如消息弹窗、悬浮窗预览、Loading框等
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Draggable container that addPlayFrameLayout adds to the content view; each call removes the
     * old one and creates a new one.
     */
    private var slideFrameLayout: SlideFrameLayout? = null
    /**
     * Player shown inside slideFrameLayout; the previous instance is released before a new one
     * replaces it.
     */
    private var commonWidget: CommonWidget? = null
    /**
     * Created on the first full-screen request and reused afterwards; while the screen is
     * landscape it holds the player view taken from a CommonWidget.
     */
    protected var fullScreenFrameLayout: FullScreenFrameLayout? = null

    /**
     * Every event handler checks this flag, so a screen that is paused but still registered with
     * EventBus ignores events.
     */
    protected var isFront = false

    /**
     * When true, back in landscape uses the normal back behaviour instead of leaving full screen;
     * it is never set in this class.
     */
    protected var activityShow = false

    /**
     * Set on a landscape back press to the android.R.id.content view that holds the full-screen
     * layout.
     */
    private var contentLayout: ViewGroup? = null
    /**
     * Widget whose player view was moved into full screen; backToPortarait gives the view back to
     * it.
     */
    private var oldWidget: CommonWidget? = null
    /**
     * Banner view, inflated on the first OverallMessage and reused for later ones.
     */
    private var msgView: View? = null
    /**
     * Set true when a call opens the preview (PgMessage type 1) and false when it is cancelled
     * (type 4).
     */
    protected var otherPrvw = false
    /**
     * When true, closePrvw and the float's dismiss callback leave the SDK surface inside its
     * parent.
     */
    protected var prvwUser = false
    /**
     * Records which EasyFloat mode showAppFloat used, so closePrvw dismisses with the matching
     * call.
     */
    private var currentActivityOnly = false

    /**
     * Lazy, so getString runs on first use rather than during construction, when resources are not
     * yet available; open so a subclass can supply another dialog.
     */
    open val progressDialog by lazy { DialogUtils.initDialog(getString(R.string.base_requesting), this) }
    /**
     * The JvmName keeps this getter from clashing with getLoadingDialog below on the JVM.
     */
    protected val loadingDialog @JvmName("loadingDialogProperty") get() = progressDialog
    /** The same dialog, under the getter name some screens call. */
    fun getLoadingDialog() = progressDialog
    /**
     * Holds the alarm dialog; showAlarmDialog dismisses the previous one before showing a new one,
     * so at most one stays open.
     */
    private var warnDialog: BaseDialog? = null
    /**
     * Used to add and remove the banner window.
     */
    protected val mWindowManager by lazy { getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    /**
     * Resolved on first use; played when a banner appears and stopped by hideMessageView.
     */
    private val notificationRingtone by lazy {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        RingtoneManager.getRingtone(applicationContext, uri)
    }

    /**
     * Holds the banner timers; disposed in onDestroy so a pending timer cannot fire afterwards.
     */
    protected val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * Another name for the same CompositeDisposable instance.
     */
    protected val compositeDisposable2 get() = compositeDisposable

    /**
     * The layout is set before the init hooks so they can find views. EventBus throws if a
     * subscriber registers twice, so subclasses must not register again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())

        EventBus.getDefault().register(this)

        initData()
        initView()
        initEvent()
    }

    /**
     * 获取页面布局文件Id
     */
    abstract fun getLayoutId(): Int

    /**
     * 数据初始化
     */
    protected open fun initData() {

    }

    /**
     * 初始化View
     */
    protected open fun initView() {

    }

    /**
     * 初始化事件
     */
    protected open fun initEvent() {

    }

    /**
     * Unregisters first so no event arrives during teardown; the banner is removed because a view
     * left in the window manager after the activity is destroyed leaks its window.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        compositeDisposable.dispose()
        hideMessageView()
        super.onDestroy()
    }

    /**
     * isFront is set before the stored message is handled because handlePgMessage checks it. The
     * message is cleared before dispatch so it runs once; for example, a type 2 message stored
     * before opening DoubleChatActivity is picked up here by that screen.
     */
    override fun onResume() {
        super.onResume()
        isFront = true
        val pgMessgae = AppUtils.pgMessage
        AppUtils.pgMessage = null

        pgMessgae?.let {
            onMessageEvent(it)
        }
    }

    /**
     * From here on, events reaching this screen are dropped until the next onResume.
     */
    override fun onPause() {
        super.onPause()
        isFront = false


    }

    /**
     * Portrait shows the system bars again; landscape combines the flags for sticky immersive full
     * screen so the video fills the display. Any other orientation value leaves the flags
     * unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val decorView = window.decorView
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            var uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            decorView.systemUiVisibility = uiOptions
        }
    }

    /**
     * In landscape with activityShow false, back leaves full screen through backToPortarait
     * instead of closing the screen.
     */
    override fun onBackPressed() {
        if (Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation) {
            if (activityShow) {
                super.onBackPressed()
            } else {
                contentLayout = window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
                backToPortarait(contentLayout)
            }
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Subclasses may override this; the base version passes the message and its bean to
     * handlePgMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(msg: PgMessage) {
        handlePgMessage(msg, msg.bean)
    }

    /**
     * Shows a task notice as a banner at the top of the window, titled "label·time", plays the
     * notification sound and hides it after 5000 ms; ignored while the screen is not in front.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("InflateParams")
    fun onMessage(msg: OverallMessage) {
        if (isFront) {
            if (msgView == null) {
                // Inflated with no parent because it is added straight to the window manager, not
                // to a view tree.
                msgView = layoutInflater.inflate(R.layout.base_window_msg, null)
            }

            val texType: String

            // A null or unknown t falls back to the work-task label.
            if (msg.p.t != null) {
                when (msg.p.t) {
                    "worktask" -> {
                        //工作任务
                        texType = getString(R.string.base_worktask)
                    }
                    "checktask" -> {
                        //验收任务
                        texType = getString(R.string.base_checktask)
                    }
                    else -> {
                        texType = getString(R.string.base_worktask)
                    }
                }
            } else {
                texType = getString(R.string.base_worktask)
            }

            msgView?.let { view ->
                val mTvTitle = msgView?.findViewById<TextView>(R.id.tvTitle)
                val s = String.format("%s·%s", texType, msg.p.time)
                mTvTitle!!.text = s
                val mTvContent = msgView?.findViewById<TextView>(R.id.tvContent)
                mTvContent!!.text = msg.p.content

                // TYPE_APPLICATION with FLAG_NOT_FOCUSABLE: the banner sits over this activity but
                // input focus stays with the screen beneath.
                val layoutParams = WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
                layoutParams.gravity = Gravity.TOP
                layoutParams.x = 0
                layoutParams.y = 0

                // The window manager rejects a view that is already attached, so a banner still on
                // screen is removed before the new text is shown.
                if (view.parent != null) {
                    mWindowManager.removeViewImmediate(view)
                }
                mWindowManager.addView(view, layoutParams)

                notificationRingtone.play()

                // Clicking hides the banner and routes by t to the task detail screen; an unknown
                // or null t only hides it. A missing id becomes 0, while a non-numeric id makes
                // parseInt throw.
                view.setOnClickListener {
                    hideMessageView()
                    var rName: String = ""
                    var type: String = ""
                    msg.p.t?.run {
                        when (this) {
                            "worktask" -> {
                                //工作任务
                                rName = "/fire/person/detail"
                                type = "myWork"
                            }
                            "checktask" -> {
                                //验收任务
                                rName = "/fire/task/TaskDetailActivity"
                                type = "acceptTask"
                            }
                            else -> {

                            }
                        }
                    }
                    if (rName.isEmpty()) return@setOnClickListener
                    ARouter.getInstance().build(rName)
                            .withInt("id", msg.p.id?.let { Integer.parseInt(it) } ?: 0)
                            .withString("type", type)
                            .navigation()
                }
            }

            // Code 1 tells delayTask to hide the banner when the timer fires.
            delayTask(1, 5000)
        }
    }

    /**
     * message.type picks the flow: 0 is a request whose bean.type picks the dialog, 1 a call, 2
     * two-way video, 4 a cancel; other values do nothing.
     */
    private fun handlePgMessage(message: PgMessage, bean: RequestBean?) {
        if (isFront) {
            when (message.type) {
                0 -> {
                    // A null bean gives a null type, which matches no branch, so the !! calls
                    // below are reached only with a bean.
                    when (bean?.type) {
                        // bean.type maps to showRequestDialog's type: 0→1 (video), 1→2 (audio),
                        // 2→0 (audio and video), 16→3 (voice chat).
                        0 -> {
                            //请求视频
                            showRequestDialog(bean!!, 1)
                        }

                        1 -> {
                            //请求音频
                            showRequestDialog(bean!!, 2)
                        }

                        2 -> {
                            //请求音视频
                            showRequestDialog(bean!!, 0)
                        }

                        16 -> {
                            //请求语音聊天
                            showRequestDialog(bean!!, 3)
                        }
                        // With the autoAccept preference on, camera and microphone are requested
                        // and the request is accepted without asking.
                        3 -> {
                            //自动接收或弹窗提示是否接收
                            if (PreferenceUtils.getPrefBoolean(applicationContext, "autoAccept", false)) {
                                requestAvPermission(bean!!)
                            } else {
                                showRequestChatDialog(bean!!.deviceName, bean)
                            }
                        }
                        // Push offers; the third element of videoStr sets the label in
                        // aletTheDialog.
                        4, 5, 6 -> {
                            //推送
                            aletTheDialog(bean!!)
                        }

                        // Broadcast and meeting invites, parsed from liveStr in handleBradInvite.
                        7, 8, 9, 10, 11, 12 -> {
                            //广播或会议邀请
                            handleBradInvite(bean!!)
                        }
                    }
                }

                1 -> {//呼叫
                    // A voice-chat call needs only the microphone and is accepted once it is
                    // granted; any other call shows the floating preview of the message's surface.
                    if (bean != null && bean.type == 16) {
                        RxPermissions(this@BaseActivity)
                                .request(Manifest.permission.RECORD_AUDIO)
                                .subscribe(Consumer<Boolean> { granted ->
                                    if (granted) {
                                        bean.handler(0, bean)
                                    }
                                })
                    } else {
                        otherPrvw = true
                        showPreview(message.surfaceView)
                    }
                }

                2 -> {//双向视频: 对讲画面(passive)在 onResume 时取走这条消息
                    // Stored before navigating so the passive chat screen receives the message in
                    // its onResume.
                    AppUtils.pgMessage = message
                    ARouter.getInstance().build("/av/DoubleChatActivity")
                            .withString("action", "passive")
                            .withString("name", bean?.deviceName)
                            .navigation()
                }

                4 -> {//取消
                    // Cleared before closing so subclasses reading otherPrvw see the call as over.
                    otherPrvw = false
                    closePrvw()
                }

            }
        }
    }

    /**
     * Socket notices dispatched on t: "p2pMsg", "alarm", "sense" and "video"; other values are
     * logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(msg: SocketP) {
        if (isFront) {
            Logger.e(msg.t ?: "")
            when (msg.t) {
                "p2pMsg" -> handleP2pMsg(msg)

                "alarm" -> showAlarmDialog(msg)

                "sense" -> {
                    // Opens the sensor data view for the device, then shows a toast with the
                    // device name.
                    showSenseData(msg.deviceName, msg.uuid)
                    var msgInfo = String.format("%s%s", msg.deviceName, getString(R.string.base_alarm_open_statistics_data))
                    AppUtils.showToast(applicationContext, msgInfo)
                }

                "video" -> {
                    var msgInfo = String.format("%s%s", msg.deviceName, getString(R.string.base_alarm_open_window))
                    AppUtils.showToast(applicationContext, msgInfo)
                    // Opens the in-page player with the uuid as its source flag (empty if null)
                    // and request type 1.
                    addPlayFrameLayout(msg.uuid ?: "", msg.deviceName ?: "", 1)
                }
            }
        }
    }

    /**
     * info is "@"-separated; the text of part 2 before ":" is the group id. For example
     * "a@b@g1:x@chan@d@e@Bob" gives id "g1", channel "chan" and name "Bob". At least seven parts
     * are needed or indexing throws.
     */
    private fun handleP2pMsg(p: SocketP) {
        val info = p.info
        if (info.isNullOrEmpty()) return
        val parts = info.split("@")
        val id = parts[2].split(":")[0]
        // Membership toggles: the first notice for an id adds it and shows the dialog, the next
        // one for the same id removes it and returns silently.
        if (SocketUtil.meetingGroup.contains(id)) {
            SocketUtil.meetingGroup.remove(id)
            return
        } else {
            SocketUtil.meetingGroup.add(id)
        }

        val cannel = parts[3]
        val engName = parts[6]
        val msg = String.format("%s%s%s", engName, getString(R.string.base_invite_to_join), "会议,是否参与")
        val style = SpannableStringBuilder(msg)
        // Colours the inviter's name, which starts the message, blue.
        style.setSpan(ForegroundColorSpan(Color.BLUE), 0, engName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        showDialog(style, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            // No RequestBean, so goToMeeting sends no answer; the whole split array becomes its
            // data.
            goToMeeting(null, parts.toTypedArray(), cannel, engName)
        }, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    /**
     * Sensor user types open the sensor activity; every other user type gets a dialog that loads
     * data for one SENSE device from the server endpoint using the login key.
     */
    open fun showSenseData(deviceName: String?, uuid: String?) {
        if (listOf(DictCodes.senseUserType(), DictCodes.senseUnitType(), DictCodes.senseManagerType()).contains(AppConfig.getUserType())) {
            ARouter.getInstance()
                    .build("/fire/SenseDataSingerActivity")
                    .withString("title", deviceName)
                    .withString("uuid", uuid)
                    .navigation()
        } else {
            val dialog = SenseDataDialog(this@BaseActivity, R.style.Dialog)
            val user = AppConfig.getLoginKey()
            val url = AppConfig.getBaseUrl() + "device/device/getSenseData"
            dialog.setMixSetting(MixSetting(arrayListOf(DetecDevice(flag = uuid, fullname = deviceName, identify = "SENSE")), 3, user, url)).show()
        }
    }

    /**
     * Opens the image preview with a shared-element transition named "share_photo" from msg.v;
     * source holds the one path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(msg: ImageScreenShot) {
        if (isFront) {
            var decorView = window.decorView
            // Resets the flags to layout-stable, clearing the landscape full-screen flags before
            // the transition starts.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            val intent = Intent(this, ImageViewPreviewActivity::class.java)
            val source = ArrayList<String>()
            source.add(msg.path)
            intent.putExtra("source", source)
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this@BaseActivity, msg.v, "share_photo").toBundle())
        }
    }

    /**
     * Builds three "label:^value" pairs, records where each caret stands in the marked string,
     * then strips the carets and colours the values using those positions.
     */
    protected fun showAlarmDialog(msg: SocketP) {
        val caretIndexes = ArrayList<Int>()
        var i = 0
        var beforeName = String.format("%s:^%s   %s:^%s   %s:^%s", getString(R.string.base_alarm_device), msg.ext?.name, getString(R.string.base_alarm_event), msg.ext?.event_name, getString(R.string.base_alarm_time), msg.ext?.time)
        // Positions are taken before removal, so each later caret sits one place further on than
        // in the final text; the -1 and -2 offsets below account for that. Example: label "D" and
        // name "N1" give "D:^N1", caret index 2, so the first span runs from 1 to 4 and covers
        // ":N1".
        for (aBeforeName in beforeName) {
            if (aBeforeName.toString() == "^") {
                caretIndexes.add(i)
            }
            i++
        }
        beforeName = beforeName.replace("^", "")


        val afterName = SpannableString(beforeName)
        afterName.setSpan(ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.base_colorPrimary)), caretIndexes[0] - 1, caretIndexes[0] + (msg.ext?.name?.length
                ?: 0), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        afterName.setSpan(ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.base_colorPrimary)), caretIndexes[1] - 1, caretIndexes[1] + (msg.ext?.event_name?.length ?: 0) - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        afterName.setSpan(ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.base_colorPrimary)), caretIndexes[2] - 2, beforeName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Dismissing first keeps a single alarm dialog on screen.
        warnDialog?.dismiss()
        warnDialog = AlarmDialog(this@BaseActivity, R.style.Dialog)
                .setClickListener(object : com.draleno.xiaoqianxindialog.listener.OnBtnClickListener {
                    override fun onClick() {
                    }
                })
                .setContent(afterName)
                .setAlarm(msg)
        warnDialog?.show()
    }

    /**
     * Accepts with code 0 once both camera and microphone are granted; a denial sends nothing.
     */
    @SuppressLint("CheckResult")
    protected fun requestAvPermission(requestBean: RequestBean) {
        RxPermissions(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(Consumer<Boolean> { granted ->
                    if (granted) {
                        requestBean.handler(0, requestBean)
                    }
                })
    }

    /**
     * Asks whether to accept a chat; accepting requests permissions, refusing sends code 1, and
     * the cancel listener lets the remote side close the dialog.
     */
    private fun showRequestChatDialog(name: String, requestBean: RequestBean) {
        //dialog提示是否接收
        val msg = String.format("%s%s%s", getString(R.string.base_reciver_lai), name, getString(R.string.base_request_chat_reciever))
        val style = SpannableStringBuilder(msg)
        // The span starts at 4 and covers name.length characters, so it colours the name when the
        // base_reciver_lai text is four characters long.
        style.setSpan(ForegroundColorSpan(Color.BLUE), 4, name.length + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val dialog = showDialog(style, DialogInterface.OnClickListener { _, _ -> requestAvPermission(requestBean) }, DialogInterface.OnClickListener { _, _ -> requestBean.handler(1, requestBean) })
        requestBean.setCancelListener(object : RequestBean.CancelListener {
            override fun onCancel() {
                dialog.dismiss()
            }
        })
    }

    /***
     * @param bean
     * @param type 0:请求音视频，1:请求视频，2:请求音频，3:请求语音聊天
     */
    protected fun showRequestDialog(bean: RequestBean, type: Int) {
        val deviceName = bean.deviceName
        val videoStr = bean.videoStr
        val audioStr = bean.audioStr
        var msg: String? = null


        if (PreferenceUtils.getPrefBoolean(applicationContext, "autoAccept", false)) {
            bean.handler(0, bean)
            return
        }

        // The "switch" checks run after autoAccept, and each accepts at once without saving a
        // notice.
        if (videoStr != null) {
            val videoCode = videoStr[2]
            if (videoCode.contains("switch")) {
                bean.handler(0, bean)
                return
            }
        }


        if (audioStr != null) {
            val audioCode = audioStr[2]
            if (audioCode.contains("switch")) {
                bean.handler(0, bean)
                return
            }
        }


        when (type) {
            3 -> msg = bean.deviceName + getString(R.string.base_request_audio_chat)
            0 -> msg = bean.deviceName + getString(R.string.base_request_av)
            1 -> msg = bean.deviceName + getString(R.string.base_request_your_video)
            2 -> msg = bean.deviceName + getString(R.string.base_request_your_audio)
        }

        val style = SpannableString(msg)
        style.setSpan(ForegroundColorSpan(Color.BLUE), 0, deviceName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        // The notice is saved before the user answers, so it is kept even if the request is
        // refused.
        addNoticeBean(0, msg ?: "")

        // Runs at once on the main thread and is posted from any other thread, so the dialog is
        // always built on the UI thread.
        runOnUiThread {
            val dialog = showDialog(style, DialogInterface.OnClickListener { _, _ ->
                val f1 = Consumer<Boolean> { granted ->
                    if (granted) {
                        bean.handler(0, bean)
                    }
                }
                // Permissions match the request type: 0 asks for microphone and camera, 1 camera,
                // 2 and 3 microphone; f1 accepts when all are granted.
                when (type) {
                    0 ->
                        RxPermissions(this@BaseActivity)
                                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                                .subscribe(f1)
                    1 ->
                        RxPermissions(this@BaseActivity)
                                .request(Manifest.permission.CAMERA)
                                .subscribe(f1)

                    2, 3 ->
                        RxPermissions(this@BaseActivity)
                                .request(Manifest.permission.RECORD_AUDIO)
                                .subscribe(f1)
                }
            }, DialogInterface.OnClickListener { _, _ -> bean.handler(1, bean) })

            bean.setCancelListener(object : RequestBean.CancelListener {
                override fun onCancel() {
                    dialog.dismiss()
                }
            })
        }
    }

    /**
     * The login bean is read from "UserInfo" for the user-info type and from the login key
     * otherwise; if it is missing, the notice is saved with a null userId.
     */
    private fun addNoticeBean(i: Int, msg: String) {
        val user = if (AppConfig.getUserType() == DictCodes.userInfoType()) {
            RouteUtils.getLoginBean("UserInfo")
        } else {
            RouteUtils.getLoginBean(AppConfig.getLoginKey())
        }

        val bean = NoticeBean()
        bean.userId = user?.info?.id
        bean.time = System.currentTimeMillis()
        bean.type = i
        bean.msg = msg
        bean.save()

    }

    /**
     * Wakes and unlocks the device first so the dialog is seen; -2 and -1 are the negative and
     * positive button ids. Every dismissal re-locks, and the dialog is returned so callers can
     * close it from a cancel listener.
     */
    protected fun showDialog(msg: CharSequence, positiveClick: DialogInterface.OnClickListener, negativeClick: DialogInterface.OnClickListener): MyAlertDialog {
        AppUtils.wakeUpAndUnlock(applicationContext)
        val dialog = MyAlertDialog(this@BaseActivity)
        dialog.setTitle(getString(R.string.base_hint))
        dialog.setMessage(msg)
        dialog.setButton(-2, getString(R.string.base_refuse), negativeClick)
        dialog.setButton(-1, getString(R.string.base_accept), positiveClick)
        dialog.setOnDismissListener { AppUtils.relockKeyguard() }
        dialog.show()
        return dialog
    }

    /**
     * Needs camera and microphone first, then the overlay permission. Without the overlay
     * permission it asks the user: "go to open" shows the app-wide float, cancel falls back to a
     * float limited to this screen.
     */
    @SuppressLint("CheckResult")
    open fun showPreview(surfaceView: SurfaceView?) {
        RxPermissions(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(Consumer<Boolean> { granted ->
                    if (granted) {
                        if (PermissionUtils.checkPermission(this@BaseActivity)) {
                            showAppFloat(surfaceView)
                        } else {
                            AlertDialog.Builder(this@BaseActivity)
                                    .setMessage(getString(R.string.base_need_float_permission))
                                    .setPositiveButton(getString(R.string.base_go_to_open), { _, _ -> showAppFloat(surfaceView) })
                                    .setNegativeButton(getString(R.string.base_cancel), { _, _ -> showAppFloat(surfaceView, true) })
                                    .show()
                        }
                    }
                })
    }

    /**
     * currentActivityOnly is set before closePrvw, so closing the old preview uses the new mode's
     * dismiss call; a new float then replaces it at the bottom end of the screen.
     */
    private fun showAppFloat(surfaceView: SurfaceView?, pPrvw: Boolean = false) {
        currentActivityOnly = pPrvw
        closePrvw()

        EasyFloat.with(this)
                .setLayout(R.layout.base_prvw_framelayout)
                .setShowPattern(if (pPrvw) ShowPattern.CURRENT_ACTIVITY else ShowPattern.ALL_TIME)
                .setGravity(Gravity.BOTTOM or Gravity.END)
                .invokeView(object : OnInvokeView {
                    override fun invoke(view: View) {
                        P2PUtils.setPGVideo(2, "90")
                        val mRlPreview = view.findViewById<FrameLayout>(R.id.mFrameLayout)
                        val closeView = view.findViewById<ImageView>(R.id.iv_close)
                        val rotate = view.findViewById<ImageView>(R.id.ivSwitchCamera)
                        val mute = view.findViewById<ImageView>(R.id.ivAudio)

                        rotate.setOnClickListener { }

                        // 关闭画面逻辑
                        closeView.setOnClickListener {
                            // Closes the float and stops all SDK requests; any error from the SDK
                            // is swallowed so the close always completes.
                            closePrvw()
                            try {
                                P2PSdk.getInstance().stopAllRequest()
                            } catch (e: Throwable) {

                            }
                        }
                        // Keeps the close and camera-switch icons above the surface added below.
                        closeView.bringToFront()
                        rotate.bringToFront()

                        // With a surface the mute icon is hidden and the surface fills the frame;
                        // without one only the mute icon shows.
                        if (surfaceView != null) {
                            mute.visibility = View.GONE
                            // Draws this surface above other surfaces in the window so it stays
                            // visible over the video behind it.
                            surfaceView.setZOrderMediaOverlay(true)
                            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            mRlPreview.addView(surfaceView, lp)
                        } else {
                            mute.visibility = View.VISIBLE
                        }
                    }
                })
                .registerCallbacks(object : OnFloatCallbacks {
                    override fun dragEnd(view: View) {

                    }

                    // Mirrors closePrvw: unless prvwUser is set, the SDK surface's parent is
                    // cleared so the surface can be attached elsewhere.
                    override fun dismiss() {
                        if (P2PSdk.getInstance().mSurfaceView?.parent != null) {
                            if (P2PSdk.getInstance().mSurfaceView?.parent is ViewGroup && !prvwUser) {
                                (P2PSdk.getInstance().mSurfaceView?.parent as ViewGroup).removeAllViews()
                            }
                        }
                    }

                    override fun show(view: View) {
                    }

                    override fun touchEvent(view: View, event: MotionEvent) {

                    }

                    override fun drag(view: View, event: MotionEvent) {

                    }

                    // Shows the library's reason when the float could not be created.
                    override fun createdResult(isCreated: Boolean, msg: String?, view: View?) {
                        if (!isCreated) {
                            AppUtils.showToast(applicationContext, msg)
                        }
                    }

                    override fun hide(view: View) {

                    }

                })
                .show()
    }

    /**
     * Clears every child of the SDK surface's parent, not just the surface, unless prvwUser is
     * set, then dismisses the float using the mode recorded in currentActivityOnly.
     */
    open fun closePrvw() {
        if (P2PSdk.getInstance().mSurfaceView?.parent != null) {
            if (P2PSdk.getInstance().mSurfaceView?.parent is ViewGroup && !prvwUser) {
                (P2PSdk.getInstance().mSurfaceView?.parent as ViewGroup).removeAllViews()
            }
        }
        if (currentActivityOnly) {
            EasyFloat.dismiss(this)
        } else {
            EasyFloat.dismissAppFloat(this)
        }
    }

    /***
     * @param requestType 请求类型，为4时不按广播group解析
     ***/

    fun addPlayFrameLayout(flag: String, deviceName: String, requestType: Int) {
        // The content FrameLayout holds the screen's own layout, so the player container is laid
        // over it.
        val contentView = this@BaseActivity.window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
        // Each call builds a fresh container and widget; the old container is removed and the old
        // widget released first.
        if (slideFrameLayout != null) {
            contentView.removeView(slideFrameLayout)
        }
        slideFrameLayout = SlideFrameLayout(applicationContext)
        commonWidget?.release()
        commonWidget = CommonWidget(applicationContext)

        val slideFrameLayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL)
        slideFrameLayoutParams.topMargin = ViewHelper.dip2px(applicationContext, 50f)
        slideFrameLayout!!.setLayoutParams(slideFrameLayoutParams)

        // A new widget is not yet attached, so this always adds it to the new container.
        if (!commonWidget!!.isShown) {
            slideFrameLayout?.removeAllViews()
            slideFrameLayout?.addView(commonWidget, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        // Flag formats: "a@@b" is a list of sources; text without "://" and with requestType not 4
        // is a group "name_x_y" or "name_st_x_y"; anything else is one network address.
        if (flag.contains("@@")) {//P2PSDK会议group
            commonWidget?.setSources(flag.split("@@") as ArrayList<String>)
            commonWidget?.setTitle(deviceName)
        } else if (!flag.contains("://") && requestType != 4) {//P2PSDK广播group
            var ss = flag.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Short flags are padded: "dev" becomes "dev_0_0" (x 0, y 0), and "dev_5" becomes
            // "dev_5_0_0", read as st "5", x 0, y 0.
            if (ss.size < 3) {
                ss = "${flag}_0_0".split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }

            var st: String? = null
            var x = 0
            var y = 0
            // "dev_3_4" gives x 3, y 4 and no st; "dev_s_3_4" gives st "s", x 3, y 4. Parts after
            // the fourth are ignored, and non-numeric x or y makes parseInt throw.
            if (ss.size == 3) {
                x = Integer.parseInt(ss[1])
                y = Integer.parseInt(ss[2])
            } else {
                st = ss[1]
                x = Integer.parseInt(ss[2])
                y = Integer.parseInt(ss[3])
            }
            commonWidget?.setGroupSource(ss[0], x, y, st, deviceName, "")
            commonWidget?.setRequestType(requestType)
        } else {//网络地址
            commonWidget?.setSources(arrayListOf(flag))
            commonWidget?.setTitle(deviceName)
        }

        // The new container is not attached yet, so it is added to the content view here.
        if (!slideFrameLayout!!.isShown) {
            contentView.addView(slideFrameLayout)
        }

        // Full-screen click hands the widget to fullClick; close removes the container but does
        // not release the widget.
        commonWidget?.setClickListener(object : BaseCommonWidget.OnWidgetClickListener {
            override fun onFullClick(config: BaseCommonWidget.Config, request: Request?, request1: Request?) {
                fullClick(deviceName, contentView, commonWidget!!)
            }

            override fun onClose() {
                contentView.removeView(slideFrameLayout)
            }

            override fun onStateChanged(state: Int) {

            }

            override fun onToggle(checked: Boolean) {

            }

        })
        // The player starts collapsed.
        commonWidget?.setExpanded(false)
    }

    /**
     * Turns to sensor landscape, lays the reused full-screen layout over the content with
     * elevation 10 on API 21+, and moves the player view into it. Its own full-screen click
     * returns to portrait and gives the view back through exitFullScreen.
     */
    fun fullClick(deviceName: String, contentView: FrameLayout, oldLayout: CommonWidget) {
        oldWidget = oldLayout
        this@BaseActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        if (fullScreenFrameLayout == null) {
            fullScreenFrameLayout = FullScreenFrameLayout(applicationContext)
        }
        fullScreenFrameLayout?.setBaseCommonWidget(oldLayout)
        fullScreenFrameLayout?.setName(deviceName)

        val fullScreenFrameLayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        contentView.addView(fullScreenFrameLayout, fullScreenFrameLayoutParams)
        fullScreenFrameLayout?.setContentView(oldLayout.getPlayerView())
        fullScreenFrameLayout?.bringToFront()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fullScreenFrameLayout?.setTranslationZ(10f)
        }
        fullScreenFrameLayout?.setOnFullClickLister(object : FullScreenFrameLayout.OnFullClickListener {
            override fun onFullClick() {
                this@BaseActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                contentView.removeView(fullScreenFrameLayout)
                oldLayout.exitFullScreen(fullScreenFrameLayout?.detachContentView())
            }
        })
    }

    /**
     * Back-press path out of full screen: portrait, player view back into oldWidget, layout
     * removed.
     */
    private fun backToPortarait(group: ViewGroup?) {
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        oldWidget?.restorePlayerView(fullScreenFrameLayout?.detachContentView())
        group?.removeView(fullScreenFrameLayout)
    }

    /**
     * The third element of videoStr picks the label: "1" audio and video, "2" video, "3" audio;
     * any other value leaves it null, and String.format then prints "null".
     */
    protected fun aletTheDialog(requestBean: RequestBean) {
        val videoStr = requestBean.videoStr
        val code = videoStr[2]
        var type: String? = null
        when (code) {
            "1" -> {
                type = getString(R.string.base_av)
            }
            "2" -> {
                type = getString(R.string.base_video)
            }
            "3" -> {
                type = getString(R.string.base_audio)
            }
        }

        showPushDialog(requestBean, type, requestBean.deviceName)
    }

    /**
     * Accepting dismisses the dialog, answers 0, and opens the in-page player with a group flag;
     * bean.type 5 plays as 1, 6 as 2, others as 0.
     */
    private fun showPushDialog(bean: RequestBean, type: String?, engName: String?) {
        val msg = String.format("%s%s%s", engName, getString(R.string.base_push_you), type)
        val style = SpannableStringBuilder(msg)
        style.setSpan(ForegroundColorSpan(Color.BLUE), 0, engName?.length
                ?: 0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val dialog = showDialog(style, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            val videoStr = bean.videoStr
            val peer = bean.peer

            val playType = when (bean.type) {
                5 -> 1
                6 -> 2
                else -> 0
            }
            bean.handler(0, bean)
            // The flag is the peer without its first five characters plus videoStr[4] and [5].
            // Example: peer "abcdeXYZ", "1", "2" give "XYZ_1_2", parsed as group "XYZ", x 1, y 2.
            // A peer shorter than five characters throws.
            addPlayFrameLayout("${peer.substring(5)}_${videoStr[4]}_${videoStr[5]}", bean.deviceName, playType)
        }, DialogInterface.OnClickListener { _, _ -> bean.handler(1, bean) })
        bean.setCancelListener(object : RequestBean.CancelListener {
            override fun onCancel() {
                dialog.dismiss()
            }
        })
    }

    /**
     * Repeat invites for the same group id are answered with code 5 and the id removed, as in
     * handleP2pMsg; otherwise the id is recorded.
     */
    open fun handleBradInvite(requestBean: RequestBean) {
        val liveStr = requestBean.liveStr
        val id = liveStr?.get(2)?.split(":")?.get(0)
        if (SocketUtil.meetingGroup.contains(id)) {
            requestBean.handler(5, requestBean)
            SocketUtil.meetingGroup.remove(id)
            return
        } else if (id != null) {
            SocketUtil.meetingGroup.add(id)
        }

        val peer = requestBean.peer
        val engName = requestBean.deviceName

        // liveStr[3] is the audio entry and liveStr[4] the video entry.
        val audioAuthority = liveStr[3]
        val videoAuthority = liveStr[4]
        // Audio only gives the base_video label, both give base_av, video only gives base_audio,
        // neither gives null.
        val type = when {
            TextUtils.isEmpty(audioAuthority) && !TextUtils.isEmpty(videoAuthority) -> {
                getString(R.string.base_audio)
            }
            !TextUtils.isEmpty(audioAuthority) && !TextUtils.isEmpty(videoAuthority) -> {
                getString(R.string.base_av)
            }
            !TextUtils.isEmpty(audioAuthority) && TextUtils.isEmpty(videoAuthority) -> {
                getString(R.string.base_video)
            }
            else -> {
                null
            }
        }
        // The same cases give the meeting type: audio only 2, both 1, video only 3, neither 0.
        val typeMeet = when {
            TextUtils.isEmpty(audioAuthority) && !TextUtils.isEmpty(videoAuthority) -> {
                3
            }
            !TextUtils.isEmpty(audioAuthority) && !TextUtils.isEmpty(videoAuthority) -> {
                1
            }
            !TextUtils.isEmpty(audioAuthority) && TextUtils.isEmpty(videoAuthority) -> {
                2
            }
            else -> {
                0
            }
        }
        //广播请求邀请
        if (!TextUtils.isEmpty(audioAuthority)) {
            val audioArr = audioAuthority.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if ("1" == audioArr[1]) {
                val group = liveStr[2]
                if (group.split(":")[0].contains("meeting")) {
                    broadcastInvite(liveStr, engName, audioAuthority, type, requestBean)
                } else {
                    broadcastInvite(liveStr, engName, audioAuthority, requestBean)
                }
                return
            }
        }

        //广播请求邀请
        if (!TextUtils.isEmpty(videoAuthority)) {
            val videoArr = videoAuthority.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if ("1" == videoArr[2]) {
                val group = liveStr[2]
                if (group.split(":")[0].contains("meeting")) {
                    broadcastInvite(liveStr, engName, audioAuthority, type, requestBean)
                } else {
                    broadcastInvite(liveStr, engName, audioAuthority, requestBean)
                }
                return
            }
        }

        //会议请求邀请
        if (!TextUtils.isEmpty(audioAuthority)) {
            val audioArr = audioAuthority.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if ("0" == audioArr[1]) {
                meetingInvite(liveStr, peer, engName, audioAuthority, type, typeMeet, requestBean)
                return
            }
        }
        //会议请求邀请
        if (!TextUtils.isEmpty(videoAuthority)) {
            val videoArr = videoAuthority.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if ("0" == videoArr[2]) {
                meetingInvite(liveStr, peer, engName, audioAuthority, type, typeMeet, requestBean)
            }
        }
    }

    /**
     * Answers 0 when a bean is given, then builds the invite from data: [2] group, [4] audio, [5]
     * data, and the peer is the third ":"-part of data[2].
     */
    @SuppressLint("CheckResult")
    protected fun goToMeeting(bean: RequestBean?, data: Array<String>, liveName: String?, name: String) {
        if (bean != null) {
            bean.handler(0, bean)
        }


        val msg = BroadcastInviteMsg()
        msg.groupName = data[2]
        msg.liveName = liveName
        msg.audioName = data[4]
        msg.dataName = data[5]
        msg.deviceName = name
        msg.peer = data[2].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2]

        // A live name with audio gives type 1, a live name alone 2, and no live name 3.
        if (!TextUtils.isEmpty(liveName)) {//视频直播
            if (!TextUtils.isEmpty(data[4])) {//音视频
                msg.type = 1
            } else {//视频
                msg.type = 2
            }
        } else {//语音广播
            msg.type = 3
        }

        // Optional parts: [7] is the access code and [8], [9] the speaker names. With eight parts,
        // [7] is parsed and both names are empty.
        val accessCode = if (data.size > 7) Integer.parseInt(data[7]) else 0
        msg.setmVideoSpeakName(if (data.size > 8) data[8] else "")
        msg.setmAudioSpeakName(if (data.size > 9) data[9] else "")

        RxPermissions(this@BaseActivity)
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(Consumer<Boolean> {
                    // a meeting's group is named "meeting_group...": its invite opens the meeting,
                    // a broadcast's opens the watch screen; the meeting only with the camera and
                    // microphone, which it sends
                    if (data[2].split(":")[0].contains("meeting")) {
                        // The MeetingActivity route opens only when camera and microphone are
                        // granted.
                        if (it) ARouter.getInstance().build("/av/MeetingActivity").withParcelable("msg", msg)
                                .withString("meetingId", accessCode.toString()).withInt("type", msg.type)
                                .withBoolean("isAdministrator", false).navigation()
                    } else {
                        // The watch screen opens whatever the permission result.
                        ARouter.getInstance().build("/av/WatchActivity").withParcelable("msg", msg)
                                .withParcelable("requestBean", bean).withInt("type", msg.type)
                                .withString("key", AppConfig.saveKey).navigation()
                    }
                })
    }

    /**
     * Open for subclasses. Accepting dismisses the dialog and joins through goToMeeting with the
     * bean; refusing answers 1, and a remote cancel closes the dialog.
     */
    open fun broadcastInvite(data: Array<String>, name: String, liveName: String?, typeName: String?, requestBean: RequestBean) {
        //会议邀请，是否参与
        val msg = String.format("%s%s%s", name, getString(R.string.base_invite_to_join), "会议,是否参与?")
        val style = SpannableStringBuilder(msg)
        style.setSpan(ForegroundColorSpan(Color.BLUE), 0, name.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        val dialog = showDialog(style, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            goToMeeting(requestBean, data, liveName, name)
        }, DialogInterface.OnClickListener { _, _ -> requestBean.handler(1, requestBean) })
        requestBean.setCancelListener(object : RequestBean.CancelListener {
            override fun onCancel() {
                dialog.dismiss()
            }
        })
    }

    /***
     * @param name  发起广播邀请的人员
     */
    protected fun broadcastInvite(data: Array<String>, name: String, liveName: String?, requestBean: RequestBean) {
        //你收到XX 号视频直播邀请 '这里显示发起直播的人NN'，是否接受？‘
        val msg = String.format("%s%s%s%s", name, getString(R.string.base_invite_you), data[2].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1], getString(R.string.base_de_broadcast_is_join))
        val style = SpannableStringBuilder(msg)
        style.setSpan(ForegroundColorSpan(Color.BLUE), 0, name.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        val dialog = showDialog(style, DialogInterface.OnClickListener { dialog, which -> goToMeeting(requestBean, data, liveName, name) }, DialogInterface.OnClickListener { dialog, which -> requestBean.handler(1, requestBean) })
        requestBean.setCancelListener(object : RequestBean.CancelListener {
            override fun onCancel() {
                dialog.dismiss()
            }
        })
    }

    /**
     * 开启会议音视频
     * @param sPeer              用户的Symbol码
     * @param name
     */
    protected fun meetingInvite(data: Array<String>, sPeer: String, name: String, liveName: String, s1: String?, type: Int, bean: RequestBean) {

        // Accepting opens the in-page player with liveName as the flag and the meeting type;
        // refusing sends no answer.
        val msg = String.format("%s%s%s%s", name, getString(R.string.base_ask_you_open), s1, getString(R.string.base_broadcast_is_open))
        val style = SpannableStringBuilder(msg)
        style.setSpan(ForegroundColorSpan(Color.BLUE), 0, name.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val dialog = showDialog(style, DialogInterface.OnClickListener { _, _ -> addPlayFrameLayout(liveName, name, type) }, DialogInterface.OnClickListener { _, _ -> })
        bean.setCancelListener(object : RequestBean.CancelListener {
            override fun onCancel() {
                dialog.dismiss()
            }
        })
    }

    /**
     * Stops the sound in every case and removes the banner only while it is attached, so a second
     * call does nothing more.
     */
    private fun hideMessageView() {
        notificationRingtone.stop()
        if (msgView != null && msgView!!.parent != null) {
            mWindowManager.removeViewImmediate(msgView)
        }
    }

    /**
     * The timer waits on the io scheduler and delivers on the main thread; the disposable is kept
     * so onDestroy cancels it. Only code 1 acts.
     */
    private fun delayTask(what: Int, delay: Long) {
        compositeDisposable.add(
                Observable.timer(delay, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                        .subscribe(Consumer<Long> {
                            if (what == 1) {
                                hideMessageView()
                            }
                        })
        )
    }

    override fun onStart() {
        super.onStart()
        // Network status callbacks are registered here and removed in onStop, so they reach the
        // screen only between onStart and onStop.
        NetStatusBus.getInstance().register(this)
    }

    override fun onStop() {
        super.onStop()
        NetStatusBus.getInstance().unregister(this)
    }
}
