/*
 * Drives the meeting screens end to end under Robolectric. Each test logs this phone into the
 * backend and the P2P network, has peer nodes send meeting messages or wait for them, then follows
 * the screens the app opens and checks their texts or what the peers received. The reset before
 * every test starts BackendServer, chooses the hosts and clears the P2P listener, login and held
 * call request, so no session carries into the next test. Replies and screen changes arrive
 * asynchronously, so tests poll with await. The steps in each test run in a fixed order: login,
 * then the front screen, then the P2P login, then the peer's request, because the invite is asked
 * on the screen in front.
 */
package com.ixmevex.av

import android.Manifest
import android.content.ContextWrapper
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import briletor.PgLive
import com.ixmevex.av.mvp.ui.meeting.CreateMeetingActivity
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.av.MeetingInviteActivity
import com.ixmevex.firemodule.mvp.ui.av.MeetingSelectListFragment
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.av.mvp.ui.meeting.MeetingActivity
import com.ixmevex.basemodule.mvp.ui.common.VersionInfoActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.widget.MeetingMsgDialog
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.loginAs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
 * the new member, and when the chair leaves the meeting ends here. A meeting this phone starts
 * (会议记录 → 发起会议) invites the device picked and lists it when it joins; so does one 张工 starts
 * from the XiaoWei function tab (功能 → 会议 → 发起会议). The fire main screen offers the running
 * meetings this user is not in.
 */
@RunWith(RobolectricTestRunner::class)
class MeetingActivityTest {

    @Before
    fun reset() {
        BackendServer.start()
        // Sets SERVER_VERSION to 16. Only when the xiaowei.host system property holds a host:port
        // does it also point the HTTP, upload, socket and P2P hosts at that machine; without the
        // property the hosts stay as they were.
        AppUtils.changeHost(16)
        // Later tests wait for msgListener to become non-null as the sign that a new P2P login
        // finished, so a listener left over from the previous test would end that wait at once.
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
        // A held request would otherwise be shown by the first screen this test creates, on top of
        // what the test expects.
        AppUtils.pgMessage = null
    }

    @Test
    fun acceptingAMeetingInviteOpensTheMeetingAndTheInviterSeesTheMember() {
        val app = RuntimeEnvironment.getApplication()
        // Both permissions are granted up front so accepting goes straight to the meeting; the
        // next test covers the case where they are denied.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        fireLogin("13800000002", "654321")
        // This activity is the screen in front that asks about the invite, and follow(front, ...)
        // later reads the screen started from it.
        val front = Robolectric.buildActivity(VersionInfoActivity::class.java).setup().get()
        p2pLogin("_DEV_U_2", "李消防的移动设备")

        // The peer node _DEV_U_1 acts as the chair. The audio, group and data object names passed
        // to Initialize are the same names that the invite string below carries.
        val chair = PeerNode("_DEV_U_1")
        val members = ArrayList<String>()
        val live = PgLive(3)
        live.Initialize(1, "_DEV_U_1", "", "", "", 6, "", app, chair.node, null, null, "meeting_audio_U_1",
                "meeting_group_U_1", "meeting_data_U_1", false)
        live.setOnEventListener(object : PgLive.OnEventListener {
            override fun event(sAct: String?, sData: String?, sRender: String?) {}
            override fun memberUpdate(action: Int, peer: String) {
                // Action 0 adds the peer and any other action removes it, so members holds the
                // peers currently in the chair's group.
                if (action == 0) members.add(peer) else members.remove(peer)
            }
            override fun notifyMessage(peer: String?, data: String?) {}
        })
        // Started before the invite is sent, so the group named in the invite already exists when
        // the accepted meeting joins it.
        live.Start("_DEV_U_1")
        // A method-36 request to this phone. Its '@'-separated fields name the chair's group,
        // audio and data objects, the topic and the chair's device name, which the meeting screen
        // is later checked for.
        chair.node.ObjectRequest("_DEV_U_2", 36, "0201@0@meeting_group_U_1:安全例会:_DEV_U_1@@meeting_audio_U_1:0:1:0:0:10:8:0" +
                "@meeting_data_U_1:0@张工的移动设备@7@@", "")

        // The dialog appears only after the P2P message is handled, so the test polls for it
        // before pressing its positive button.
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The cast fails the test unless accepting opened a MeetingActivity from the front screen.
        val meeting = Screens.follow(front, 5000) as MeetingActivity
        // Membership is checked from the chair's side, through memberUpdate.
        await { members.contains("_DEV_U_2") }
        await { Screens.texts(meeting).containsAll(listOf("安全例会", "张工的移动设备")) }

        // Stopping the chair's live session must finish the meeting screen and drop the chair's
        // device from its texts; the assertion message prints every remaining text.
        live.Stop()
        await { meeting.isFinishing }
        assertTrue(Screens.texts(meeting).toString(), !Screens.texts(meeting).contains("张工的移动设备"))
    }

