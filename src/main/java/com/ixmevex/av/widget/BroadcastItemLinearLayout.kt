/*
 * Renders one device row in a broadcast list: buttons open an audio-video, video-only or
 * audio-only preview in an embedded PushWidget, and the row also has a volume seek bar, a
 * voice-panel toggle and a remove button. setTheData stores the SocketData, copies its uuid and
 * name into mConfig, and decides which controls show for person and non-person devices. Clicks go
 * through onClick, which reads playStatus to decide whether to start a new preview or stop the
 * current one. For non-person devices, requestDevices first fetches input channels from the server
 * and lets the host pick one through BroadcastItemListener.showSelect; the choice is written into
 * mConfig before addWidget reads it.
 */
package com.ixmevex.av.widget

import android.content.Context
import android.text.TextUtils
import android.util.ArrayMap
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.ixmevex.av.R
import com.ixmevex.av.api.DeviceService
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.bean.SocketData
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.widget.MapContainerFrameLayout
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.RxSchedulers
import com.orhanobut.logger.Logger
import entity.BroadMsg
import entity.Request
import io.reactivex.disposables.CompositeDisposable
import listener.RequestListener
import sdk.P2PSdk

/**
 * Implements OnClickListener itself so that every button shares one dispatch in onClick.
 */
class BroadcastItemLinearLayout(context: Context) : LinearLayout(context), View.OnClickListener {

    /**
     * Holds the subscriptions made by requestDevices; it is created on first use and cleared in
     * onDetachedFromWindow, so device-list responses stop arriving once the row leaves the window.
     */
    private val compositeDisposableLazy by lazy {
        CompositeDisposable()
    }

    /**
     * Host callbacks for removal and channel selection; when null, remove still hides the row, but
     * requestDevices shows no picker, so no channel gets chosen.
     */
    var mRequestListener:BroadcastItemListener?= null

    /**
     * Supplies the audio Number and Channel used by the seek bar command and the initial volume
     * query; setTheData reads it, so it needs to be set beforehand, and when it is null both
     * values fall back to 0.
     */
    var mBroadMsg: BroadMsg? = null
    private var pushWidget: PushWidget? = null

    private var isPlaying = false

    /**
     * Describes the source that addWidget hands to PushWidget.setGroupSource; uuid and deviceName
     * come from setTheData, and requestDevices overwrites uuid, input and channel with the chosen
     * channel.
     */
    val mConfig = BroadcastItemConfig()

