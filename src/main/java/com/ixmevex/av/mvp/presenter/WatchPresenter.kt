/*
 * Runs a viewer's side of a live broadcast or meeting. initStatus stores the login, key, mode and
 * meeting type. initP2P or appoint then builds a PgMeeting, whose mLive carries audio, recording,
 * notices and invite lists. Meeting events come back through mListener, which turns member
 * changes, chat text and close notices into WatchView calls. A request to speak moves through the
 * three values of status, driven by switchStatus, while isVideo and isVoice track recording and
 * mute. beforeFinish notifies the chair peer, then stops the request, the meeting and any
 * recording.
 */
package com.ixmevex.av.mvp.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.SurfaceView
import com.ixmevex.av.R
import com.ixmevex.av.api.AvApi
import com.ixmevex.av.bean.AvCommonBean
import com.ixmevex.av.bean.CloseCreate
import com.ixmevex.av.bean.TextInfoPush
import com.ixmevex.av.mvp.callback.WatchView
import com.ixmevex.basemodule.bean.BroadcastInviteMsg
import com.ixmevex.basemodule.bean.FileSaveBean
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.FilePathUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import entity.BroadParam
import entity.DeviceBean
import entity.DeviceInputBean
import entity.MeetingBean
import entity.MeetingDevice
import entity.Request
import entity.RequestBean
import listener.MeetingListener
import listener.RequestListener
import org.greenrobot.eventbus.EventBus
import briletor.PgLive
import briletor.pgLibJNINode
import sdk.P2PSdk
import sdk.P2PUtils
import sdk.PgMeeting

/**
 * Every meeting callback and user action reads the same mMeeting and mLive, which are replaced
 * whenever initP2P or appoint runs.
 */
class WatchPresenter(view: WatchView) : BasePresenter<WatchView>(view) {
    //1显示所有的列表，2指定会议，3邀请上麦的列表
    private var mType: Int = 0
    /**
     * Written only by showSurfaceView, from the surface the meeting hands over.
     */
    var mWnd: SurfaceView? = null
    /**
     * Taken from mMeeting after joining or after a successful assignment, and null until then;
     * most calls on it are skipped through ?., but videoRecording uses !! and sendRequest checks
     * it first.
     */
    private var mLive: PgLive? = null
    private var mMeeting: PgMeeting? = null
    /**
     * Speak-request state: 0 idle, 1 request pending, 2 connected; switchStatus acts only on 0 and
     * 2.
     */
    private var status = 0
    /**
     * True while a recording runs; mVideo holds its saved-file record, and both are cleared
     * together whenever recording stops.
     */
    private var isVideo=false
    private var mVideo:FileSaveBean?=null
    /**
     * Set only when a speak request succeeds and cleared when it fails or closes; stopped by
     * stopConnectAudio and beforeFinish.
     */
    private var mRequest: Request? = null
    private var mUserInfo: LoginBean? = null
    private var mKey: String? = null
    /**
     * Passed to joinMeeting and assignBroadcast; memberLeft also compares it with 4.
     */
    private var meetingType: Int = 1
    /**
     * Local mute toggle, read by stopConnectAudio to decide whether to restart audio.
     */
    private var isVoice = true

    private val mListener = object : MeetingListener {
        override fun groupMemberUpdate(bean: MeetingDevice, type: Int) {
            val deviceUuid = bean.uuid
            when (type) {
                1, 4 -> {
                    // Newcomers are looked up only in mode 3, and the viewer's own device (its
                    // uuid prefixed with _DEV_) is skipped.
                    if (!TextUtils.isEmpty(deviceUuid) && deviceUuid != "_DEV_${mUserInfo?.info?.uuid}" && mType==3) {
                            loadCategory(deviceUuid!!)
                        }

                }
                0, 3 -> {
                    memberLeft(deviceUuid)
                }
            }
        }

        override fun applyJoinMeeting(peer: String?, name: String?, type: Int) {

        }

        override fun meetingStop() {

        }

        override fun speakChange(peer: String, type: Int) {

        }

        override fun showSurfaceView(view: SurfaceView, z: Boolean) {
            mWnd = view
            this@WatchPresenter.view.showSurface(view)
        }

         override fun isAdministrator() {

        }

        override fun startRecord(type: Int, name: String?, time: Long?, path: String) {

        }

        override fun getCategory(uuid: String, callback: (String?, String?, String?) -> Unit) {
            // Type 1 makes loadCategory hand category, name and flag to the caller instead of
            // updating the view.
            loadCategory(uuid, 1, callback)
        }

        override fun notifyMessage(content: String?, fromNickName: String?) {
            // Text is split on @@@ with trailing empty parts dropped; for example hi@@@Ann shows
            // content hi from Ann, while hi@@@ leaves one part and is ignored.
            val spCount = content?.split("@@@".toRegex())?.dropLastWhile {
                it.isEmpty()
            }?.toTypedArray()
            if ((spCount?.size ?: 0) >= 2) {
                val textInfoPush = TextInfoPush()
                textInfoPush.content = spCount!![0]
                textInfoPush.name = spCount[1]
                this@WatchPresenter.view.showTextInfo(textInfoPush)
            }
        }

        override fun event(method: String?, params: String?, callId: String?) {
            when (method) {
                "BroadClose" -> {
                    val split = params?.split("@")
                    // Only a close for this viewer's own group ends the screen: params such as
                    // a@b@c@G1 need at least four @-separated parts, and the fourth must equal the
                    // live group name G1.
                    if (split != null && split.size > 3 && split[3] == mLive?.m_sGroupName) {
                        AppUtils.showToast(R.string.av_the_live_is_close)
                        this@WatchPresenter.view.finishLive()
                    }
                }
            }
        }
    }

