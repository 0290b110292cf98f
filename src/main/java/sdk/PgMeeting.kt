/*
 * Runs one live meeting or broadcast session on top of a PgLive object. The start and join methods
 * fill the shared MeetingBean with chair peers and live, audio, group and data object names,
 * create and initialize PgLive, attach the event listener, call Start, and then open local video
 * and/or audio according to mType. Peers coordinate through '@'-separated text messages sent with
 * P2PSdk.sendMsg: invites (0201), speaker switches, stop and stop-speaking notices (0202), speak
 * applications (0203) and join applications (0204), all parsed on receipt by handlerPgMsg. The
 * chair is the side whose mPgName equals the bean's chair peer; it switches speakers, records and
 * tells members to stop, and mMeetingMembers is the roster that both the senders and the receiver
 * consult. One of startMeeting, startBroadcast, assignBroadcast or joinMeeting must run first,
 * because every other method acts through mLive and mMeetingBean.
 */
package sdk

import android.content.Context
import android.os.Environment
import android.util.Log
import android.view.SurfaceView

import entity.BroadMsg
import entity.BroadParam
import entity.DeviceBean
import entity.DeviceInputBean
import entity.MeetingBean
import entity.MeetingDevice
import entity.MeetingFile
import entity.Request

import java.io.File
import java.util.Timer
import java.util.TimerTask

import listener.MeetingListener
import listener.RequestListener

import org.json.JSONObject

import briletor.PgLive
import briletor.pgLibJNINode

/**
 * Owns the PgLive object, the MeetingBean and the member roster for one session. mContext is used
 * only for the package name in recording paths; the start methods take their own Context for
 * PgLive.Initialize.
 */
class PgMeeting(val mContext: Context) {

    /**
     * Compared against the chair, video-speaker and audio-speaker peers throughout to decide
     * whether this side is chair or speaker. It is read once at construction, so later changes in
     * P2PSdk are not seen here.
     */
    val mPgName = P2PSdk.getInstance().getMsSuser() //自身p2p实例名称
    /**
     * Used as the chair's video and audio speaker name and appended as the final field of most
     * outgoing messages.
     */
    val mDeviceName = P2PSdk.getInstance().getDeviceName() //自身设备名称
    val mMeetingBean = MeetingBean() //直播内部属性
    /**
     * Every method gates video on mType being 1 or 2 and audio on 1 or 3, so a value outside 1..3
     * opens neither. Recording and the HasVideo flag test mType == 1 alone.
     */
    private var mType = 1 //1：视频直播，2：视频直播但只能看不能听，3：可以听但不能看
    /**
     * startRecord and stopRecord return immediately while this is false; nothing in this class
     * sets it.
     */
    var isRecord = false
    /**
     * Stays null until a start or join method creates it; every call goes through ?., so media
     * calls made earlier do nothing.
     */
    var mLive: PgLive? = null
    /**
     * Roster keyed by getUuid. Entries are added only when the uuid is absent. switchSpokesman and
     * stopMeeting send to every entry except this side's own.
     */
    var mMeetingMembers = ArrayList<MeetingDevice>()

    /**
     * Receives this instance and is attached to every PgLive created by the start and join
     * methods.
     */
    private var mEventListener = PgMeetingEventListener(this)

    /**
     * Makes this side chair and both video and audio speaker. Each name is keyWord plus a suffix,
     * mPgName and the current millis. For example, "meeting", peer "A" and 1000 give
     * "meeting_groupA1000". Each name reads the clock separately, so the numbers can differ
     * between names. A type that skips video or audio leaves that old class name in mMeetingBean.
     */
    fun startMeeting(type: Int, context: Context, keyWord: String = "meeting", mainSpeaker: DeviceBean.InfoBean? = null) {
        mType = type
        mMeetingBean.setChairPeer(mPgName)
        mMeetingBean.setVideoChairPeer(mPgName)
        mMeetingBean.setVideoChairPeerName(mDeviceName)
        mMeetingBean.setAudioChairPeer(mPgName)
        mMeetingBean.setAudioChairPeerName(mDeviceName)
        mMeetingBean.setMeetingGroup(keyWord + "_group" + mPgName + System.currentTimeMillis())

        if (mType in listOf(1, 2))
            mMeetingBean.setMeetingVideoClassName(keyWord + "_live" + mPgName + System.currentTimeMillis())
        if (mType in listOf(1, 3))
            mMeetingBean.setMeetingAudioClassName(keyWord + "_audio" + mPgName + System.currentTimeMillis())

        mMeetingBean.setMeetingDataClassName(keyWord + "_data" + mPgName + System.currentTimeMillis())

        // A fresh PgLive is made on every start, replacing any earlier one without stopping it
        // here.
        mLive = PgLive(mType)
        // Built as "host:port" from the address and port held by P2PSdk.
        val endPoint: String = "${P2PSdk.getInstance().getmAddress()}:${P2PSdk.getInstance().getmPort()}"
        val level: Int = 6

        // Initialize is called with no window node (null) and with the object names just
        // generated, so the bean must be filled before this call.
        mLive?.Initialize(1, mPgName, "", endPoint, "", level, "(Code){3}(Mode){2}(FrmRate){60}(Portrait){1}(BitRate){256}(MaxStream){10}(Forward){0}",
                context, P2PSdk.getInstance().getDefault(), null, mMeetingBean.getMeetingVideoClassName(), mMeetingBean.getMeetingAudioClassName(),
                mMeetingBean.getMeetingGroup(), mMeetingBean.getMeetingDataClassName(), false)
        // The listener is attached before Start so that it is in place when the session starts.
        mLive?.setOnEventListener(mEventListener)


        mLive?.Start(mPgName)

        // When mainSpeaker is given, no local video or audio is opened here; mainSpeaker is
        // otherwise unused.
        if (mainSpeaker == null) {
            if (mType in listOf(1, 2)) {
                startVideo(P2PSdk.getInstance().mSurfaceView)
            }
            if (mType in listOf(1, 3)) {
                startAudio()
            }
        }

    }

