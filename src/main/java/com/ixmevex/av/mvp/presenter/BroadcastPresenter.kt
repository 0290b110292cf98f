/*
 * Runs a broadcast session. createBroad builds a BroadParam from the device's stored video
 * parameters and the invite message, then starts a PgMeeting and keeps its PgLive, which later
 * invite, notice, recording and join calls use. The meeting listener sends member joins and
 * category lookups to requestBroad, which fetches a device's category over HTTP and either reports
 * a person to the view or passes the result to a callback. Other calls send P2P text commands to
 * devices. createBroad must run first: until then meeting and pgLive are null, so the safe calls
 * on them are skipped.
 */
package com.ixmevex.av.mvp.presenter

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import android.view.SurfaceView
import android.widget.Toast

import com.ixmevex.av.R
import com.ixmevex.av.api.AvService
import com.ixmevex.av.bean.AvCommonBean
import com.ixmevex.av.mvp.callback.BroadcastActivityView
import com.ixmevex.av.widget.BroadcastItemLinearLayout
import com.ixmevex.basemodule.bean.BroadcastInviteMsg
import com.ixmevex.basemodule.bean.FileSaveBean
import com.ixmevex.basemodule.bean.JoinBroadEvent
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.SocketData
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.utils.FilePathUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult

import entity.BroadMsg
import entity.BroadParam
import entity.DeviceBean
import entity.DeviceInputBean
import entity.MeetingDevice

import io.reactivex.functions.Consumer

import java.io.File

import listener.MeetingListener

import briletor.PgLive

import sdk.P2PSdk
import sdk.P2PUtils
import sdk.PgMeeting

/**
 * 广播 Presenter
 */
class BroadcastPresenter(view: BroadcastActivityView) : BasePresenter<BroadcastActivityView>(view) {


    /**
     * Both are assigned in createBroad, and pgLive is taken from the meeting right after it
     * starts.
     */
    private var meeting: PgMeeting? = null
    private var pgLive: PgLive? = null
    /**
     * Toggled between "1" and "0" by switchCamera, which picks the next preview request from the
     * current value.
     */
    private var previewState = "1"


    /**
     * Set to true only after VideoRecordStart succeeds, and reset together with recordFile when
     * recording stops.
     */
    private var recording = false//录像状态
    private var recordFile: FileSaveBean? = null//录像文件信息

    private var mode : Int = 0

    /**
     * Each call replaces the current meeting and listener. The invite list is sent only when list
     * is non-empty.
     */
    fun createBroad(context: Context, scode: String, userInfo: LoginBean?,list : ArrayList<MonitorDevice>, mode: Int, broadcastInviteMsg: BroadcastInviteMsg?, groupId: String?) {
        this.mode = mode

        //附带的参数
        val param = BroadParam()
        //码率
        var bit = 512
        val voicePra = P2PUtils.getVideoParameter(context)
        // Entry 3 selects the bitrate: 2 gives 256, 4 gives 1024, and any other value keeps 512.
        when (voicePra[3].toInt()) {
            2 -> bit = 256
            4 -> bit = 1024
        }
        param.bitRate = bit
        val code = voicePra[0]
        // A null entry falls back to a default: code 3, mode 7, rate 40.
        param.code = if (code != null) code.toInt() else 3
        val deaMode = voicePra[1]
        param.mode = if (deaMode != null) deaMode.toInt() else 7
        val rate = voicePra[2]
        param.rate = if (rate != null) rate.toInt() else 40
        // Only the text before the first colon is kept, so "abc:1" becomes "abc". Each name is
        // null when there is no invite message.
        val liveName = broadcastInviteMsg?.liveName?.split(":")?.get(0)
        val audioName = broadcastInviteMsg?.audioName?.split(":")?.get(0)
        val groupName = broadcastInviteMsg?.groupName?.split(":")?.get(0)
        val dataName = broadcastInviteMsg?.dataName?.split(":")?.get(0)
        param.liveName = liveName
        param.audioName = audioName
        param.groupName = groupName
        param.dataName = dataName

        meeting = PgMeeting(context)
        meeting?.mMeetingListener = object : MeetingListener {
            override fun groupMemberUpdate(meetingDevice: MeetingDevice, type: Int) {
                val uuid = meetingDevice.uuid
                // Type 1 is a member joining and type 0 a member leaving; other types are ignored.
                when(type){
                    // The device's own peer ("_DEV_" plus its uuid) is skipped, so only other
                    // members trigger a category lookup.
                    1-> if (!TextUtils.isEmpty(uuid) && uuid != "_DEV_" + userInfo?.info!!.uuid!!) {
                        // Type 0 makes requestBroad report persons straight to the view, so the
                        // callback is a no-op.
                        requestBroad(scode,uuid ?: "", null,NoOpCallback,0)
                    }
                    0-> view.renderLeave(uuid ?: "")
                }
            }

            override fun meetingStop() {}

            override fun showSurfaceView(surfaceView: SurfaceView, user: Boolean) {}

            override fun startRecord(recordCode: Int, fileUseName: String?, streamId: Long?, filePath: String) {}

            override fun applyJoinMeeting(uuid: String?, name: String?, o: Int) {}

            override fun speakChange(peerUuid: String, personStatus: Int) {}

            override fun isAdministrator() {}

            override fun getCategory(uuid: String,callback : (String,String,String) -> Unit) {
                // Type 1 makes requestBroad hand category, name and flag to the caller's callback.
                requestBroad(scode,uuid, null,callback,1)
            }

        }
        // With no groupId a plain meeting is started; otherwise the broadcast joins the given
        // group with the built parameters.
        if (TextUtils.isEmpty(groupId)){
            meeting?.startMeeting(mode, context,"broadcast")
        }else{
            meeting?.startBroadcast(context, mode, param, groupId)
        }
        pgLive = meeting?.mLive
        if(list.isNotEmpty()){
            sendInviteList(userInfo,list)
        }
    }