     /**
     * 申请上麦
     */
    private fun applyConnectAudio() {
        val device = Request.Device()
        device.uuid = mMeeting?.mMeetingBean?.chairPeer
        // Status 1 marks a pending request so switchStatus ignores taps until the request succeeds
        // (2), fails or closes (0).
        status = 1
        view.showConnectState(2)
        // Asks the chair peer with a 15000 timeout and request code 8; the listener below moves
        // status out of the pending value.
        P2PSdk.getInstance().request(device, 15000, null, 8,
                null, object : RequestListener {
            override fun requestFailed(status: String, resultCode: Int) {
                // A timeout arrives on the request's timer thread, so the view is reset on the main thread.
                Handler(Looper.getMainLooper()).post {
                    this@WatchPresenter.status = 0
                    view.showConnectState(0)
                }
                // Cleared at once rather than inside the posted block, so it is already null
                // before the view resets.
                mRequest=null
            }

            override fun requestSucceed(request: Request, previewWnd: SurfaceView) {
                status = 2
                view.showConnectState(1)
                mRequest = request
            }

            override fun close(request: Request) {
                status = 0
                view.showConnectState(0)
                mRequest = null
            }
        }, false)
    }

    private fun stopConnectAudio(){
        mRequest?.stop()
        status = 0
        // Audio is started again after the request is stopped unless the user muted local
        // audio, so the audio state matches the mute toggle when connecting ends.
        if (isVoice) mLive?.AudioStart()
        view.showConnectState(0)
    }
    /**
     * 人员离开
     */
    fun memberLeft(peer: String?) {
        // The chair leaving ends the whole watch; when no meeting is set the chair peer is null,
        // so a null peer also ends it.
        if (peer == mMeeting?.mMeetingBean?.chairPeer) {
            if (4 == meetingType) {
                AppUtils.showToast(R.string.av_the_live_is_close)
                } else {
                AppUtils.showToast(R.string.av_the_live_is_close)
                }
            view.finishLive()
                    } else {
            // Other peers go to the view, which needs a non-null peer here.
            view.onMemberLeft(peer!!)
        }
    }

    fun initStatus(mode: String?,key:String,type:Int) {
         mUserInfo = RouteUtils.getLoginBean(key)
         mKey=key
         meetingType=type
        when{
            // Any other mode leaves mType as it was, which is 0 on a fresh presenter.
            mode.isNullOrEmpty()-> mType =1
            "appoint1"==mode->mType=3
            "appoint"==mode->mType=2
        }
     }

