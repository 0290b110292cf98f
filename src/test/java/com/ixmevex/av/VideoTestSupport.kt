/*
 * Helpers shared by the P2P screen tests. await drains Robolectric's main looper between short
 * sleeps until a condition holds, and asserts after 10 s. fireLogin and p2pLogin use it to block
 * until an HTTP login answers or the SDK has a message listener, and PeerNode uses it to block
 * until its own node's login reply. Callers start BackendServer and set the host first, as the
 * test classes here do.
 */
package com.ixmevex.av

import android.content.Intent
import android.media.RingtoneManager
import android.os.Looper
import briletor.pgLibJNINode
import briletor.pgLibJNINodeProc
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.service.PgService
import com.ixmevex.basemodule.service.PgServiceInterface
import com.ixmevex.basemodule.utils.RouteUtils
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import sdk.P2PSdk

/** Runs the main looper until the condition holds (up to 10 s: the full run is slower). */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        // Checked before idling, so a condition that already holds returns at once.
        if (done()) return
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives network and SDK threads time to post their results between drains.
        Thread.sleep(10)
    }
    // One last check after the deadline, so a condition that came true during the final sleep
    // still passes.
    assertTrue("nothing came in time", done())
}

/** The phone's alarm tone (rings while a call is pending) and notification tone, which screens play and stop. */
fun installTones() {
    for (type in intArrayOf(RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION)) {
        val tone = RingtoneManager.getDefaultUri(type)
        // Robolectric's ShadowMediaPlayer rejects a data source it has no media info for;
        // registering each default tone with a 3000 ms duration and no preparation delay lets
        // screens play and stop it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone), ShadowMediaPlayer.MediaInfo(3000, 0))
    }
}

/** The fire login of 张工 (or of the user given), saved as the fire module's login does. */
fun fireLogin(mobile: String = "13800000001", password: String = "123456") {
    var bean: LoginBean? = null
    HttpUtils.login(mobile, password) { b, _, _ -> bean = b }
    // If the login answers with a null bean, bean stays null and this wait ends in its timeout
    // assertion rather than at the !! below.
    await { bean != null }
    RouteUtils.saveLoginBean(AppConfig.FIRE_KEY, bean!!)
}

/** This phone on the P2P network as "_DEV_U_1" (or [user]), through PgService as the main screen does. */
fun p2pLogin(user: String = "_DEV_U_1", deviceName: String = "张工的移动设备") {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(PgService::class.java).create().get()
    // The binder is taken straight from onBind, so no bindService round trip is needed.
    val binder = service.onBind(Intent(app, PgService::class.java)) as PgServiceInterface
    binder.login(user, deviceName, AppConfig.getP2pHost(), AppConfig.getP2pPort(), 15000, "",
            AppConfig.getP2pHost() + ":9000", 1)
    // The SDK's message listener being set is what the tests take as the end of the login.
    await { P2PSdk.getInstance().msgListener != null }
}

/** Another node of the P2P network (a camera, a gateway, a phone); keeps what reaches it and answers volume queries. */
class PeerNode(private val user: String) : pgLibJNINodeProc.OnMJNINodeProcListener {
    val node = pgLibJNINode()
    /**
     * Data of every method-36 request this node receives, in arrival order; method-33 requests
     * record their object name in closed instead.
     */
    val messages = ArrayList<String>()
    val closed = ArrayList<String>()
    private var loggedIn = false

    init {
        // The listener is attached before Start, so callbacks reach this object from the node's
        // start onward.
        node.NodeProc = pgLibJNINodeProc().also { it.setListener(this) }
        node.Server = "Name=pgConnectSvr;Addr=" + AppConfig.getP2pHost() + ":" + AppConfig.getP2pPort() + ";Digest=1"
        node.Start(0)
        // The "pgLogin" param comes back in OnReply, which is how the reply to this request is
        // told apart.
        node.ObjectRequest("pgConnectSvr", 32, "(User){$user}(Pass){}(Param){}", "pgLogin")
        // Blocks the constructor for up to 10 s until that reply arrives with no error.
        await { loggedIn }
    }

    /** The last message that starts with [prefix], once one has come; other messages may reach this node too. */
    fun message(prefix: String): String {
        await { messages.any { it.startsWith(prefix) } }
        // When several messages match, the latest one is returned; earlier ones stay in messages.
        return messages.last { it.startsWith(prefix) }
    }

    /** Accepts the video request [request] ("0003@0@<object>@...") of the node [from]. */
    fun acceptVideo(request: String, from: String) {
        // For the request "0003@0@CAM001_Video_main1@PG_CLASS_Video@0x0004@0@0:0@3@7@40@..." the
        // split gives s[2] = "CAM001_Video_main1" and s[7..9] = "3", "7", "40", so this node adds
        // that object and sends "0003@1@0@3@7@40@<user>@CAM001_Video_main1" back to from.
        val s = request.split("@")
        node.ObjectAdd(s[2], "PG_CLASS_Video", from, 65572)
        node.ObjectRequest(from, 36, "0003@1@0@${s[7]}@${s[8]}@${s[9]}@$user@${s[2]}", "")
    }

    fun logout() {
        // Sent without waiting; no reply to "pgLogout" is handled.
        node.ObjectRequest("pgConnectSvr", 33, "", "pgLogout")
    }

    override fun OnExtRequest(sObj: String, uMeth: Int, sData: String, uHandle: Int, sPeer: String): Int {
        when (uMeth) {
            36 -> {
                // Every method-36 message is kept, volume queries included; a query "0013@0@2@1"
                // gives substring(7) = "2@1" and the reply "0013@1@0@2@1@50".
                messages.add(sData)
                // a broadcast's device list asks each device its volume ("0013@0@<input>@<channel>")
                if (sData.startsWith("0013@0@")) node.ObjectRequest(sPeer, 36, "0013@1@0@" + sData.substring(7) + "@50", "")
            }
            // Method-32 requests are answered at once with code 0 and empty data, through the
            // handle that came with them.
            32 -> node.ObjectExtReply(sObj, 0, "", uHandle)
            33 -> closed.add(sObj)
        }
        // Always returns 0, whatever the method.
        return 0
    }

    override fun OnReply(sObj: String, uErr: Int, sData: String, sParam: String): Int {
        // Only an error-free reply to the "pgLogin" request sets loggedIn, and nothing sets it
        // back.
        if (sParam == "pgLogin" && uErr == 0) loggedIn = true
        return 0
    }
}
