/*
 * Drives a peer-to-peer video call through the P2PSdk singleton. It plays an alarm ringtone while
 * dialing, reports the call's outcome to DoubleChatView, and turns local recording on and off.
 * initSoundPool must run before requestVideo or detachView, because both use the lateinit
 * ringtone. The Request kept from the SDK is replaced on success, and that is the one cancel
 * stops. Recording state lives in isVideo and mVideo, which videoRecording flips together.
 */
package com.ixmevex.av.mvp.presenter

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.view.SurfaceView
import com.ixmevex.av.R
import com.ixmevex.av.mvp.callback.DoubleChatView
import com.ixmevex.basemodule.bean.FileSaveBean
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.FilePathUtils
import entity.Request
import entity.RequestBean
import listener.RequestListener
import sdk.P2PSdk
import sdk.P2PUtils

/**
 * p2p通话Presenter
 */
class DoubleChatPresenter(view: DoubleChatView) : BasePresenter<DoubleChatView>(view){
    /**
     * Set from the SDK's request call, then overwritten with the connected request in
     * requestSucceed.
     */
    private var mRequest: Request? = null
    private var isVideo = false  //是否正在发视频
    /**
     * Reading this before initSoundPool has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mNotificationR: Ringtone
    /**
     * Save info for the recording in progress; null whenever isVideo is false.
     */
    private var mVideo: FileSaveBean? = null

    fun initSoundPool(context: Context) {
        mNotificationR = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
        view.initSoundPoolSucceed()
    }

    /**
     * bName becomes the uuid of the remote device being called.
     */
    fun requestVideo(context: Context,bName: String) {
        var device = Request.Device()
        device.uuid = bName
        var video = Request.VideoParameter()
        var videoParameter = P2PUtils.getVideoParameter(context)
        // Each of the four stored video settings falls back to a default string when its entry is
        // null. Integer.valueOf throws on any entry that is not numeric.
        video.code = Integer.valueOf(videoParameter[0] ?: "0")
        video.mode = Integer.valueOf(videoParameter[1] ?: "1")
        video.rate = Integer.valueOf(videoParameter[2] ?: "2")
        video.codeRate = Integer.valueOf(videoParameter[3] ?: "3")
        view.loadingPagerShow()
        // The ringtone keeps playing until the listener reports either failure or success.
        mNotificationR.play()
        mRequest = P2PSdk.getInstance().request(
                device,
                30 * 1000L,
                video,
                3,
                null,
                object : RequestListener {
                    override fun requestFailed(msg: String, code: Int) {
                        //提示请求失败
                        mNotificationR.stop()
                        view?.finishActivity()
                    }

                    override fun requestSucceed(request: Request, surfaceView: SurfaceView) {
                        this@DoubleChatPresenter.mRequest = request
                        view.requestSucceed(request, surfaceView)
                        mNotificationR.stop()
                        view?.loadingPagerGone()
                    }

                    override fun close(request: Request) {
                        view?.finishActivity()
                    }
                },
                false)
    }

    fun switchCamera() {
        P2PSdk.getInstance().switchCamera()
    }

    /**
     * Each argument that is not null has its video object deleted by name, followed by a fresh
     * Prvw object request. When both are given, both steps run.
     */
    fun flAudio(bean: RequestBean?,request: Request?) {
        if (bean != null) {
            P2PSdk.getInstance().deleteObj(bean.videoStr[2])
            P2PSdk.getInstance().getDefault().ObjectRequest("Prvw", 33, "", "")
        }
        if (request != null) {
            P2PSdk.getInstance().deleteObj(request.videoClassName)
            P2PSdk.getInstance().getDefault().ObjectRequest("Prvw", 33, "", "")
        }
    }

    //录制
    fun videoRecording(context: Context, bean: RequestBean?,request: Request?) {
        // Stopping calls stopRecording on whichever of bean and request is present, then clears
        // both state fields.
        if (isVideo) {
            //正在发视频，停止
            bean?.stopRecording()
            request?.stopRecording()
            view.ivRecordNone()
            isVideo = false
            mVideo = null
        } else {
            //创建本地保存信息
            bean?.let {
                // The same generated name is used both to start the recording and to fill the
                // FileSaveBean.
                val name = FilePathUtils.getStorageName(0)
                if (it.startRecording(name)) {
                    view.ivRecordHave()
                    isVideo = true
                    mVideo = FileSaveBean()
                    FilePathUtils.setFileSaveBean(mVideo, name, 0)
                } else {
                    // On failure isVideo stays false, so the next call tries to start again.
                    AppUtils.showToast(context, context.getString(R.string.base_videorecording_failed))
                }
            }
        }
    }
    /**
     * Stops the ringtone before detaching, which needs initSoundPool to have run first.
     */
    override fun detachView() {
        mNotificationR.stop()
        super.detachView()
    }

    /**
     * Does nothing if requestVideo has never set a request.
     */
    fun cancel(){
        mRequest?.stop()
    }
}