    /**
     * 发送广播邀请列表
     * @param userInfo
     * @param monitorList
     */
    fun sendInviteList(userInfo: LoginBean?, monitorList: ArrayList<MonitorDevice>) {
        // One InfoBean is built per monitor device, in list order.
        val urls = monitorList.mapTo(ArrayList<DeviceBean.InfoBean>()) { device ->
            val bos = DeviceBean.InfoBean().apply {
                uuid = device.uuid
            }
            // A person gets a single video and audio entry with id 0 and channel 0, whatever its
            // own lists contain.
            if ("person" == device.category) {
                bos.videoList = arrayListOf(DeviceInputBean.InfoBean.VideoBean().apply {
                    id = 0
                    channel = 0
                })
                bos.audioList = arrayListOf(DeviceInputBean.InfoBean.VideoBean().apply {
                    id = 0
                    channel = 0
                })
            } else {
                // Empty or null input lists leave the bean's list unset.
                if (!device.videoList.isNullOrEmpty()) {
                    bos.videoList =
                        device.videoList!!.map { DeviceInputBean.InfoBean.VideoBean().apply{
                            // An input uuid is split on "_", with the second part as id and the
                            // third as channel, e.g. "x_2_5" gives id 2 and channel 5.
                            val uuidSplit = it.uuid.split("_")
                            id = uuidSplit[1].toInt()
                            channel = uuidSplit[2].toInt()
                        } }
                }

                if (!device.audioList.isNullOrEmpty()) {
                    bos.audioList =
                        device.audioList!!.map {DeviceInputBean.InfoBean.VideoBean().apply{
                            val uuidSplit = it.uuid.split("_")
                            id = uuidSplit[1].toInt()
                            channel = uuidSplit[2].toInt()
                        } }
                }
            }
            bos
        }
        pgLive?.setInviteList(urls, userInfo?.info?.username, userInfo?.info?.username)
    }

    fun stopMeeting(){
        meeting?.stopMeeting()
    }

    fun sendOpenBroadcastMessage(uuid: String) {
        // If addNewGroupAndPeer returns true, no message is sent.
        if (P2PSdk.getInstance().addNewGroupAndPeer(uuid)) return
        P2PSdk.getInstance().sendMsg(
            uuid, "0201@" +
                    "1@0@" + P2PSdk.getInstance().deviceName
        )
    }

    /**
     * 发送通知消息
     *
     * @param userInfo
     * @param name
     */
    fun sendMsg(userInfo: LoginBean?,name : String) {
        // The notice text is the name and username joined by "@@@", e.g. "a@@@b".
        pgLive?.NotifySend(name+ "@@@"+userInfo?.info!!.username)
    }

