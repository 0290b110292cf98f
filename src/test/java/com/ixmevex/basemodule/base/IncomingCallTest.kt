/*
 * Checks how this phone answers calls from another P2P node: PgService is logged in through its
 * binder as _DEV_U_1, and a Caller node logs into the same server, sends method-36 requests and
 * records every method-36 request it receives. Each test waits with a polling await that idles the
 * main looper, because P2P replies and dialogs arrive asynchronously. Tests cover a request that
 * arrives over P2P, one that arrives over the alarm socket and one held in AppUtils.pgMessage. The
 * server and hosts are set up once for the class; after each test the P2P login, the caller's
 * login and any held request are cleared.
 */
package com.ixmevex.basemodule.base

import android.Manifest
import android.app.KeyguardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import briletor.pgLibJNINode
import briletor.pgLibJNINodeProc
import com.ixmevex.basemodule.bean.PgMessage
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.SocketUtil
import com.ixmevex.basemodule.mvp.ui.common.VersionInfoActivity
import com.ixmevex.basemodule.service.PgService
import com.ixmevex.basemodule.service.PgServiceInterface
import com.ixmevex.basemodule.utils.AppUtils
import entity.RequestBean
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowKeyguardManager
import sdk.P2PSdk
import stub.server.BackendServer

/**
 * PgService logged in through the node stand-in; another node (the gate camera) asks this phone
 * for its video: the screen in front asks to accept, and accepting answers the caller.
 */