    init {
        View.inflate(context, R.layout.av_item_push_member_listview_new, this)
        // One PreventShakeListener wraps this view and is shared by all five buttons, so each of
        // their clicks ends in onClick.
        val preventShakeListener = PreventShakeListener(this)
        findViewById<ImageView>(R.id.ivAV).setOnClickListener(preventShakeListener)
        findViewById<ImageView>(R.id.ivVideo).setOnClickListener(preventShakeListener)
        findViewById<ImageView>(R.id.ivAudio).setOnClickListener(preventShakeListener)
        findViewById<ImageView>(R.id.ivVoice).setOnClickListener(preventShakeListener)
        findViewById<ImageView>(R.id.ivRemove).setOnClickListener(preventShakeListener)
        findViewById<SeekBar>(R.id.mSeekBar).apply {
            // Starts at full scale, so the bar shows 100 until the device query in setTheData
            // reports the current value.
            this.progress = 100
        }
        findViewById<SeekBar>(R.id.mSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags send a command, so setting progress from the device reply in
                // setTheData does not echo back to the device; nothing is sent when there is no
                // BroadMsg or it has no audio.
                if (fromUser && mBroadMsg != null) {
                    val audio = mBroadMsg!!.audio
                    if (audio != null) {
                        // Sends the new seek bar value to the device
                        val cmd = "0012@0@${progress}@${audio.Number}@${audio.Channel}"
                        Logger.e(cmd)
                        // The target is the configured uuid with a _DEV_ prefix, the same form
                        // setTheData uses for its query.
                        P2PSdk.getInstance().getDefault()
                            .ObjectRequest("_DEV_${mConfig.uuid}", 36, cmd, "")
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    fun hideVoiceButton() {
        findViewById<ImageView>(R.id.ivVoice).visibility = View.GONE
    }

    /**
     * Returns without change on null. Non-person devices hide the AV button and are queried for
     * their current value; person devices hide the voice button instead. Because the check is ==
     * false, a null p or isPerson also takes the else branch.
     */
    fun setTheData(data: SocketData?) {
        if (null == data) return
        this.data = data
        mConfig.uuid = this.data?.p?.uuid
        val deviceName = this.data?.p?.deviceName
        if (!TextUtils.isEmpty(deviceName)) {
            findViewById<TextView>(R.id.tv_name).text = deviceName
            mConfig.deviceName = deviceName
        }
        if (data.p?.isPerson == false) {
            findViewById<ImageView>(R.id.ivAV).visibility = View.GONE
            P2PSdk.getInstance()
                .request(Request.Device().apply {
                    uuid = "_DEV_${data.p?.uuid}"
                    input = mBroadMsg?.audio?.Number ?: 0
                    channel = mBroadMsg?.audio?.Channel ?: 0
                }, 15 * 1000L, null, 9, null, object : RequestListener {
                    override fun requestSucceed(request: Request?, view: SurfaceView?) {
                        val get = request?.fileName
                        if (get != null) {
                            // The reply carries the value as text in fileName; it is parsed to an
                            // int and shown on the seek bar, so a reply of 40 moves the thumb to
                            // 40.
                            findViewById<SeekBar>(R.id.mSeekBar).progress = Integer.parseInt(get)
                        }
                    }

                    override fun close(request: Request?) {
                    }

                    override fun requestFailed(message: String?, code: Int) {
                    }
                }, false)
        } else {
            findViewById<ImageView>(R.id.ivVoice).visibility = View.GONE
        }
    }

    fun hideRemoveButton() {
        findViewById<ImageView>(R.id.ivRemove).visibility = View.GONE
    }

    /**
     * Stops any running preview but leaves the window frame visible; playStatus is not changed
     * here.
     */
    fun showWindow() {
        pushWidget?.stopPlay()
        findViewById<FrameLayout>(R.id.fl_window).visibility = View.VISIBLE
        isPlaying = false
    }

    /**
     * Builds a fresh PushWidget sized 182 by 135 dp inside fl_window and starts it with the
     * current mConfig, so callers remove the previous widget and fill mConfig first. The device
     * type is 0 for person devices and 1 otherwise.
     */
    private fun addWidget(context: Context, type: Int) {
        findViewById<FrameLayout>(R.id.fl_window).visibility = View.VISIBLE
        pushWidget = PushWidget(context).apply {
            setDeviceType(if (data?.p?.isPerson == true) 0 else 1)
            setClickListener(WidgetClickListener(this))
        }
        pushWidget?.setProgressVisible(false)
        findViewById<FrameLayout>(R.id.fl_window).addView(
            pushWidget, FrameLayout.LayoutParams(
                ViewHelper.dip2px(context, 182f),
                ViewHelper.dip2px(context, 135f)
            )
        )
        // Click type 3 (audio) is sent as request type 2, while 0 and 1 pass through unchanged;
        // for example, the audio button calls addWidget(context, 3) and the widget receives 2.
        pushWidget?.setRequestType(if (type == 3) 2 else type)
        pushWidget?.setGroupSource(mConfig.uuid, mConfig.input, mConfig.channel, mConfig.innerId, mConfig.deviceName, mConfig.type)
        pushWidget?.startPlay(false)
    }

    fun setWidgetAudio(broadcast: Boolean) {
        pushWidget?.setWidgetAudio(broadcast)
    }

    /**
     * Fetches the devices under flag and drills down to one input channel, calling function once
     * mConfig holds its uuid, input and channel. first marks the top-level call; type 1 keeps
     * entries whose sub_category is videoin, and any other type keeps audioin. A chosen entry with
     * child > 0 triggers a nested call with first = false and that entry as bean, which either
     * lets the host pick among its channels or, if none match, uses bean itself.
     */
    private fun requestDevices(flag: String?, first: Boolean, type: Int, bean: MonitorDevice?, function: () -> Unit) {
        compositeDisposableLazy.add(
            ApiServiceFactory.create(
                AppConfig.apiUrl, RouteUtils.getLoginBean(AppConfig.saveKey)?.token ?: "",
                DeviceService::class.java
            ).devices(ArrayMap<String, String>().apply {
                put("flag", flag ?: "")
                put("type", 1.toString())
            }).compose(RxSchedulers.applySchedulers()).subscribe({
                when {
                    it.isStatus && it.data.isNotEmpty() -> {
                        val list = if (type == 1) {
                            ArrayList(it.data.filter { bean ->
                                bean.sub_category == "videoin"
                            })
                        } else {
                            ArrayList(it.data.filter { bean ->
                                bean.sub_category == "audioin"
                            })
                        }
                        if (!first) {
                            if (list.isEmpty()) {
                                // uuid is split into uuid, input and channel
                                val parts = bean!!.uuid.split("_")
                                mConfig.uuid = parts[0]
                                mConfig.input = Integer.parseInt(parts[1])
                                mConfig.channel = Integer.parseInt(parts[2])
                                function()
                            } else {
                                mRequestListener?.showSelect(ArrayList(list.map { element -> element.name }),
                                    context.getString(R.string.av_select_video_channel)){ index ->
                                    val parts = list[index].uuid.split("_")
                                    mConfig.uuid = parts[0]
                                    mConfig.input = Integer.parseInt(parts[1])
                                    mConfig.channel = Integer.parseInt(parts[2])
                                    function()
                                }
                            }
                        } else {
                            if (list.isNotEmpty()) {
                                mRequestListener?.showSelect(ArrayList(list.map { element -> element.name }),
                                    context.getString(R.string.av_select_in)) { index ->
                                    if (list[index].child > 0) {
                                        requestDevices(list[index].flag, false, type, list[index], function)
                                    } else {
                                        val parts =list[index].uuid.split("_")
                                        mConfig.uuid = parts[0]
                                        mConfig.input = Integer.parseInt(parts[1])
                                        mConfig.channel = Integer.parseInt(parts[2])
                                        function()
                                    }
                                }
                            } else {
                                AppUtils.showToast(context, context.getString(R.string.av_no_play_input_resource))
                            }
                        }
                    }
                    // A failed or empty top-level response only shows a toast; in a nested call,
                    // the parent entry chosen in the previous picker is used directly.
                    first -> AppUtils.showToast(context, context.getString(R.string.av_no_play_input_resource))
                    else -> if (null != bean) {
                        val parts = bean.uuid.split("_")
                        mConfig.uuid = parts[0]
                        mConfig.input = Integer.parseInt(parts[1])
                        mConfig.channel = Integer.parseInt(parts[2])
                        function()
                    }
                }
            }, ErrorConsumer)
        )
    }

    /**
     * Each play button is blocked while online is 0. Pressing the button that matches playStatus
     * stops that preview; pressing another stops and removes the current widget and starts the new
     * mode. Non-person devices route video and audio through requestDevices, so the switch happens
     * only after a channel is chosen.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivAV -> {
                if (online == 0) {
                    AppUtils.showToast(context, context.getString(R.string.av_device_offline_can_not_request))
                    return
                }
                when (playStatus) {
                    0, 2, 3 -> {
                        pushWidget?.stopPlay()
                        findViewById<FrameLayout>(R.id.fl_window).removeView(pushWidget)
                        highlightActiveButton(1)
                        playStatus = 1
                        addWidget(context, 0)
                    }
                    1 -> {
                        playStatus = 0
                        pushWidget?.stopPlay()
                        findViewById<FrameLayout>(R.id.fl_window).removeView(pushWidget)
                        findViewById<FrameLayout>(R.id.fl_window).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivAV).setImageResource(R.drawable.av_av_blue)
                    }
                }
            }
            R.id.ivVideo -> {
                if (online == 0) {
                    AppUtils.showToast(context, context.getString(R.string.av_device_offline_can_not_request))
                    return
                }
                when (playStatus) {
                    0, 1, 3 -> if (data?.p?.isPerson == true) {
                        pushWidget?.stopPlay()
                        findViewById<FrameLayout>(R.id.fl_window).removeView(pushWidget)
                        addWidget(context, 1)
                        highlightActiveButton(2)
                        playStatus = 2
                    } else {
                        requestDevices(data?.p?.flag, true, 1, null) {
                            highlightActiveButton(2)
                            pushWidget?.stopPlay()
                            findViewById<FrameLayout>(R.id.fl_window).removeView(pushWidget)
                            playStatus = 2
                            addWidget(context, 1)
                        }
                    }
                    2 -> {
                        playStatus = 0
                        pushWidget?.stopPlay()
                        // Stopping video or audio hides the frame but leaves the stopped widget
                        // inside it; the next start removes it before adding a new one.
                        findViewById<FrameLayout>(R.id.fl_window).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivVideo).setImageResource(R.drawable.av_video_blue)
                    }
                }
            }
            R.id.ivAudio -> {
                if (online == 0) {
                    AppUtils.showToast(context, context.getString(R.string.av_device_offline_can_not_request))
                    return
                }
                when (playStatus) {
                    0, 1, 2 -> if (data?.p?.isPerson == true) {
                        pushWidget?.stopPlay()
                        findViewById<FrameLayout>(R.id.fl_window).removeView(pushWidget)
                        highlightActiveButton(3)
                        playStatus = 3
                        addWidget(context, 3)
                    } else {
                        requestDevices(data?.p?.flag, true, 2, null) {
                            pushWidget?.stopPlay()
                            findViewById<FrameLayout>(R.id.fl_window).removeView(pushWidget)
                            highlightActiveButton(3)
                            playStatus = 3
                            addWidget(context, 3)
                        }
                    }
                    3 -> {
                        playStatus = 0
                        pushWidget?.stopPlay()
                        findViewById<FrameLayout>(R.id.fl_window).visibility = View.GONE
                        findViewById<ImageView>(R.id.ivAudio).setImageResource(R.drawable.av_audio_blue)
                    }
                }
            }
            // Toggles the voice panel between shown and gone.
            R.id.ivVoice -> findViewById<MapContainerFrameLayout>(R.id.mContainer).apply {
                if (visibility == GONE)
                    visibility = VISIBLE
                else
                    visibility = GONE
            }
            // Hides this row itself and tells the host which device to drop.
            R.id.ivRemove -> {
                visibility = GONE
                mRequestListener?.onRemove(mConfig.uuid, mConfig.deviceName)
            }
        }
    }

    /**
     * Gives the button whose number matches id (1 AV, 2 video, 3 audio) the delete icon and resets
     * the other two. For example, id 2 gives ivVideo the delete icon while ivAV and ivAudio return
     * to their blue defaults.
     */
    private fun highlightActiveButton(id: Int) {
        findViewById<ImageView>(R.id.ivAV)
            .setImageResource(if (id == 1) R.drawable.av_delete_blue else R.drawable.av_av_blue)
        findViewById<ImageView>(R.id.ivVideo)
            .setImageResource(if (id == 2) R.drawable.av_delete_blue else R.drawable.av_video_blue)
        findViewById<ImageView>(R.id.ivAudio)
            .setImageResource(if (id == 3) R.drawable.av_delete_blue else R.drawable.av_audio_blue)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposableLazy.clear()
    }


    /**
     * Plain holder for the source passed to PushWidget; input and channel stay 0 until
     * requestDevices parses a uuid.
     */
    class BroadcastItemConfig{
        var uuid:String ?= null
        var deviceName:String ?= null
        var input:Int = 0
        var channel:Int = 0
        var innerId:String ?= null
        var type:String ?= null
    }


    /**
     * Implemented by the host list; showSelect must call choose with an index into set, because
     * requestDevices uses that index on the list it built set from.
     */
    interface BroadcastItemListener{
        fun onRemove(uuid: String?, name: String?)

        fun showSelect(set:ArrayList<String>,title:String, choose:(index:Int)->Unit)
    }


    var data:SocketData ?= null
    /**
     * 0 means idle, 1 audio-video, 2 video and 3 audio; onClick switches on this value and updates
     * it.
     */
    var playStatus = 0
    /**
     * A value of 0 blocks the three play buttons with an offline toast; any other value allows
     * them.
     */
    var online = 1

}
