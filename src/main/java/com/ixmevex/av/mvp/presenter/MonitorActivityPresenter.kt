/*
 * Each request is added to disposables, runs on IO and reports on the main thread, and every
 * outcome reaches the view through a paired success or failure call, with view checked for null at
 * delivery. The org list pages through orgPageNum, template loading splits on which, and
 * recordings are asked of the device over P2PSdk rather than of the server.
 */
package com.ixmevex.av.mvp.presenter

import android.app.Application
import android.view.SurfaceView
import com.ixmevex.av.R
import com.ixmevex.av.api.MonitorApi
import com.ixmevex.av.mvp.view.MonitorActivityView
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.MonitorMode
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RxSchedulers
import entity.Request
import listener.RequestListener
import sdk.P2PSdk

/**
 * 多路视频：单位、设备、通道与模板从服务器取，录像向设备查询
 */
class MonitorActivityPresenter(view: MonitorActivityView) : BasePresenter<MonitorActivityView>(view) {

    /** The next page of the drawer's org list. */
    private var orgPageNum = 1

    /** type 0: the next page of the drawer's list; type 1: the orgs to pick one for playback. */
    fun getOrgs(type: Int = 0) {
        // The page is fixed before the request, so the view is told the page that was asked for;
        // type 1 always asks for page 1 and leaves orgPageNum alone.
        val page = if (type == 0) orgPageNum else 1
        disposables.add(MonitorApi.getService().getVideoOrgs(page, AppConfig.pageSize)
                .compose(RxSchedulers.io_main())
                .subscribe({
                    if (it.isStatus && !it.data.isNullOrEmpty()) {
                        // The counter moves only after a non-empty drawer page: after pages 1 and
                        // 2 load it is 3, and an empty page 3 leaves it at 3, so page 3 is asked
                        // for again next time.
                        if (type == 0) orgPageNum++
                        view?.getOrgSucceed(it.data, page, type)
                    } else {
                        // Empty data gives the same failure call as a server error.
                        view?.getOrgFailed(page, type)
                    }
                }, {
                    view?.getOrgFailed(page, type)
                }))
    }

    fun getDevices(id: String, type: Int = 0) {
        disposables.add(MonitorApi.getService().getVideoDevices(id)
                .compose(RxSchedulers.io_main())
                .subscribe({
                    // Non-null data counts as success even when it holds no groups; the server's
                    // msg or the exception message goes to the failure call and may be null.
                    if (it.isStatus && it.data != null) {
                        view?.getDeviceSucceed(it.data, type)
                    } else {
                        view?.getDeviceFailed(it.msg, type)
                    }
                }, {
                    view?.getDeviceFailed(it.message, type)
                }))
    }

    /** type 0: the channels page of the drawer; type 1: the channels of [device] to pick one. */
    fun getChildVideos(flag: String, type: Int = 0, device: MonitorDevice? = null) {
        // Read on every call from the login stored under AppConfig.FIRE_KEY; empty when there is
        // none.
        val token = RouteUtils.getLoginBean(AppConfig.FIRE_KEY)?.token ?: ""
        disposables.add(BaseCommonApiService.getService(AppConfig.baseUrl, token).getChildVideos(mapOf("flag" to flag))
                .compose(RxSchedulers.io_main())
                .subscribe({
                    if (it.isStatus && !it.data.isNullOrEmpty()) {
                        // type picks the callback pair: 0 for the drawer's channel list, 1 for the
                        // picker of device; device is handed back only on failure.
                        if (type == 0) view?.getChildVideosSucceed(it.data) else view?.getThirdDeviceSucceed(it.data)
                    } else {
                        if (type == 0) view?.getChildVideosFaild() else view?.getThirdDeviceFailed(device)
                    }
                }, {
                    if (type == 0) view?.getChildVideosFaild() else view?.getThirdDeviceFailed(device)
                }))
    }

    /**
     * The saved templates; [which] 0 loads one, so it needs some, 1 saves the windows, which may be
     * the first one.
     */
    fun getMould(which: Int) {
        disposables.add(MonitorApi.getService().getVideoMode()
                .compose(RxSchedulers.io_main())
                .subscribe({
                    // Null data becomes an empty list: with status true and no templates, which 0
                    // fails with a fixed message while which 1 succeeds with the empty list.
                    val data = it.data ?: ArrayList()
                    if (!it.isStatus) {
                        view?.getMouldFailed(it.msg)
                    } else if (which == 0 && data.isEmpty()) {
                        view?.getMouldFailed("暂无模板")
                    } else {
                        view?.getMouldSucceed(data)
                    }
                }, {
                    view?.getMouldFailed(it.message)
                }))
    }

    fun saveMonitor(application: Application, infoBean: MonitorMode, url: String, key: String?) {
        // key picks which stored login's token is sent; null falls back to AppConfig.FIRE_KEY.
        val token = RouteUtils.getLoginBean(key ?: AppConfig.FIRE_KEY)?.token ?: ""
        disposables.add(MonitorApi.getService(AppConfig.baseUrl, token).saveVideoMode(url, infoBean.name, infoBean.content)
                .compose(RxSchedulers.io_main())
                .subscribe({
                    // hideLoading runs on both outcomes before saveComplete.
                    view?.hideLoading()
                    // saveComplete gets one text: the saved-string resource on success, otherwise
                    // the server's msg, which may be null.
                    view?.saveComplete(if (it.isStatus) application.getString(R.string.av_mode_saved) else it.msg)
                }, {
                    view?.hideLoading()
                    view?.saveComplete(it.message)
                }))
    }

    /**
     * Asks the device for its recordings between the two times; [DVR] is the channel picked, or
     * [device] itself when it has none. Their uuid is uuid_input_channel.
     */
    fun inquireRecording(endTime: String, startTime: String, device: MonitorDevice?, DVR: MonitorDevice?) {
        // A picked channel wins over the device; with neither, the view is told at once with a
        // null message and P2PSdk is never called.
        val target = DVR ?: device
        if (target == null) {
            view?.inquireRecordingFailed(null)
            return
        }
        // Rewrites the caller's object in place: "abc" becomes "abc_0_0", meaning input 0 and
        // channel 0.
        if (!target.uuid.contains("_")) target.uuid = "${target.uuid}_0_0"
        // For example, "abc_2_5" splits to peer "_DEV_abc", input 2 and channel 5, and "abc_2"
        // gives channel 0.
        val info = target.uuid.split("_")
        val input = info[1].toInt()
        val channel = if (info.size > 2) info[2].toInt() else 0
        // The SDK takes the start time before the end time, the reverse of this method's
        // parameters, and the channel before the input.
        P2PSdk.getInstance().inquireRecording(startTime, endTime, "_DEV_" + info[0], channel, input, object : RequestListener {
            override fun requestSucceed(request: Request?, surfaceView: SurfaceView?) {
                // The view gets the target device and the parsed channel together with the SDK
                // result.
                view?.inquireRecordingSucceed(request, surfaceView, target, channel)
            }

            override fun requestFailed(msg: String?, code: Int) {
                view?.inquireRecordingFailed(msg)
            }

            // The SDK's close callback is not passed on to the view.
            override fun close(request: Request?) {
            }
        })
    }
}