@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BackendServer.start()
            // Same host choice as the other tests: version 16, and with xiaowei.host set, every
            // host points at that machine.
            AppUtils.changeHost(16)
        }
    }

    /**
     * Kept in a field so that the teardown can log the caller out even when a test fails partway.
     */
    private var camera: Caller? = null

    @After
    fun logout() {
        // Clears the listener so the next test's wait for a non-null msgListener really waits for
        // its own login.
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
        // Sends the caller node's logout to pgConnectSvr, so its id is free for the next test's
        // Caller.
        camera?.node?.ObjectRequest("pgConnectSvr", 33, "", "pgLogout")
        AppUtils.pgMessage = null
        // Runs pending main-thread work so that nothing queued by this test runs during the next
        // one.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls up to 300 times, each time idling the main looper and sleeping 10 ms, then checks one
     * last time so that a success on the final round still passes.
     */
    private fun await(done: () -> Boolean) {
        for (i in 0 until 300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("nothing came in time", done())
    }

    @Test
    fun videoRequestShowsAcceptDialogAndAcceptingAnswersTheCaller() {
        val app = RuntimeEnvironment.getApplication()
        // Only the camera is granted, which this video request needs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val keyguard = app.getSystemService(KeyguardManager::class.java)!!
        // With the key guard locked, wakeUpAndUnlock has a key guard to lift, so the lock state
        // can be asserted below.
        shadowOf(keyguard).setKeyguardLocked(true)
        Robolectric.buildActivity(VersionInfoActivity::class.java).setup()

        val service = Robolectric.buildService(PgService::class.java).create().get()
        val binder = service.onBind(Intent(app, PgService::class.java)) as PgServiceInterface
        binder.login("_DEV_U_1", "张工的移动设备", AppConfig.getP2pHost(), AppConfig.getP2pPort(), 15000, "",
                AppConfig.getP2pHost() + ":9000", 1)
        // The login has finished once P2PSdk has a message listener.
        await { P2PSdk.getInstance().msgListener != null }

        val camera = Caller("_DEV_CAM001").also { this.camera = it }
        await { camera.loggedIn }
        val video = "CAM001_Video_main1"
        // The caller adds the video object that the following request names.
        camera.node.ObjectAdd(video, "PG_CLASS_Video", "_DEV_U_1", 65572)
        // A method-36 request to this phone whose last '@' field is the caller's own id; the
        // dialog text names the caller from the server's device record.
        camera.node.ObjectRequest("_DEV_U_1", 36, "0003@0@$video@PG_CLASS_Video@0x0004@0@0:0@3@7@40@3@5@1@_DEV_CAM001", "")

        await { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // the caller is named by the server's device record
        assertEquals("大门摄像头请求您的视频", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // the locked phone's key guard is lifted for the call and put back when its dialog closes
        val lock = Shadow.extract<ShadowKeyguardManager.ShadowKeyguardLock>(keyguard.newKeyguardLock("check"))
        // While the dialog is showing, the key guard is disabled, because relockKeyguard has not
        // run yet.
        assertFalse(lock.isEnabled)
        // Accepting closes the dialog; after the looper idles, relockKeyguard must have re-enabled
        // the lock.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(lock.isEnabled)
        // The caller must then receive the answer with the prefix this test expects for an
        // accepted request.
        await { camera.messages.any { it.startsWith("0003@1@0@") } }
    }

    @Test
    fun socketVideoMessageOpensFloatingPlayerThatRequestsTheCameraVideo() {
        // screens of earlier tests, still subscribed, would each open a player too
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(VersionInfoActivity::class.java).setup().get()
        val binder = Robolectric.buildService(PgService::class.java).create().get()
                .onBind(Intent(app, PgService::class.java)) as PgServiceInterface
        binder.login("_DEV_U_1", "张工的移动设备", AppConfig.getP2pHost(), AppConfig.getP2pPort(), 15000, "",
                AppConfig.getP2pHost() + ":9000", 1)
        await { P2PSdk.getInstance().msgListener != null }
        val camera = Caller("_DEV_CAM001").also { this.camera = it }
        await { camera.loggedIn }

        // Feeds a video message into SocketUtil as if it came from the socket, naming the camera
        // by uuid and deviceName.
        SocketUtil.dispatch("{\"t\":\"video\",\"p\":{\"uuid\":\"CAM001\",\"deviceName\":\"大门摄像头\"}}")
        await { camera.messages.any { it.startsWith("0003@0@") } }
        // The floating player is added to the front activity's window and shows the deviceName
        // from the socket message.
        val player = activity.window.decorView.findViewById<TextView>(R.id.tv_name)!!
        assertEquals("大门摄像头", player.text.toString())
        // the user stops the player, which cancels its request
        activity.window.decorView.findViewById<View>(R.id.iv_stop)!!.performClick()
        // Stopping must send the caller a message with the cancel prefix.
        await { camera.messages.any { it.startsWith("0003@2@") } }
    }

    @Test
    fun requestHeldWhileInBackgroundIsShownOnceByTheNextScreen() {
        val bean = RequestBean()
        bean.type = 0
        bean.deviceName = "大门摄像头"
        bean.videoStr = arrayOf("0003", "0", "CAM001_Video_main1")
        // The held request, created before any screen exists, is what the next screen created must
        // show.
        AppUtils.pgMessage = PgMessage(0, bean)

        val controller = Robolectric.buildActivity(VersionInfoActivity::class.java).setup()
        // Exactly one dialog after setup; pausing and resuming must not show the held request a
        // second time.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        controller.pause().resume()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    /** Another node of the P2P network; keeps the messages it receives. */
    private class Caller(user: String) : pgLibJNINodeProc.OnMJNINodeProcListener {
        val node = pgLibJNINode()
        val messages = ArrayList<String>()
        var loggedIn = false

        init {
            // The listener is set before Start so that the login reply below reaches OnReply.
            node.NodeProc = pgLibJNINodeProc().also { it.setListener(this) }
            node.Server = "Name=pgConnectSvr;Addr=" + AppConfig.getP2pHost() + ":" + AppConfig.getP2pPort() + ";Digest=1"
            node.Start(0)
            // The login request is tagged "pgLogin", the tag OnReply matches to set loggedIn.
            node.ObjectRequest("pgConnectSvr", 32, "(User){$user}(Pass){}(Param){}", "pgLogin")
        }

        override fun OnExtRequest(sObj: String, uMeth: Int, sData: String, uHandle: Int, sPeer: String): Int {
            // Only method-36 requests are kept; every request gets 0 back.
            if (uMeth == 36) messages.add(sData)
            return 0
        }

        override fun OnReply(sObj: String, uErr: Int, sData: String, sParam: String): Int {
            // Only an error-free reply to the "pgLogin" request sets loggedIn; any other reply
            // leaves it unchanged.
            if (sParam == "pgLogin" && uErr == 0) loggedIn = true
            return 0
        }
    }
}