    /**
     * Does nothing unless msg is given, and joins only when bean is also given; the meeting is
     * created, given its listener and joined here, and mLive is read only after joinMeeting
     * returns.
     */
    fun initP2P(context: Context, msg: BroadcastInviteMsg?, bean: RequestBean?) {
        if (msg != null) {
            val broadCastMsgDataBean = BroadParam()
            if (msg.liveName != null) {
                // Each name keeps only the text before its first colon, so live01:abc becomes
                // live01.
                broadCastMsgDataBean.liveName = msg.liveName.split(":")[0]
            }
            if (msg.audioName != null) {
                broadCastMsgDataBean.audioName = msg.audioName.split(":")[0]
            }
            if (msg.groupName != null) {
                broadCastMsgDataBean.groupName = msg.groupName.split(":")[0]
            }
            if (msg.dataName != null) {
                broadCastMsgDataBean.dataName = msg.dataName.split(":")[0]
            }
            if (bean != null) {
                bean.broadParam = broadCastMsgDataBean
                // The fourth video parameter selects the bit rate: level 2 gives 256, level 4
                // gives 1024, and 1, 3 or any other level gives 512.
                var videoQualityLevel = P2PUtils.getVideoParameter(context)[3].toInt()
                var bitRateCon: Int
                when (videoQualityLevel) {
                    1 -> bitRateCon = 512
                    2 -> bitRateCon = 256
                    3 -> bitRateCon = 512
                    4 -> bitRateCon = 1024
                    else -> bitRateCon = 512
                }
                val mVideoNode = pgLibJNINode()
                val liveParam = P2PUtils.getLiveParameter(context)
                liveParam.bitRate = bitRateCon
                liveParam.bitRate = bitRateCon
                bean.liveParam = liveParam
                bean.node = mVideoNode
                mMeeting = PgMeeting(context)
                P2PUtils.setPGVideo(10, "1")
                // The listener is attached before joining, so meeting events reach mListener from
                // the start of the join.
                mMeeting?.mMeetingListener = mListener
              mMeeting?. run {
                    val meetingBean = MeetingBean().apply {
                        // The same peer from bean serves as chair, video chair and audio chair.
                        chairPeer = bean.getsObjec()
                        meetingVideoClassName = broadCastMsgDataBean.liveName
                        videoChairPeer = bean.getsObjec()
                        audioChairPeer = bean.getsObjec()
                        meetingAudioClassName = broadCastMsgDataBean.audioName
                        meetingDataClassName = broadCastMsgDataBean.dataName
                        meetingGroup = broadCastMsgDataBean.groupName
                    }
                    joinMeeting(
                            context,
                            meetingBean,
                            meetingType
                    )
                }
                mLive = mMeeting?.mLive
            }
        }
    }




    /**
     * Looks up a peer's device info over the network. Type 0 shows the peer as a person only when
     * its category is person; any other type passes category, name and flag to callback. Nothing
     * happens when the result status is false, errors are only printed, and a uuid shorter than
     * five characters makes substring throw.
     */
    private fun loadCategory(
            uuid: String,
            type: Int = 0,
            callback: (String, String, String) -> Unit = { _,_,_ -> })  {

        // the first five characters of the peer id are a prefix, the rest is the device uuid
        disposables.add(AvApi.getInstance().getDeviceInfo(uuid.substring(5))
                .compose(RxSchedulers.ioMain())
                .subscribe({ result: HttpResult<AvCommonBean> ->
                    if (result.isStatus) {
                        if (type == 0) {
                            if (result.data.category == "person") view.showPerson(uuid, null,
                                    result.data.name, false, true, null)
                        } else {
                            callback(result.data.category,result.data.name,result.data.flag)
                        }
                    }
                }, { it.printStackTrace() }))
    }

    fun beforeFinish(){
        // The leave notice depends on the mode: mode 3 sends an object request with code 36 and
        // third field 100, and other modes send a plain message with third field 101, both naming
        // the meeting group.
        if(mType==3){
            P2PSdk.getInstance().default.ObjectRequest(mMeeting?.mMeetingBean?.chairPeer, 36, "0202@0@100@${mMeeting?.mMeetingBean?.meetingGroup}","")
        }else{
            P2PSdk.getInstance().sendMsg(mMeeting?.mMeetingBean?.chairPeer, "0202@0@101@${mMeeting?.mMeetingBean?.meetingGroup}")
        }
        // Stops the request, then the meeting, then any running recording, whose state is cleared
        // as in videoRecording.
        mRequest?.stop()
        mMeeting?.stopMeeting()
        if(isVideo){
            mLive?.VideoRecordStop()
            isVideo=false
            mVideo=null
        }
    }

    fun sendStop(uuid:String){
        // Targets the device peer by prefixing _DEV_ and sends the same leave message that mode 3
        // uses in beforeFinish.
        P2PSdk.getInstance().sendMsg("_DEV_$uuid", "0202@0@100@${mMeeting?.mMeetingBean?.meetingGroup}")
    }

    /** Tells the device (uuid without "_DEV_") to leave; its row is taken off by the screen. */
    fun removeDevice(uuid: String) = sendStop(uuid)

