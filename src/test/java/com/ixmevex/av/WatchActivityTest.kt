/*
 * Drives the broadcast invite flow end to end: a PeerNode logged in as the broadcaster runs a
 * PgLive over its own node and invites this phone, whose front screen shows an accept dialog.
 * Accepting sends the broadcaster an answer and starts WatchActivity; the test builds that
 * activity from the captured intent and waits for the live to report this phone as a member. The
 * @Before step clears what earlier test classes left in the shared JVM.
 */
package com.ixmevex.av

import android.Manifest
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import briletor.PgLive
import com.ixmevex.av.mvp.ui.broadcast.WatchActivity
import com.ixmevex.basemodule.http.SocketUtil
import com.ixmevex.basemodule.mvp.ui.common.VersionInfoActivity
import com.ixmevex.basemodule.utils.AppUtils
import entity.DeviceBean
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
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
 * 张工's node broadcasts audio and invites 李消防's phone: the phone asks to join, and accepting
 * opens the watch screen, which joins the broadcast's live.
 */
@RunWith(RobolectricTestRunner::class)
class WatchActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BackendServer.start()
            AppUtils.changeHost(16)
        }
    }

    /**
     * What earlier test classes leave in this JVM: the SDK's listener and login, screens still
     * subscribed to EventBus (each would take the invite), invites marked as shown.
     */
    @Before
    fun reset() {
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
        // Nulling EventBus's defaultInstance makes the next EventBus.getDefault() build a fresh
        // bus with no leftover subscribers.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        SocketUtil.meetingGroup.clear()
    }

    @Test
    fun acceptedInviteOpensWatchScreenThatJoinsTheBroadcast() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        fireLogin("13800000002", "654321")
        p2pLogin("_DEV_U_2", "李消防的移动设备")
        // This screen is the one in front that shows the invite dialog.
        Robolectric.buildActivity(VersionInfoActivity::class.java).setup()

        val chair = PeerNode("_DEV_U_1")
        val joined = ArrayList<String>()
        val live = PgLive(3)
        live.Initialize(0, "_DEV_U_1", "", "", "", 6, "", app, chair.node, null, null, null, null, null, false)
        live.setOnEventListener(object : PgLive.OnEventListener {
            override fun event(sAct: String, sData: String, sRender: String) {}
            // Peers reported with action 0 are recorded, and the test ends once this phone is
            // among them.
            override fun memberUpdate(action: Int, peer: String) { if (action == 0) joined.add(peer) }
            override fun notifyMessage(peer: String, data: String) {}
        })
        live.Start("_DEV_U_1")
        // Invites uuid "U_2", the device this phone logged in as "_DEV_U_2".
        live.setInviteList(listOf(DeviceBean.InfoBean().apply { uuid = "U_2" }), "张工", "张工")

        await { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Blocks until the broadcaster's node receives a message starting "0201@1@0@", the phone's
        // answer to the invite.
        chair.message("0201@1@0@")

        // Robolectric only records the start request, so the activity is built from this intent
        // next and sees the extras the accept step put in it.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WatchActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(WatchActivity::class.java, intent).setup()
        await { "_DEV_U_2" in joined }
    }
}