    /**
     * 广播直播
     */
    fun startBroadcast(context: Context, type: Int, parameters: BroadParam, peer: String? = mPgName) {
        // Unlike startMeeting, takes the group, live, audio and data names from BroadParam. The
        // chair peer is `peer`, which defaults to this side, while video and audio speaker stay
        // this side. Start is passed `peer`. Local video and audio then open unconditionally on
        // the type.
        mType = type
        mMeetingBean.setChairPeer(peer)
        mMeetingBean.setVideoChairPeer(mPgName)
        mMeetingBean.setVideoChairPeerName(mDeviceName)
        mMeetingBean.setAudioChairPeer(mPgName)
        mMeetingBean.setAudioChairPeerName(mDeviceName)
        mMeetingBean.setMeetingGroup(parameters.getGroupName())

        if (mType in listOf(1, 2))
            mMeetingBean.setMeetingVideoClassName(parameters.getLiveName())
        if (mType in listOf(1, 3))
            mMeetingBean.setMeetingAudioClassName(parameters.getAudioName())

        mMeetingBean.setMeetingDataClassName(parameters.getDataName())

        mLive = PgLive(mType)
        val endPoint: String = "${P2PSdk.getInstance().getmAddress()}:${P2PSdk.getInstance().getmPort()}"
        val level: Int = 6

        mLive?.Initialize(0, mPgName, "", endPoint, "", level, "(Code){3}(Mode){2}(FrmRate){60}(Portrait){1}(BitRate){256}(MaxStream){10}(Forward){0}",
                context, P2PSdk.getInstance().getDefault(), null, mMeetingBean.getMeetingVideoClassName(), mMeetingBean.getMeetingAudioClassName(),
                mMeetingBean.getMeetingGroup(), mMeetingBean.getMeetingDataClassName(), false)

        mLive?.setOnEventListener(mEventListener)
        mLive?.Start(peer)

        // Runs after Start with no window and this side as peer, before local capture begins.
        mLive?.resetParameter(1, 1, mMeetingBean.getMeetingVideoClassName(), mMeetingBean.getMeetingAudioClassName(), null, mPgName)

        if (mType in listOf(1, 2))
            startVideo(P2PSdk.getInstance().mSurfaceView)
        if (mType in listOf(1, 3))
            startAudio()
    }


    /**
     * 广播一对一
     */
    fun assignBroadcast(context: Context, type: Int, bean: DeviceBean.InfoBean, callback: (Int) -> Unit) {
        // Makes this side chair but names the target device, "_DEV_" plus its uuid, as both video
        // and audio speaker. Media is not opened until the broadcast request succeeds. callback
        // receives 1 on success and 0 on failure, and close is ignored. The option string passed
        // to Initialize here carries FrmRate 66.
        mType = type
        mMeetingBean.setChairPeer(mPgName)
        mMeetingBean.setVideoChairPeer("_DEV_${bean.getUuid()}")
        mMeetingBean.setVideoChairPeerName(mDeviceName)
        mMeetingBean.setAudioChairPeer("_DEV_${bean.getUuid()}")
        mMeetingBean.setAudioChairPeerName(mDeviceName)
        mMeetingBean.setMeetingGroup("broadcast_group" + mPgName + System.currentTimeMillis())

        if (mType in listOf(1, 2))
            mMeetingBean.setMeetingVideoClassName("broadcast_live" + mPgName + System.currentTimeMillis())
        if (mType in listOf(1, 3))
            mMeetingBean.setMeetingAudioClassName("broadcast_audio" + mPgName + System.currentTimeMillis())

        mMeetingBean.setMeetingDataClassName("broadcast_data" + mPgName + System.currentTimeMillis())

        mLive = PgLive(mType)
        val endPoint: String = "${P2PSdk.getInstance().getmAddress()}:${P2PSdk.getInstance().getmPort()}"
        val level: Int = 6

        mLive?.Initialize(
                1, mPgName, "", endPoint, "", level, "(Code){3}(Mode){2}(FrmRate){66}(Portrait){1}(BitRate){256}(MaxStream){10}(Forward){0}",
                context, P2PSdk.getInstance().getDefault(), null, mMeetingBean.getMeetingVideoClassName(),
                mMeetingBean.getMeetingAudioClassName(), mMeetingBean.getMeetingGroup(), mMeetingBean.getMeetingDataClassName(), false
        )

        mLive?.setOnEventListener(mEventListener)
        mLive?.Start(mPgName)

        val msg: BroadMsg = BroadMsg()
        msg.setSendDevice(P2PSdk.getInstance().getDeviceName())
        val group: BroadMsg.Group = BroadMsg.Group()
        group.GroupNumber = mMeetingBean.getMeetingGroup()
        group.GroupName = bean.getName()
        // The compere is the target device id, the same value set as speaker above.
        group.compere = "_DEV_${bean.getUuid()}"
        msg.setGroup(group)

        msg.setType(type)
        val video: BroadMsg.Video = BroadMsg.Video()
        video.videoName = mMeetingBean.getMeetingVideoClassName()
        video.Type = 0
        val audio = BroadMsg.Audio()
        audio.audioName = mMeetingBean.getMeetingAudioClassName()
        audio.Type = 0

        // "person" targets get zero for Number and Channel. Other targets use the first entry of
        // their video and audio lists, with a null list treated as empty. With an empty list,
        // Number and Channel are left unset here.
        if (bean.getType_code() == "person") {
            video.Number = 0
            video.Channel = 0
            audio.Number = 0
            audio.Channel = 0
        } else {
            val videoList: List<DeviceInputBean.InfoBean.VideoBean> =
                    bean.getVideoList() ?: ArrayList<DeviceInputBean.InfoBean.VideoBean>()
            val audioList: List<DeviceInputBean.InfoBean.VideoBean> =
                    bean.getAudioList() ?: ArrayList<DeviceInputBean.InfoBean.VideoBean>()
            if (videoList.size >= 1) {
                video.Number = videoList[0].getId()
                video.Channel = videoList[0].getChannel()
            }
            if (audioList.size >= 1) {
                audio.Number = audioList[0].getId()
                audio.Channel = audioList[0].getChannel()
            }

        }

        msg.setVideo(video)
        msg.setAudio(audio)

        val data = BroadMsg.Data()
        data.dataName = mMeetingBean.getMeetingDataClassName()
        data.Type = 0
        msg.setIsSave(1)

        msg.setData(data)

        // The request is addressed to the "_DEV_"-prefixed id, not to the bare uuid.
        P2PSdk.getInstance().requestBroadcast("_DEV_${bean.getUuid()}", msg, object : RequestListener {
            override fun close(p0: Request?) {

            }

            override fun requestFailed(p0: String?, p1: Int) {
                callback(0)
            }

            // callback(1) fires before the media setup. A 320x240 window node is made, PgLive is
            // reset with mode 0 and the target as peer, and startVideo shows that window as a
            // remote view because the video speaker is the device, not this side.
            override fun requestSucceed(p0: Request?, p1: SurfaceView?) {
                callback(1)
                val wnd: pgLibJNINode = pgLibJNINode()
                val surfaceView: SurfaceView = wnd.WndNew(0, 0, 320, 240) as SurfaceView
                mLive?.resetParameter(0, 0, mMeetingBean.getMeetingVideoClassName(), mMeetingBean.getMeetingAudioClassName(), wnd, "_DEV_${bean.getUuid()}")

                if (mType in listOf(1, 2))
                    startVideo(surfaceView)
                if (mType in listOf(1, 3))
                    startAudio()
            }
        })


    }


