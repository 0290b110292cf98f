/*
 * Drives a PgMeeting whose events come back to this activity through MeetingListener. initView
 * either starts the meeting and sends invites (for the chair, or when there is no invite message)
 * or joins using the invite's group fields. groupMemberUpdate keeps llMembers in step with the
 * group, getCategory looks up a peer through AvApi, and onDestroy stops the meeting.
 */
package com.ixmevex.av.mvp.ui.meeting

import android.view.SurfaceView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.av.R
import com.ixmevex.av.api.AvApi
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.BroadcastInviteMsg
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.net.RxSchedulers
import entity.DeviceBean
import entity.MeetingBean
import entity.MeetingDevice
import listener.MeetingListener
import sdk.PgMeeting

/**
 * The meeting over the P2P network. The chair (isAdministrator, from CreateMeetingActivity: type,
 * name, participants, mainSpeaker) starts it and invites the participants at their outputs; an
 * invited device (msg, type, meetingId, from an accepted invite) joins the chair's group. Every
 * member is listed as it joins and removed as it leaves; the chair leaving ends the meeting.
 */
@Route(path = "/av/MeetingActivity")
class MeetingActivity : BaseActivity(), View.OnClickListener, MeetingListener {

    /**
     * Built lazily on applicationContext and first touched in initView, where the listener is set
     * before start or join so their events reach this activity.
     */
    private val meeting by lazy { PgMeeting(applicationContext) }
    private val isAdministrator by lazy { intent.getBooleanExtra("isAdministrator", false) }
    private val type by lazy { intent.getIntExtra("type", 1) }
    private val members by lazy { findViewById<LinearLayout>(R.id.llMembers) }

    override fun getLayoutId() = R.layout.av_activity_meeting

    override fun initView() {
        super.initView()
        meeting.mMeetingListener = this
        val msg = intent.getParcelableExtra<BroadcastInviteMsg>("msg")
        // A missing msg is treated as the chair's case, so an intent with neither isAdministrator
        // nor msg still starts a meeting.
        if (isAdministrator || msg == null) {
            findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name")
            // mainSpeaker is replaced by null when it is this device itself: uuid "x1" is dropped
            // if mPgName is "_DEV_x1".
            meeting.startMeeting(type, applicationContext, "meeting", intent.getParcelableExtra<DeviceBean.InfoBean>("mainSpeaker")
                    ?.takeIf { "_DEV_" + it.uuid != meeting.mPgName })
            @Suppress("UNCHECKED_CAST")
            val participants = intent.getSerializableExtra("participants") as? ArrayList<MonitorDevice>
            // A missing participants extra sends an empty invite list; each device becomes a
            // MeetingDevice through invitee.
            meeting.sendInvite(ArrayList(participants.orEmpty().map { invitee(it) }), "0", intent.getStringExtra("name"))
        } else {
            // groupName holds the group and the title joined by ':', so "g1:Weekly" gives group
            // "g1" and title "Weekly"; with no ':' the whole string is the group and the title is
            // null.
            val group = msg.groupName.orEmpty().split(":")
            findViewById<TextView>(R.id.tvTitle).text = group.getOrNull(1)
            meeting.joinMeeting(applicationContext, MeetingBean().apply {
                setChairPeer(msg.peer)
                setMeetingGroup(group[0])
                // Only the part before ':' of each class name is passed on: "v1:x" gives "v1", and
                // a null name stays null.
                setMeetingVideoClassName(msg.liveName?.split(":")?.get(0))
                setMeetingAudioClassName(msg.audioName?.split(":")?.get(0))
                setMeetingDataClassName(msg.dataName?.split(":")?.get(0))
            }, type)
        }
    }

    /** A participant at its outputs ("uuid_output_channel" of vo and ao). */
    private fun invitee(device: MonitorDevice) = MeetingDevice().apply {
        uuid = "_DEV_" + device.uuid
        deviceName = device.name
        // Only uuids of three or more parts are read: vo "d_1_2" gives vOut 1 and vOutChannel 2,
        // while a null or shorter one leaves the MeetingDevice defaults.
        device.vo?.uuid?.split("_")?.takeIf { it.size > 2 }?.let { vOut = it[1].toInt(); vOutChannel = it[2].toInt() }
        device.ao?.uuid?.split("_")?.takeIf { it.size > 2 }?.let { aOut = it[1].toInt(); aOutChannel = it[2].toInt() }
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.mainHeadBack) {
            finish()
        }
    }

    /** Every way out (the header back, the system back, the chair's stop) ends here, so the meeting stops once. */
    override fun onDestroy() {
        meeting.stopMeeting()
        super.onDestroy()
    }

    /**
     * type 1 adds a row, 0 removes the row found by the member's uuid tag, and any other value
     * does nothing; a uuid added twice gets two rows, and each removal takes out one of them.
     */
    override fun groupMemberUpdate(device: MeetingDevice, type: Int) {
        when (type) {
            1 -> members.addView(TextView(this).apply {
                // The tag is how type 0 finds this row again.
                tag = device.uuid
                text = device.deviceName
                textSize = 16f
                setPadding(24, 24, 24, 24)
            })
            0 -> members.findViewWithTag<View>(device.uuid)?.let { members.removeView(it) }
        }
    }

    override fun meetingStop() {
        // finish leads to onDestroy, so stopMeeting runs there as it does on every other exit.
        AppUtils.showToast(applicationContext, getString(R.string.av_meeting_stopped))
        finish()
    }

    override fun getCategory(uuid: String, callback: (String, String, String) -> Unit) {
        // PgMeeting passes a "_DEV_"-prefixed peer and the lookup takes the bare uuid: "_DEV_abc"
        // is sent as "abc". The callback runs only on a successful status; errors are only
        // printed.
        compositeDisposable.add(AvApi.getInstance().getDeviceInfo(uuid.removePrefix("_DEV_"))
                .compose(RxSchedulers.ioToMain())
                .subscribe({ if (it.isStatus) callback(it.data.category, it.data.name, it.data.flag) }, { it.printStackTrace() }))
    }

    /**
     * These MeetingListener events are handled with empty bodies.
     */
    override fun showSurfaceView(surfaceView: SurfaceView, self: Boolean) {}

    override fun startRecord(index: Int, liveName: String?, startTime: Long?, path: String?) {}

    override fun applyJoinMeeting(peer: String?, name: String?, type: Int) {}

    override fun speakChange(peer: String?, type: Int) {}

    override fun isAdministrator() {}
}
