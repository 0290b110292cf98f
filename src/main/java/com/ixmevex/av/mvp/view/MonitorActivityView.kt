/*
 * A presenter calls back into this view. Each load (organisations, devices, channels, layouts,
 * recordings) has a failed and a succeed callback. The type argument is passed back unchanged, so
 * one screen can send each result to the list that asked for it.
 */
package com.ixmevex.av.mvp.view

import android.content.DialogInterface
import android.view.SurfaceView
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.MonitorCommonResult
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.MonitorMode
import com.ixmevex.basemodule.mvp.view.BaseView
import entity.Request

/**
 * 多路视频界面。type 0 为侧栏列表，type 1 为回放时的选择
 */
interface MonitorActivityView : BaseView {
    /**
     * orgPageNum is the page the failed request asked for, so the screen can undo or retry that
     * page.
     */
    fun getOrgFailed(orgPageNum: Int, type: Int)

    /**
     * Passes back the page number with the loaded organisations so the screen can tell a first
     * page from an appended one.
     */
    fun getOrgSucceed(list: ArrayList<BaseCommonBean>, orgPageNum: Int, type: Int)

    fun getDeviceFailed(msg: String?, type: Int)

    fun getDeviceSucceed(data: MonitorCommonResult, type: Int)

    fun getChildVideosFaild()

    fun getChildVideosSucceed(data: ArrayList<MonitorDevice>)

    /** The device asked about has no channels: it is opened itself. */
    fun getThirdDeviceFailed(device: MonitorDevice?)

    fun getThirdDeviceSucceed(data: ArrayList<MonitorDevice>)

    fun getMouldFailed(msg: String?)

    fun getMouldSucceed(data: ArrayList<MonitorMode>)

    fun inquireRecordingFailed(msg: String?)

    /** The device's recordings are in request.recordingData; it is the channel queried. */
    fun inquireRecordingSucceed(request: Request?, surfaceView: SurfaceView?, it: MonitorDevice, chanel: Int)

    /**
     * The listener's which argument is the index into str of the option the user picked.
     */
    fun showSingleChoice(str: Array<String?>, listener: DialogInterface.OnClickListener)

    /**
     * Asks the screen to add a playback tile for request on device it; s and chanel are passed on
     * as the caller gives them.
     */
    fun addRecordingWidget(request: Request, it: MonitorDevice, s: String?, chanel: Int)

    /**
     * Reports that a save finished, with the message to show.
     */
    fun saveComplete(string: String?)
}