    /**
     * Builds a MeetingDevice with person parameters and reports it through groupMemberUpdate with
     * 1. A uuid already in the roster is ignored, and neither its fields nor the listener are
     * touched.
     */
    fun addMember(peer: String?, category: String, name: String, flag: String) {
        val results: List<MeetingDevice> = mMeetingMembers.filter { it.getUuid() == peer }
        if (results.isEmpty()) {
            val item: MeetingDevice = MeetingDevice()
            item.setUuid(peer)
            item.setCategory(category)
            item.setDeviceName(name)
            item.setFlag(flag)
            item.setPersonParameter()
            mMeetingMembers.add(item)
            mMeetingListener?.groupMemberUpdate(item, 1)
        }

    }

    //switch 为 true 时，主持人添加个人成员后切换到该成员发言
    fun addMember(bean: MeetingDevice, switch: Boolean = false) {
        // Adds the bean without notifying the listener; duplicates are ignored. Only the chair,
        // with switch true and a "person" member, schedules openSwitchSpeakerMan(bean, 0) after
        // 1000 ms, which switches both video and audio to that member.
        val results: List<MeetingDevice> = mMeetingMembers.filter { it.getUuid() == bean.getUuid() }
        if (results.isEmpty()) {
            mMeetingMembers.add(bean)

            if (mPgName == mMeetingBean.getChairPeer() && switch && bean.getCategory() == "person") {
                // java.util.Timer runs the task on its own background thread, so the switch and
                // the listener callbacks it triggers run off the caller's thread.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        openSwitchSpeakerMan(bean, 0) //同时切换视频和音频发言人
                    }
                }, 1000)
            }
        }

    }

    /**
     * Works only for types 1 and 2. If this side is video speaker and isOutInput is false, the
     * global P2PSdk surface is shown as local (true). Otherwise the given view is shown as remote
     * (false), and view must then be non-null. Video then starts, and speakChange reports the
     * speaker with kind 1, or "" when it is null.
     */
    private fun startVideo(view: SurfaceView?, isOutInput: Boolean = false) {
        if (mType in listOf(1, 2)) {

            if (mMeetingBean.getVideoChairPeer() == mPgName && !isOutInput) {
                mMeetingListener?.showSurfaceView(P2PSdk.getInstance().mSurfaceView, true)
            } else
                mMeetingListener?.showSurfaceView(view!!, false)

            mLive?.VideoStart(null)
            mMeetingListener?.speakChange(mMeetingBean.getVideoChairPeer() ?: "", 1)
        }
    }

    /**
     * Copies chair and object names from the received bean but not the video and audio speaker
     * fields, so startVideo's window choice and speakChange use whatever mMeetingBean already
     * holds. Unlike the starters it passes level 0 and a window node to Initialize, and it starts
     * toward the chair peer.
     */
    fun joinMeeting(context: Context, meetingBean: MeetingBean, type: Int) {
        mType = type
        mMeetingBean.setChairPeer(meetingBean.getChairPeer())
        mMeetingBean.setMeetingAudioClassName(meetingBean.getMeetingAudioClassName())
        mMeetingBean.setMeetingVideoClassName(meetingBean.getMeetingVideoClassName())
        mMeetingBean.setMeetingGroup(meetingBean.getMeetingGroup())
        mMeetingBean.setMeetingDataClassName(meetingBean.getMeetingDataClassName())
        mLive = PgLive(mType)
        val wnd: pgLibJNINode = pgLibJNINode()
        // This node is handed to Initialize, and its SurfaceView is the one startVideo shows when
        // this side is not the speaker.
        val surfaceView: SurfaceView = wnd.WndNew(0, 0, 320, 240) as SurfaceView
        val endPoint: String = "${P2PSdk.getInstance().getmAddress()}:${P2PSdk.getInstance().getmPort()}"
        val level: Int = 0

        mLive?.Initialize(
                0, mPgName, "", endPoint, "", level, "(Code){3}(Mode){2}(FrmRate){60}(Portrait){1}(BitRate){256}(MaxStream){10}(Forward){0}",
                context, P2PSdk.getInstance().getDefault(), wnd, meetingBean.getMeetingVideoClassName(),
                meetingBean.getMeetingAudioClassName(), meetingBean.getMeetingGroup(), meetingBean.getMeetingDataClassName(), false
        )

        mLive?.setOnEventListener(mEventListener)
        mLive?.Start(meetingBean.getChairPeer())

        if (mType in listOf(1, 2))
            startVideo(surfaceView)
        if (mType in listOf(1, 3))
            startAudio()
    }

    /**
     * Stops PgLive video without changing the speaker or class name in mMeetingBean.
     */
    fun stopVideo() {
        mLive?.VideoStop()
    }

    fun startFile(path: String?) {
        mLive?.startPlayFile(path)
    }

    /**
     * Has no mType check of its own; callers gate it on types 1 and 3. It reports the audio
     * speaker with kind 2.
     */
    private fun startAudio() {
        mLive?.liveAudioStart()
        mMeetingListener?.speakChange(mMeetingBean.getAudioChairPeer() ?: "", 2)
    }

    private fun stopAudio() {
        mLive?.liveAudioStop()
    }

    /**
     * 发出视频，音频会议邀请
     *
     */
    fun sendInvite(list: ArrayList<MeetingDevice>, meetingId: String?, meetingName: String?) {
        // Sends one invite per device to its uuid. The body differs per device because
        // buildAndSendMsg embeds that device's output source. For example, group "G", name "M" and
        // chair "A" start every body with "0201@0@G:M:A".
        for (item: MeetingDevice in list) {
            val sData: String = "0201@0@${mMeetingBean.getMeetingGroup()}:${meetingName}:${mMeetingBean.getChairPeer()}"
            val msg: String = buildAndSendMsg(sData, item, meetingId)
            P2PSdk.getInstance().sendMsg(item.getUuid(), msg)
        }
    }

    /**
     * Returns the same invite text as sendInvite for one device without sending it.
     */
    fun getInviteMsg(device: MeetingDevice, meetingName: String?, meetingId: String?): String {
        val sData: String = "0201@0@${mMeetingBean.getMeetingGroup()}:${meetingName}:${mMeetingBean.getChairPeer()}"
        return buildAndSendMsg(sData, device, meetingId)
    }

    private fun buildAndSendMsg(sData: String, meetingDevice: MeetingDevice, meetingId: String?): String {
        var sData = sData
        //视频直播参数
        sData += if (mType in listOf(1, 2)) //1-2有视频直播
            "@${mMeetingBean.getMeetingVideoClassName()}:1:${meetingDevice.getVOut()}:${meetingDevice.getVOutChannel()}:10:5:0"
        else
            "@"

        //音频直播参数
        sData += if (mType in listOf(1, 3)) //1-3有音频直播
            "@${mMeetingBean.getMeetingAudioClassName()}:0:1:${meetingDevice.getAOut()}:${meetingDevice.getAOutChannel()}:10:8:0"
        else
            "@"
        //数据直播参数
        sData += "@${mMeetingBean.getMeetingDataClassName()}:0"

        // A null meetingId is written as the text "null" by Kotlin string templates.
        sData += "@${mDeviceName}@${meetingId}@${mMeetingBean.getVideoChairPeerName()}@${mMeetingBean.getAudioChairPeerName()}"
        return sData
    }

    /**
     * type 0 switches both kinds, 1 only video and 2 only audio, and each switch also depends on
     * mType. On the chair, recording stops now and restarts 3000 ms later on a Timer thread.
     * stopRecord acts on the old object names, and the delayed startRecord on the names that
     * switchSpokesman has just replaced.
     */
    fun openSwitchSpeakerMan(bean: MeetingDevice, type: Int) {

        if (mMeetingBean.getChairPeer() == mPgName) {
            stopRecord()
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    startRecord()
                }
            }, 3000)
        }
        if (type in listOf(0, 1) && mType in listOf(1, 2)) {
            switchSpokesman(bean, 1)
        }
        if (type in listOf(0, 2) && mType in listOf(1, 3)) {
            switchSpokesman(bean, 2)
        }

    }


    /**
     * Sets the new speaker and stops the local stream of that kind. It then names a fresh live
     * object, "meeting_live" or "meeting_audio" plus the uuid and millis, resets PgLive to it,
     * restarts the stream and messages every other roster member.
     */
    private fun switchSpokesman(bean: MeetingDevice, speakType: Int) {
        if (speakType == 1) {
            mMeetingBean.setVideoChairPeer(bean.getUuid())
            mMeetingBean.setVideoChairPeerName(bean.getDeviceName())
        } else {
            mMeetingBean.setAudioChairPeer(bean.getUuid())
            mMeetingBean.setAudioChairPeerName(bean.getDeviceName())
        }

        if (speakType == 1)
            stopVideo()
        else
            stopAudio()
        if (mType in listOf(1, 2) && speakType == 1)
            mMeetingBean.setMeetingVideoClassName("meeting_live${bean.getUuid()}${System.currentTimeMillis()}")

        if (speakType == 2)
            mMeetingBean.setMeetingAudioClassName("meeting_audio${bean.getUuid()}${System.currentTimeMillis()}")

        if (speakType == 1) {
            // The flag is 1 only when the new video speaker is this side; it is passed to
            // resetLiveVideo.
            val flag: Int = if (mMeetingBean.getVideoChairPeer() == mPgName) 1 else 0
            val wnd: pgLibJNINode = pgLibJNINode()
            // The new window is registered as the watch view and shown by startVideo.
            val surfaceView: SurfaceView = wnd.WndNew(0, 0, 320, 240) as SurfaceView
            mLive?.resetLiveVideo(flag, mMeetingBean.getMeetingVideoClassName(), wnd, bean.getUuid())
            mLive?.setWatchSurfaceView(surfaceView)
            startVideo(surfaceView)
        } else {
            val audioflag: Int = if (mMeetingBean.getAudioChairPeer() == mPgName) 1 else 0
            mLive?.resetAudioLive(audioflag, mMeetingBean.getMeetingAudioClassName())
            startAudio()
        }

        // Each message reads "0202@0@kind@group@group:111:speaker@video@audio@data:0@device". The
        // speaker member gets its input source, role 0 and 5. Others get their output source, role
        // 1 and 0, and a null source becomes 0. For example, speaker VInput 3 on channel 0 gives
        // "@live:0:3:0:50:5:0".
        val members: List<MeetingDevice> = mMeetingMembers.filter { it.getUuid() != mPgName }
        var isSpeaker: Boolean
        var msg: String
        for (item: MeetingDevice in members) {
            isSpeaker = if (speakType == 1) {
                mMeetingBean.getVideoChairPeer() == item.getUuid()
            } else
                mMeetingBean.getAudioChairPeer() == item.getUuid()
            msg = "0202@0@$speakType@${mMeetingBean.getMeetingGroup()}@${mMeetingBean.getMeetingGroup()}:111:${
            if (speakType == 1) mMeetingBean.getVideoChairPeer() else mMeetingBean.getAudioChairPeer()
            }"
            //视频直播参数，发言成员使用输入源，其他成员使用输出源
            msg += if (speakType == 1)
                "@${mMeetingBean.getMeetingVideoClassName()}:${if (isSpeaker) 0 else 1}:${if (isSpeaker) item.getVInput() ?: 0 else item.getVOut() ?: 0}:${if (isSpeaker)
                    item.getVInputChannel() ?: 0 else item.getVOutChannel() ?: 0}:50:${if (isSpeaker) 5 else 0}:0"
            else
                "@"
            //音频直播参数
            msg += if (speakType == 2)
                "@${mMeetingBean.getMeetingAudioClassName()}:0:${if (isSpeaker) 0 else 1}:${if (isSpeaker) item.getAInput() ?: 0 else item.getAOut()
                        ?: 0}:${if (isSpeaker) item.getAInputChannel() ?: 0 else item.getAOutChannel()
                        ?: 0}:50:${if (isSpeaker) 5 else 0}:0"
            else
                "@"
            //数据直播参数
            msg += "@${mMeetingBean.getMeetingDataClassName()}:0"
            msg += "@$mDeviceName"
            Log.e("flag--", "(:)-->>data:$msg")
            P2PSdk.getInstance().sendMsg(item.getUuid(), msg)
            // When the speaker is not a "person", it gets a second, type-4 message for video
            // switches only. That message carries its output source with role 1, so a device
            // speaker also receives the stream back on its output.
            if (isSpeaker && bean.getCategory() != "person") {
                if (speakType != 2) {
                    msg = "0202@0@4@${mMeetingBean.getMeetingGroup()}@${mMeetingBean.getMeetingGroup()}:111:${
                    if (speakType == 1) mMeetingBean.getVideoChairPeer() else mMeetingBean.getAudioChairPeer()
                    }"
                    msg += if (speakType == 1)
                        "@${mMeetingBean.getMeetingVideoClassName()}:1:${item.getVOut() ?: 0}:${item.getVOutChannel() ?: 0}:50:0:0"
                    else
                        "@"
                    msg += "@"
                    msg += "@${mMeetingBean.getMeetingDataClassName()}:0"
                    msg += "@$mDeviceName"
                    P2PSdk.getInstance().sendMsg(item.getUuid(), msg)
                    Log.e("flag--", "(:)-->>data:$msg")
                }
            }
        }
    }


    /**
     * Splits on '@', and a null sData returns at once. Field 0 is the message code and field 1 a
     * sub-code. The remaining fields follow the layouts built by the send methods of this class.
     */
    fun handlerPgMsg(sPeer: String?, sData: String?) {

        val parmas = sData?.split("@") ?: return

        when (parmas[0]) {
            "0201" -> {
                // Handles the "0201@1@0@..." form. The listener resolves sPeer's category
                // asynchronously, and "person" peers are ignored. Fields 3 and 4 are split on ':',
                // and positions 2 and 3 are taken as input and channel, defaulting to "0" when
                // absent. For example, "live:0:3:1:10:5:0" gives VInput 3 on channel 1. A new peer
                // is added and reported; a known peer is updated.
                if (parmas[1] == "1" && parmas[2] == "0") {
                    mMeetingListener?.getCategory(sPeer ?: "") { category, deviceName, flag ->
                        if (category != "person") {
                            val videoParams: List<String> = parmas[3].split(":")
                            val vInput: String = if (videoParams.size > 2) videoParams[2] else "0"
                            val vInputChannel: String = if (videoParams.size > 3) videoParams[3] else "0"
                            val audioParams: List<String> = parmas[4].split(":")
                            val aInput: String = if (audioParams.size > 2) audioParams[2] else "0"
                            val aInputChannel: String = if (audioParams.size > 3) audioParams[3] else "0"
                            val results: List<MeetingDevice> = mMeetingMembers.filter { it.getUuid() == sPeer }
                            if (results.isEmpty()) {
                                val item: MeetingDevice = MeetingDevice()
                                item.setCategory(category)
                                item.setUuid(sPeer)
                                item.setDeviceName(deviceName)
                                item.setAInput(aInput.toInt())
                                item.setAInputChannel(aInputChannel.toInt())
                                item.setVInput(vInput.toInt())
                                item.setVInputChannel(vInputChannel.toInt())
                                item.setFlag(flag)
                                mMeetingMembers.add(item)
                                mMeetingListener?.groupMemberUpdate(item, 1)
                            } else {
                                val item: MeetingDevice = results.first()
                                item.setAInput(aInput.toInt())
                                item.setAInputChannel(aInputChannel.toInt())
                                item.setVInput(vInput.toInt())
                                item.setVInputChannel(vInputChannel.toInt())
                                item.setFlag(flag)
                            }
                        }

                    }
                }
            }


            "0202" -> {//会议消息
                if (parmas[1] == "0") {
                    when (parmas[2]) {
                        "1" -> {//视频发言人切换
                            // Field 4 is "group:111:speaker", and field 5 begins with the video
                            // object name. If that name equals the current one, only the speaker
                            // is updated and reported. Otherwise this side stops video, adopts the
                            // new name and speaker, resets PgLive with flag 1 when the new speaker
                            // is itself, and starts video on a new window.
                            if (parmas[5].split(":")[0] == mMeetingBean.getMeetingVideoClassName()) {
                                mMeetingBean.setVideoChairPeer(parmas[4].split(":")[2])
                                mMeetingListener.let {
                                    mMeetingListener?.speakChange(mMeetingBean.getVideoChairPeer() ?: "", 1)
                                }
                                return
                            } else {
                                stopVideo()
                                mMeetingBean.setVideoChairPeer(parmas[4].split(":")[2])
                                Log.e("flag--", "(:)-->>" + mMeetingBean.getVideoChairPeer())
                                mMeetingBean.setMeetingVideoClassName(parmas[5].split(":")[0])

                                val flag: Int = if (mPgName == mMeetingBean.getVideoChairPeer()) 1 else 0
                                val wnd: pgLibJNINode = pgLibJNINode()
                                val surfaceView: SurfaceView = wnd.WndNew(0, 0, 320, 240) as SurfaceView
                                // Here the peer passed to resetLiveVideo is the chair peer,
                                // whereas switchSpokesman passes the new speaker's uuid.
                                mLive?.resetLiveVideo(flag, mMeetingBean.getMeetingVideoClassName(), wnd, mMeetingBean.getChairPeer())
                                startVideo(surfaceView)

                            }

                        }
                        "2" -> {//音频发言人切换
                            // The audio name is in field 6 because the sender writes field 5 as a
                            // bare "@" for an audio-only switch. For example,
                            // "0202@0@2@G@G:111:B@@aud7:0:..." gives speaker B and object "aud7".
                            if (parmas[6].split(":")[0] == mMeetingBean.getMeetingAudioClassName()) {
                                mMeetingBean.setAudioChairPeer(parmas[4].split(":")[2])
                                mMeetingListener?.speakChange(mMeetingBean.getAudioChairPeer() ?: "", 2)
                                return
                            } else {
                                stopAudio()
                                mMeetingBean.setAudioChairPeer(parmas[4].split(":")[2])
                                mMeetingBean.setMeetingAudioClassName(parmas[6].split(":")[0])

                                val flag: Int = if (mPgName == mMeetingBean.getAudioChairPeer()) 1 else 0
                                mLive?.resetAudioLive(flag, mMeetingBean.getMeetingAudioClassName())
                                startAudio()
                            }
                        }
                        "100" -> {//结束会议
                            // Acts only on the current group and just raises meetingStop; media
                            // teardown is left to the listener side.
                            if (parmas[3] == mMeetingBean.getMeetingGroup()) {
                                mMeetingListener?.meetingStop()
                            }
                        }
                        "13" -> {//停止发言，切换回自身发言
                            // Sent by sendStopSpeak as "0202@0@13@group@kind". The chair switches
                            // that kind back to its own roster entry only if the sender is the
                            // current speaker of that kind and this side is in the roster.
                            if (parmas[3] == mMeetingBean.getMeetingGroup()) {
                                val member: MeetingDevice? = mMeetingMembers.firstOrNull { it.getUuid() == mPgName }
                                if (parmas[4] == "1" && sPeer == mMeetingBean.getVideoChairPeer()) {
                                    member?.let { openSwitchSpeakerMan(it, 1) }
                                } else if (parmas[4] == "2" && sPeer == mMeetingBean.getAudioChairPeer()) {
                                    member?.let { openSwitchSpeakerMan(it, 2) }
                                }
                            }
                        }
                        "14" -> {//请求主持人邀请并切换到新输入，1-视频，2-音频
                            // The JSON is rejoined from field 4 onward so that '@' inside it
                            // survives the split. uuid has the form "dev_input_channel". For
                            // example, "abc_2_1" gives device "_DEV_abc" with input "2" on channel
                            // "1".
                            if (parmas[3] == mMeetingBean.getMeetingGroup()) {
                                val json: JSONObject = JSONObject(parmas.drop(4).joinToString("@"))
                                val type: Int = json.getString("type").toInt()
                                val nowUuid: String = json.getString("uuid")
                                val uuid: String = "_DEV_${nowUuid.split("_")[0]}"
                                val input: String = nowUuid.split("_")[1]
                                val channel: String = nowUuid.split("_")[2]
                                val name: String = json.getString("name")
                                inviteAndSwitch(uuid, type, name, input, channel)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }


            "0203" -> {//发言申请
                // The JSON is rejoined from field 2 onward. Only applications for this group reach
                // applySpeak, with the sender's name and the kind from "tp".
                if (parmas[1] == "0") {//申请发言
                    val json = JSONObject(parmas.drop(2).joinToString("@"))
                    if (mMeetingBean.getMeetingGroup() == json.getString("gn").toString()) {
                        mMeetingListener?.applySpeak(sPeer, json.getString("deviceName"), json.getString("tp").toInt())
                    }

                } else if (parmas[1] == "1") {//申请发言响应
                    // Only field 2 is parsed. The listener hears of the response only when "cd" is
                    // "1" and the group matches.
                    val json = JSONObject(parmas[2])
                    if (json.getString("cd") == "1" && mMeetingBean.getMeetingGroup() == json.getString("gn").toString()) {
                        mMeetingListener?.meetingResponseMessage(0, "管理员")
                    }

                }
            }

            "0204" -> {//入会处理
                // Join applications for this group are reported with kind 1, and sub-code "2"
                // messages with kind 2 and an empty name.
                if (parmas[1] == "0") {//申请入会
                    val json = JSONObject(parmas.drop(2).joinToString("@"))
                    if (mMeetingBean.getMeetingGroup() == json.getString("gn").toString()) {
                        mMeetingListener?.applyJoinMeeting(sPeer, json.getString("deviceName"), 1)
                    }
                } else if (parmas[1] == "2") {
                    val json = JSONObject(parmas[2])
                    if (mMeetingBean.getMeetingGroup() == json.getString("gn").toString()) {
                        mMeetingListener?.applyJoinMeeting(sPeer, "", 2)
                    }
                }
            }

        }

    }


    /**
     * 邀请并转换视音频-包含新输入设备
     *
     * @param uuid :输入设备的uuid
     * @param type ：1.视频  2.音频
     */
    private fun inviteAndSwitch(uuid: String, type: Int, name: String, input: String, channel: String) {
        // A device not in the roster gets a temporary MeetingDevice with the given input, zero
        // output and no roster entry. The speaker switch therefore does not message it, and it is
        // sent the 0201 invite built below instead. The switch runs first so that the invite
        // carries the freshly generated class names.
        val results: List<MeetingDevice> = mMeetingMembers.filter { it.getUuid() == uuid }
        if (results.isEmpty()) {
            val item = MeetingDevice()
            item.setDeviceName(name)
            item.setUuid(uuid)
            if (type == 1) {
                item.setVInput(input.toInt())
                item.setVInputChannel(channel.toInt())
                item.setVOut(0)
                item.setVOutChannel(0)
            } else {
                item.setAInput(input.toInt())
                item.setAInputChannel(channel.toInt())
                item.setAOut(0)
                item.setAOutChannel(0)
            }
            openSwitchSpeakerMan(item, type)

            // The speaker device gets role 0 with its input source. For example, type 1, input "2"
            // and channel "1" give "@live:0:2:1:10:5:0", followed by an empty audio section.
            var msg = "0201@0@${mMeetingBean.getMeetingGroup()}:111:$uuid"
            msg += if (type == 1) //1-视频
                "@${mMeetingBean.getMeetingVideoClassName()}:0:${input}:${channel}:10:5:0"
            else
                "@"

            msg += if (type == 2) {
                val audioName: String = mMeetingBean.getMeetingAudioClassName()
                "@${audioName}:0:0:${input}:${channel}:10:7:0"
            } else
                "@"

            msg += "@${mMeetingBean.getMeetingDataClassName()}:0"
            msg += "@$mDeviceName"
            P2PSdk.getInstance().sendMsg(uuid, msg)
            Log.e("flag--", "(:)-->>$msg")
        } else {
            openSwitchSpeakerMan(results.first(), type)
        }
    }


    /**
     * The chair stops recording and sends "0202@0@100@group" to every other member. Every side
     * then stops its own media and repeats ObjectRequest on the group until the result is 0 or
     * less or 50 attempts pass. It then deletes the group object and stops PgLive.
     */
    fun stopMeeting() {
        if (mMeetingBean.getChairPeer() == mPgName) {
            stopRecord()//关闭录像
            val msg = "0202@0@100@${mMeetingBean.getMeetingGroup()}"
            for (item: MeetingDevice in mMeetingMembers.filter { it.getUuid() != mPgName }) {
                P2PSdk.getInstance().sendMsg(item.getUuid(), msg)
            }
        }


        if (mType in listOf(1, 2))
            stopVideo()
        if (mType in listOf(1, 3))
            stopAudio()

        // This side's name goes through omlEncode before being placed in the PeerList attach.
        val attach = "(Action){0}(PeerList){(${P2PSdk.getInstance().getDefault().omlEncode(mPgName)}){0}}"

        var r: Int = 1
        var i = 0
        while (r > 0 && i < 50) {
            r = P2PSdk.getInstance().getDefault().ObjectRequest(mMeetingBean.getMeetingGroup(), 32, attach, "")
            i++
        }
        P2PSdk.getInstance().getDefault().ObjectDelete(mMeetingBean.getMeetingGroup())
        mLive?.Stop()

    }

    /**
     * Sends the same end-of-meeting message as stopMeeting, but to a single peer.
     */
    fun sendStopAction(uuid: String?) {
        val msg = "0202@0@100@${mMeetingBean.getMeetingGroup()}"
        P2PSdk.getInstance().sendMsg(uuid, msg)
    }

    /**
     * 申请入会响应
     * @param peer:申请人，i:响应码
     */
    fun responseJoinApply(peer: String?, i: Int) {
        // Body is '0204@1@' plus the JSON text. For example, i=1 gives
        // '0204@1@{"gn":"G","cd":"1"}'.
        val json = JSONObject()
        json.put("gn", mMeetingBean.getMeetingGroup())
        json.put("cd", i.toString())
        val msg = "0204@1@$json"
        P2PSdk.getInstance().sendMsg(peer, msg)

    }

    /**
     * Same layout under code 0203. A receiving handlerPgMsg reports the response only when cd is
     * "1".
     */
    fun responseSpeakApply(peer: String?, i: Int) {
        val json = JSONObject()
        json.put("gn", mMeetingBean.getMeetingGroup())
        json.put("cd", i.toString())
        val msg = "0203@1@$json"
        P2PSdk.getInstance().sendMsg(peer, msg)
    }

    /**
     * 申请发言
     * @param i 1:视频，2:音频
     *
     */
    fun applySpeak(i: Int): Int {
        // Sends to the chair peer and returns sendMsg's result unchanged. The chair's handlerPgMsg
        // checks "gn" against its group before raising applySpeak.
        val json = JSONObject()
        json.put("gn", mMeetingBean.getMeetingGroup())
        json.put("tp", i.toString())
        json.put("deviceName", P2PSdk.getInstance().getDeviceName())

        val msg = "0203@0@$json"

        return P2PSdk.getInstance().sendMsg(mMeetingBean.getChairPeer(), msg)

    }

    /**
     * 暂停或继续音频
     * @param action
     */
    fun stopAudioTemporary(action: Int) {
        // Sends the action value as the Action field in a request on the current audio object; its
        // result is not checked.
        val attachParam = "(Action){$action}(Param){0}"
        P2PSdk.getInstance().getDefault().ObjectRequest(mMeetingBean.getMeetingAudioClassName(), 34, attachParam, "")
    }

    fun sendCurrentMsg(bean: MeetingDevice) {
        // Skips this side's own entry. Type 1 sends the current video and audio speaker; every
        // other type sends only audio.
        if (bean.getUuid() == mPgName) return
        if (mType == 1) {
            sendCurrentSpeak(1, bean)
        }
        sendCurrentSpeak(2, bean)

    }

    /**
     * 发送当前发言消息
     */
    private fun sendCurrentSpeak(type: Int, bean: MeetingDevice) {
        // Same layout as switchSpokesman uses for non-speaking members: role 1, the member's
        // output source, 50 and 0.
        var msg = "0202@0@$type@${mMeetingBean.getMeetingGroup()}@${mMeetingBean.getMeetingGroup()}:111:${
        if (type == 1) mMeetingBean.getVideoChairPeer() else mMeetingBean.getAudioChairPeer()
        }"
        msg += if (type == 1)
            "@${mMeetingBean.getMeetingVideoClassName()}:1:${bean.getVOut()}:${bean.getVOutChannel()}:50:0:0"
        else
            "@"
        msg += if (type == 2)
            "@${mMeetingBean.getMeetingAudioClassName()}:0:1:${bean.getAOut()}:${bean.getAOutChannel()}:50:0:0"
        else
            "@"

        msg += "@${mMeetingBean.getMeetingDataClassName()}:0"
        msg += "@$mDeviceName"
        P2PSdk.getInstance().sendMsg(bean.getUuid(), msg)
    }

    /**
     * MeetingFile's index is the list size before adding, so the first file gets 0. Only an audio
     * request result of 0 or less counts as started, after which the file is stored and reported.
     * In type 1 the video object is asked to record to the same path, and that result is not
     * checked.
     */
    fun startRecord() {
        if (!isRecord) return
        val path: String = getStorageName()
        val bean = MeetingFile(path, mRecordList.size)

        val hasVideo: Int = if (mType == 1) 1 else 0
        val attach: String = "(Path){${P2PSdk.getInstance().getDefault().omlEncode(path)}}(HasVideo){$hasVideo}(HasAudio){1}"
        val res: Int = P2PSdk.getInstance().getDefault().ObjectRequest(mMeetingBean.getMeetingAudioClassName(), 36, attach, "audioRecord")
        if (res <= 0) {
            bean.startTime = System.currentTimeMillis()
            bean.liveName = mMeetingBean.getMeetingAudioClassName()
            mRecordList.add(bean)
            mMeetingListener?.startRecord(bean.index, bean.liveName, bean.startTime, bean.path)
        }

        if (mType == 1) {
            P2PSdk.getInstance().getDefault().ObjectRequest(mMeetingBean.getMeetingVideoClassName(), 36, attach, "videoRecord")
        }
    }

    /**
     * Mirrors startRecord with an empty Path, stopping video first in type 1 and then audio.
     */
    private fun stopRecord() {
        if (!isRecord) return
        if (mType == 1) {
            P2PSdk.getInstance().getDefault().ObjectRequest(mMeetingBean.getMeetingVideoClassName(), 36, "(Path){}", "videoRecordStop")
        }
        P2PSdk.getInstance().getDefault().ObjectRequest(mMeetingBean.getMeetingAudioClassName(), 36, "(Path){}", "audioRecordStop")
    }

    /**
     * Builds "<external storage>/<package>/<millis><count>.avi". For example, millis 5000 and two
     * earlier files give ".../pkg/50002.avi". Only the package folder is created, with mkdir, and
     * its result is ignored.
     */
    private fun getStorageName(): String {
        val sDir = Environment.getExternalStorageDirectory()
        val path = "${sDir.absolutePath}${File.separator}${mContext.packageName}${File.separator}${System.currentTimeMillis()}${mRecordList.size}.avi"
        val file = File(sDir.absolutePath, mContext.packageName)
        if (!file.exists()) {
            file.mkdir()
        }
        return path
    }

    /**
     * type 1 checks the video speaker; any other value checks the audio speaker.
     */
    fun isSpeaking(type: Int): Boolean {
        return if (type == 1) mMeetingBean.getVideoChairPeer() == mPgName else mMeetingBean.getAudioChairPeer() == mPgName
    }

    /**
     * The chair switches directly, taking the device id from the part of the uuid before the first
     * '_' and input and channel from the bean's own getters. Others send the full uuid to the
     * chair as "0202@0@14@group@json", which the chair's handler splits.
     */
    fun sendNewInput(device: DeviceInputBean.InfoBean.VideoBean, type: Int) {
        if (mMeetingBean.getChairPeer() == mPgName) {
            val uuid: String = "_DEV_${device.getUuid().split("_")[0]}"
            inviteAndSwitch(uuid, type, device.getName(), device.getId().toString(), device.getChannel().toString())
        } else {
            val json = JSONObject()
            json.put("uuid", device.getUuid())
            json.put("type", type.toString())
            json.put("name", device.getName())
            P2PSdk.getInstance().sendMsg(mMeetingBean.getChairPeer(), "0202@0@14@${mMeetingBean.getMeetingGroup()}@$json")
        }

    }

    /**
     * 关闭当前发言视频或音频
     */
    fun sendStopSpeak(i: Int) {
        // Stops the local stream of that kind first, then tells the chair with code 13 so that it
        // can switch back to itself.
        if (i == 1)
            stopVideo()
        else
            stopAudio()
        P2PSdk.getInstance().sendMsg(mMeetingBean.getChairPeer(), "0202@0@13@${mMeetingBean.getMeetingGroup()}@$i")
    }

    /**
     * Goes out through PgLive's notify channel, not sendMsg, with the text and device name joined
     * by "@@@".
     */
    fun sendTextMsg(msg: String) {
        mLive?.NotifySend("$msg@@@$mDeviceName")
    }

    /**
     * Only the current video speaker restarts its video with the new Mode. BitRate is 256 for mode
     * 2 and 512 otherwise; for example, mode 3 gives 512.
     */
    fun changeVideoMode(mode: Int) {
        if (mMeetingBean.getVideoChairPeer() == mPgName) {
            mLive?.VideoStop()
            mLive?.setM_sVideoParam("(Code){3}(Mode){$mode}(FrmRate){60}(Portrait){1}(BitRate){${if (mode == 2) 256 else 512}}(MaxStream){10}(Forward){0}")
            mLive?.VideoStart(null)
        }
    }

    /**
     * Grows by one on each successful startRecord; its size supplies both the file index and the
     * file-name suffix.
     */
    private val mRecordList = ArrayList<MeetingFile>()
    /**
     * All callbacks are made through ?., so events are dropped while this is null.
     */
    var mMeetingListener: MeetingListener? = null

}