    @Test
    fun aMeetingInviteAcceptedWithoutTheCameraAndMicrophoneOpensNoMeeting() {
        fireLogin("13800000002", "654321")
        val front = Robolectric.buildActivity(VersionInfoActivity::class.java).setup().get()
        // No permissions are granted in this test, so accepting has to ask the user for them.
        p2pLogin("_DEV_U_2", "李消防的移动设备")
        // Uses the same invite layout with its own group, audio and data names, so nothing of the
        // first test's meeting is reused.
        PeerNode("_DEV_U_1").node.ObjectRequest("_DEV_U_2", 36, "0201@0@meeting_group_U_1b:周例会:_DEV_U_1@@meeting_audio_U_1b:0:1:0:0:10:8:0" +
                "@meeting_data_U_1b:0@张工的移动设备@8@@", "")
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val invite = ShadowDialog.getLatestDialog() as AlertDialog
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // the user denies both when the system asks the screen that showed the invite
        var screen = invite.context
        // Unwraps ContextWrapper layers until it reaches the FragmentActivity behind the dialog,
        // because the RxPermissions fragment is looked up in that activity's fragment manager.
        while (screen !is FragmentActivity) screen = (screen as ContextWrapper).baseContext
        val asking = screen.supportFragmentManager
        // The fragment exists only once the accept click has started the permission request.
        await { asking.findFragmentByTag("RxPermissions") != null }
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Hands the denial straight to the fragment's result callback, as the system would once
        // the user answers.
        asking.findFragmentByTag("RxPermissions")!!.onRequestPermissionsResult(42, permissions,
                intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // A null result within 500 ms means that the front screen started no screen at all,
        // meeting or otherwise.
        assertNull(Screens.follow(front, 500))
    }

    @Test
    fun aMeetingStartedFromTheMeetingRecordsInvitesThePickedDeviceAndListsItWhenItJoins() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The login's auth tree and orgcode are used below, for the list page and for the service
        // login.
        val login = com.ixmevex.xiaowei.fireUserLogin()
        // logged in with the org code as the fire main screen does: the station's code ends in "_1", so
        // its node sends its messages itself (P2PSdk.sendMsg)
        val service = Robolectric.buildService(com.ixmevex.basemodule.service.PgService::class.java).create().get()
        (service.onBind(Intent(app, com.ixmevex.basemodule.service.PgService::class.java)) as com.ixmevex.basemodule.service.PgServiceInterface)
                .login("_DEV_U_2", "李消防的移动设备", com.ixmevex.basemodule.config.AppConfig.getP2pHost(),
                        com.ixmevex.basemodule.config.AppConfig.getP2pPort(), 15000, login.info.orgcode ?: "", "", 1)
        // The binder's login has finished once P2PSdk has a listener again; the reset cleared it
        // before this test.
        await { P2PSdk.getInstance().msgListener != null }
        // Peer node _DEV_MTX001 is the device behind the first row of the picker. It receives the
        // invitation and answers it.
        val matrix = PeerNode("_DEV_MTX001")

        // Searches the auth tree depth first for the node whose value is "conferenceList": each
        // node is returned if it matches, otherwise the first match among its children, and null
        // when there is none.
        fun find(nodes: List<Auth>?): Auth? = nodes?.firstNotNullOfOrNull { if (it.value == "conferenceList") it else find(it.children) }
        val list = Robolectric.buildActivity(DispatchListActivity::class.java,
                Intent(app, DispatchListActivity::class.java).putExtra("auth", find(login.auth))).setup().get()
        // fl_click opens the page's menu dialog. Confirming it with mTvChoice, without picking a
        // row, is expected to open CreateMeetingActivity.
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvChoice)!!.performClick()
        val create = Screens.follow(list, 2000) as CreateMeetingActivity
        create.findViewById<EditText>(R.id.etTopic)!!.setText("月度例会")
        create.findViewById<EditText>(R.id.etContent)!!.setText("消防安全")
        create.findViewById<EditText>(R.id.etSpeaker)!!.setText("李消防")