    /**
     * 指定直播
     */
    fun sendRequest( list: ArrayList<MonitorDevice>){
        // Nothing is sent for an empty list or before mLive exists.
        if(list.size==0|| mLive==null){
            return
        }
        val data = arrayListOf<DeviceBean.InfoBean>()
        list.forEach {
            val bean = DeviceBean.InfoBean()
            // Only the part before the first underscore is sent as the device uuid.
            val split = it.uuid.split("_")
            bean.name=it.name
            bean.uuid=split[0]
            if(it.audioList!=null){
                val audioData = arrayListOf<DeviceInputBean.InfoBean.VideoBean>()
                for (ai in it.audioList!!) {
                    val audio = DeviceInputBean.InfoBean.VideoBean()
                    val aSplit = ai.uuid.split("_")
                    audio.name = ai.name
                    audio.uuid = aSplit[0]
                    // Input uuids carry id and channel after underscores: abc_2_1 gives uuid abc,
                    // id 2 and channel 1, while a bare abc gives id 0 and channel 0; non-numeric
                    // parts make toInt throw.
                    audio.id=if(aSplit.size>=2){
                        aSplit[1].toInt()
                    }else{
                        0
                    }
                    audio.channel=if(aSplit.size>=3){
                        aSplit[2].toInt()
                    }else{
                        0
                    }
                    audioData.add(audio)
                }
                bean.audioList=audioData
            }else{
                bean.audioList=null
            }

           if(it.videoList!=null){
                val videoData = arrayListOf<DeviceInputBean.InfoBean.VideoBean>()
                for (vi in it.videoList!!) {
                    val video = DeviceInputBean.InfoBean.VideoBean()
                    val vSplit = vi.uuid.split("_")
                    video.name = vi.name
                    video.uuid = vSplit[0]
                    video.id=if(vSplit.size>=2){
                        vSplit[1].toInt()
                    }else{
                        0
                    }
                    video.channel=if(vSplit.size>=3){
                        vSplit[2].toInt()
                    }else{
                        0
                    }
                    videoData.add(video)
                }
                bean.videoList=videoData
            }else{
                bean.videoList=null
            }
            data.add(bean)
        }
        // The invite list goes out for the meeting group with this device's own name.
        mLive!!.setInviteList(
                data,mMeeting?.mMeetingBean?.meetingGroup,P2PSdk.getInstance().deviceName)
    }



    fun switchStatus() {
        when(status){
            // Status 1 matches neither branch, so taps during a pending request do nothing.
            0->applyConnectAudio()
            2->stopConnectAudio()
        }

    }

    fun videoRecording(context: Context){
       if(isVideo){
            mLive?.VideoRecordStop()
            view.showRecording(0)
            isVideo=false
            mVideo=null
        }else{
            val videoUrl = FilePathUtils.getStorageName(0)
            // The start is retried up to 50 more times, 51 attempts in all, with no delay between
            // them; mLive must be set or this throws.
            var start= mLive!!.VideoRecordStart(videoUrl)
           var i = 0
            while (i < 50 && !start) {
                start=mLive!!.VideoRecordStart(videoUrl)
                i++
            }
            if(start){
                isVideo=true
                view.showRecording(1)
                mVideo= FileSaveBean()
                // The saved-file record is made only after a successful start.
                FilePathUtils.setFileSaveBean(mVideo,videoUrl,1)
            }else{
                AppUtils.showToast(context, context.getString(R.string.av_recording_failed))
            }
        }
    }

    fun notifySend(content:String){
        // Passed straight to mLive, and dropped when no live object exists yet.
        mLive?.NotifySend(content)
    }

    fun ivConnectAudio() {
        // Toggles local audio; view state 0 means muted and 1 means on, and the flag also decides
        // whether stopConnectAudio restarts audio.
        if(isVoice){
            mLive?.AudioStop()
            isVoice=false
            view.showAudioState(0)
        }else{
            mLive?.AudioStart()
            isVoice=true
            view.showAudioState(1)
        }
    }

    fun appoint(context:Context,infoBean: DeviceBean.InfoBean) {
        // A new meeting replaces any earlier mMeeting reference, and its listener is set before
        // assignBroadcast.
        mMeeting = PgMeeting(context)
        mMeeting?.mMeetingListener = mListener
        mMeeting?.assignBroadcast(context, meetingType, infoBean) {
            // Result 0 stops the new meeting; any other result posts CloseCreate, applies the
            // video setting and takes mLive, and the view receives the result in both cases.
            if(it==0){
               mMeeting?.stopMeeting()
            }else{
                EventBus.getDefault().post(CloseCreate())
                P2PUtils.setPGVideo(10, "1")
                mLive=mMeeting?.mLive
            }
            view?.showAssignResult(it)
        }
    }

}