    /**
     * 录像
     *
     * @param context
     */
    fun videoRecording(context: Context) {
        // Acts as a toggle: stopping clears both state fields, and starting sets them only on
        // success.
        if (recording) {
            pgLive?.VideoRecordStop()
            view.ivVideoRecordingChange(0)
            recording = false
            recordFile = null
        } else {
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            // The file is named by the current time in milliseconds, under the ixmevex folder of
            // external storage.
            val pathName =
                externalStorageDirectory.absolutePath + File.separator + "ixmevex" + File.separator + System.currentTimeMillis() + ".avi"
            var isSuccess: Boolean = pgLive?.VideoRecordStart(pathName) ?: false
            var count = 0
            // Starting is retried without delay, for up to 51 attempts in all, until one reports
            // success.
            while (count < 50 && !isSuccess) {
                isSuccess = pgLive?.VideoRecordStart(pathName) ?: false
                count++
            }
            if (isSuccess) {
                view.ivVideoRecordingChange(1)
                val bean = FileSaveBean()
                FilePathUtils.setFileSaveBean(bean, pathName, 0)
                recordFile = bean
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.av_recording_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 切换摄像头
     *
     * @param sMsgUser
     * @param selectedDeviceUuids
     */
    fun switchCamera(sMsgUser: String, selectedDeviceUuids: List<SocketData>?) {
        P2PUtils.setPGVideo(10, "1")
        // Each call flips previewState and sends the matching preview request. The local request
        // goes out even when there are no selected devices; the early return only skips the
        // per-device messages.
        if ("1" == previewState) {
            previewState = "0"
            P2PSdk.getInstance().default.ObjectRequest("Prvw", 2, "(Item){0}(Value){0}", "")
            if (selectedDeviceUuids == null || selectedDeviceUuids.size == 0) return
            for (socketData in selectedDeviceUuids) {
                // Each selected device gets a command ending in 90 in this branch, and in 270 in
                // the other.
                P2PSdk.getInstance().default.ObjectRequest(
                    "_DEV_" + socketData.p?.uuid,
                    36,
                    "0008@0@$sMsgUser@90",
                    ""
                )
            }
        } else if ("0" == previewState) {
            previewState = "1"
            P2PSdk.getInstance().default.ObjectRequest("Prvw", 2, "(Item){0}(Value){1}", "")
            if (selectedDeviceUuids == null || selectedDeviceUuids.size == 0) return
            for (socketData in selectedDeviceUuids) {
                P2PSdk.getInstance().default.ObjectRequest(
                    "_DEV_" + socketData.p?.uuid,
                    36,
                    "0008@0@$sMsgUser@270",
                    ""
                )
            }
        }
    }

    /**
     * The first five characters of uuid are dropped before the lookup, so "_DEV_abc" is queried as
     * "abc". The subscription is added to disposables.
     */
    private fun requestBroad(scode : String,uuid: String, msg : BroadMsg? ,callback : (String,String,String) -> Unit,type : Int) {
        disposables.add(
            ApiServiceFactory.createService<AvService>(
                AppConfig.getApiUrl(),
                RouteUtils.getLoginBean(scode)?.token?:"",
                AvService::class.java
            )
                .getCategory(uuid.substring(5))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(object : Consumer<HttpResult<AvCommonBean>> {
                    override fun accept(result: HttpResult<AvCommonBean>) {
                        // Results whose status is false are ignored.
                        if (result.isStatus) {
                            when (type) {
                                // For type 0, only devices whose category is "person" are added to
                                // the view; any other type passes every result to callback.
                                0 -> if ("person" == result.data.category) {
                                    view.memberAdd(uuid, msg, result.data.name, isPerson = true)
                                }
                                else -> callback(result.data.category, result.data.name,result.data.flag)
                            }
                        }
                    }
                }, ErrorConsumer)
        )
    }


    /**
     * 发送停止广播消息
     * @param uuid
     */
    fun sendStopMessage(uuid: String) {
        // The group name is read from pgLive; the message has the form "0202@0@100@" followed by
        // that name.
        P2PSdk.getInstance().sendMsg(
            "_DEV_$uuid",
            "0202@0@100@" + pgLive?.m_sGroupName
        )
    }


    /**
     * 发送停止命令
     * @param recentlyList
     */
    fun sendStop(recentlyList: ArrayList<BroadcastItemLinearLayout>) {
        for (instance in recentlyList) {
            // An item with no uuid is sent the stop message to "_DEV_" with nothing after it.
            val url = instance.mConfig.uuid?:""
            sendStopMessage(url)
        }
    }

    fun joinBroadcast(userInfo: LoginBean?, joinEvent: JoinBroadEvent) {
        val broadMsg = joinEvent.broadMsg
        // The same username is passed in both user arguments, as in sendInviteList.
        pgLive?.forceToJoin(joinEvent.peer, userInfo?.info?.username,  userInfo?.info?.username, broadMsg, 6)
    }

    /**
     * A failed category request is only printed, so neither the view nor the callback hears about
     * it.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * Used where requestBroad must not call back, namely type 0 lookups.
     */
    private object NoOpCallback : (String, String,String) -> Unit {
        override fun invoke(p1: String, p2: String, p3: String) {}
    }

}