        create.findViewById<View>(R.id.mBtnInviteMember)!!.performClick()
        // The invite button starts the picker for a result. Robolectric also records that start as
        // a plain started activity, so the next line takes it off that list too.
        val pick = shadowOf(create).nextStartedActivityForResult.intent
        shadowOf(create).nextStartedActivity
        // Robolectric does not launch the picker, so it is built by hand from the recorded intent.
        val invite = Robolectric.buildActivity(MeetingInviteActivity::class.java, pick).setup().get()
        val matrices = invite.supportFragmentManager.fragments.filterIsInstance<MeetingSelectListFragment>()[0]
        val rows = matrices.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Rows load asynchronously. After clicking row 0, the test waits until the first item's vo
        // is set before it invites.
        await { rows.childCount > 0 }
        rows.getChildAt(0).performClick()
        await { matrices.mAdapter.data[0].vo != null }
        invite.findViewById<View>(R.id.btnInvite)!!.performClick()
        // btnInvite sets the picker's result, which the test then delivers to the create screen
        // with the same intent and RESULT_OK.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(invite).resultIntent)
        // the screen's buttons share one debounce
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // The looper idled for two seconds first, so this click falls outside the shared debounce
        // window of the earlier invite click and is not dropped.
        create.findViewById<View>(R.id.btnCreate)!!.performClick()
        val meeting = Screens.follow(create, 5000) as MeetingActivity

