package com.ixmevex.av

import android.Manifest
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import briletor.PgLive
import com.ixmevex.av.mvp.ui.meeting.MeetingActivity
import com.ixmevex.basemodule.mvp.ui.common.VersionInfoActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.xiaowei.Screens
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdk.P2PSdk
import stub.server.BackendServer

/**
 * 张工's phone holds an audio meeting and invites this phone (李消防's): the screen in front asks,
 * accepting opens the meeting, which joins the chair's group and lists the chair; the chair sees
 * the new member, and when the chair leaves the meeting ends here.
 */
@RunWith(RobolectricTestRunner::class)
class MeetingActivityTest {

    @Before
    fun reset() {
        BackendServer.start()
        AppUtils.changeHost(16)
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
        AppUtils.pgMessage = null
    }

    @Test
    fun acceptingAMeetingInviteOpensTheMeetingAndTheInviterSeesTheMember() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        fireLogin("13800000002", "654321")
        val front = Robolectric.buildActivity(VersionInfoActivity::class.java).setup().get()
        p2pLogin("_DEV_U_2", "李消防的移动设备")

        val chair = PeerNode("_DEV_U_1")
        val members = ArrayList<String>()
        val live = PgLive(3)
        live.Initialize(1, "_DEV_U_1", "", "", "", 6, "", app, chair.node, null, null, "meeting_audio_U_1",
                "meeting_group_U_1", "meeting_data_U_1", false)
        live.setOnEventListener(object : PgLive.OnEventListener {
            override fun event(sAct: String?, sData: String?, sRender: String?) {}
            override fun memberUpdate(action: Int, peer: String) {
                if (action == 0) members.add(peer) else members.remove(peer)
            }
            override fun notifyMessage(peer: String?, data: String?) {}
        })
        live.Start("_DEV_U_1")
        chair.node.ObjectRequest("_DEV_U_2", 36, "0201@0@meeting_group_U_1:安全例会:_DEV_U_1@@meeting_audio_U_1:0:1:0:0:10:8:0" +
                "@meeting_data_U_1:0@张工的移动设备@7@@", "")

        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val meeting = Screens.follow(front, 5000) as MeetingActivity
        await { members.contains("_DEV_U_2") }
        await { Screens.texts(meeting).containsAll(listOf("安全例会", "张工的移动设备")) }

        live.Stop()
        await { meeting.isFinishing }
        assertTrue(Screens.texts(meeting).toString(), !Screens.texts(meeting).contains("张工的移动设备"))
    }
}