        // The matrix's received message that starts with the invite prefix; the topic typed on the
        // form must appear in it.
        val invitation = matrix.message("0201@0@meeting_group")
        assertTrue(invitation, invitation.contains(":月度例会:"))
        // The matrix answers with its own prefix followed by the invitation's fifth '@' field
        // (index 4). That answer is how it joins, after which the meeting must list its name.
        matrix.node.ObjectRequest("_DEV_U_2", 36, "0201@1@0@@" + invitation.split("@")[4], "")
        await { Screens.texts(meeting).containsAll(listOf("月度例会", "会议室矩阵")) }
    }

    @Test
    fun aMeetingStartedFromTheXiaoWeiFunctionTabInvitesBothPickedDevices() {
        // AppUtils.showToast(resId) and isDebug read Bugly.applicationContext, so it is set to the
        // test application before logging in.
        com.tencent.bugly.Bugly.applicationContext = RuntimeEnvironment.getApplication()
        com.ixmevex.basemodule.utils.RouteUtils.clearCache()
        Screens.grantPermissions()
        Screens.bindServices()
        // The cast fails the test unless this login lands on the XiaoWei MainActivity.
        val main = loginAs("13800000001", "123456") as com.ixmevex.xiaowei.ui.common.MainActivity
        // the main screen's node logs in with the org code ("BJG001_1")
        await { P2PSdk.getInstance().msgListener != null }
        // Two peer nodes, one for the first row of each of the two picker tabs used below.
        val matrix = PeerNode("_DEV_MTX001")
        val gateway = PeerNode("_DEV_GW001")

        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(com.ixmevex.xiaowei.R.id.mBottomNavigationView)!!
                .selectedItemId = com.ixmevex.xiaowei.R.id.tab_func
        // The function tab's list fills asynchronously; its first entry leads to the meeting page.
        await { (main.findViewById<RecyclerView>(com.ixmevex.xiaowei.R.id.mFunctionRecyclerView)?.childCount ?: 0) > 0 }
        main.findViewById<RecyclerView>(com.ixmevex.xiaowei.R.id.mFunctionRecyclerView)!!.getChildAt(0).performClick()
        val page = Screens.follow(main, 2000) as com.ixmevex.firemodule.mvp.ui.common.PageSlidingActivity
        // A condition that never holds makes await run for its full 600 ms, giving the page time
        // to settle before the menu click.
        Screens.await({ false }, 600)
        page.findViewById<View>(R.id.fl_click)!!.performClick()
        Screens.await({ false }, 100)
        val choices = ShadowDialog.getLatestDialog()
        val items = choices.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        (0 until items.childCount).map { items.getChildAt(it) }.first { it.findViewById<android.widget.TextView>(R.id.md_title)!!.text == "发起会议" }.performClick()
        choices.findViewById<View>(R.id.mTvChoice)!!.performClick()
        val create = Screens.follow(page, 2000) as CreateMeetingActivity
        create.findViewById<EditText>(R.id.etTopic)!!.setText("物业例会")
        create.findViewById<EditText>(R.id.etContent)!!.setText("设备巡查")
        create.findViewById<EditText>(R.id.etSpeaker)!!.setText("张工")

        Screens.await({ false }, 600)
        create.findViewById<View>(R.id.mBtnInviteMember)!!.performClick()
        val pick = shadowOf(create).nextStartedActivityForResult.intent
        val invite = Robolectric.buildActivity(MeetingInviteActivity::class.java, pick).setup().get()
        // Only the first two selection tabs are used, and the first row is picked in each, so two
        // devices are invited.
        for (tab in invite.supportFragmentManager.fragments.filterIsInstance<MeetingSelectListFragment>().take(2)) {
            val rows = tab.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)!!
            await { rows.childCount > 0 }
            rows.getChildAt(0).performClick()
            await { tab.mAdapter.data[0].vo != null }
        }
        // Pauses like the one before the invite click, so that each click lands outside the
        // previous one's debounce.
        Screens.await({ false }, 600)
        invite.findViewById<View>(R.id.btnInvite)!!.performClick()
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(invite).resultIntent)
        Screens.await({ false }, 600)
        create.findViewById<View>(R.id.btnCreate)!!.performClick()
        assertTrue(Screens.follow(create, 5000) is MeetingActivity)

        // Both peers must each have received an invitation that carries the typed topic.
        for (invitation in listOf(matrix, gateway).map { it.message("0201@0@meeting_group") }) {
            assertTrue(invitation, invitation.contains(":物业例会:"))
        }
    }

    @Test
    fun theFireMainScreenOffersTheRunningMeetingThisUserIsNotIn() {
        // 张工's meeting is running and 李消防 is not in it
        BackendServer.get().records("conferences").add(com.google.gson.JsonParser.parseString("""{"id": 2, "name": "值班例会",
                "cGroup": "G2", "cAdmin": "U_1", "cAudioLive": "A2", "cData": "D2", "createrName": "张工", "joined": []}"""))
        com.tencent.bugly.Bugly.applicationContext = RuntimeEnvironment.getApplication()
        com.ixmevex.basemodule.utils.RouteUtils.clearCache()
        Screens.grantPermissions()
        Screens.bindServices()
        // The seeded conference has an empty joined list, so this user is not in it. The fire
        // user's login must land on the fire MainActivity, which offers that conference.
        assertTrue(loginAs("13800000002", "654321") is com.ixmevex.firemodule.mvp.ui.common.MainActivity)

        // The offer comes as a MeetingMsgDialog after login; the test polls until one is showing.
        await { ShadowDialog.getShownDialogs().any { it is MeetingMsgDialog && it.isShowing } }
        val rows = ShadowDialog.getShownDialogs().filterIsInstance<MeetingMsgDialog>()[0].findViewById<RecyclerView>(R.id.recyclerView)!!
        // Measured and laid out by hand at 600×1000 so the RecyclerView binds its rows; without a
        // layout pass, childCount would stay 0.
        rows.measure(0, 0)
        rows.layout(0, 0, 600, 1000)
        // Exactly one row, made from the conference's createrName followed by the invitation text.
        assertEquals(listOf("张工 邀请您加入会议"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<android.widget.TextView>(R.id.tvContent)!!.text.toString() })
    }
}
