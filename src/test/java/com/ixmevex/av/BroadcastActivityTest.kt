/*
 * Runs a broadcast screen end to end under Robolectric. A logged-in node broadcasts to two
 * preselected cameras, and each camera node reads its invite and answers it. The member list is
 * then checked as the cameras join, a live joins and leaves, and a removed camera rejoins. P2PSdk
 * is a process-wide singleton, so each test first clears what earlier classes left in it.
 */
package com.ixmevex.av

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixmevex.av.mvp.ui.broadcast.BroadcastActivity
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import briletor.PgLive
import sdk.P2PSdk
import stub.server.BackendServer

/**
 * An audio broadcast from this phone to two cameras picked beforehand, as BroadModeActivity
 * starts it: both nodes get the invite, and each camera that answers shows in the member drawer;
 * a person that joins the live shows too and is removed when it leaves.
 */
@RunWith(RobolectricTestRunner::class)
class BroadcastActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The server starts once for the class, and changeHost points the app's calls at it,
            // as every class here does.
            BackendServer.start()
            AppUtils.changeHost(16)
        }
    }

    /** The SDK's message listener and node login that earlier test classes leave in this JVM. */
    @Before
    fun resetP2P() {
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
    }

    @Test
    fun audioBroadcastInvitesBothDevicesAndListsThem() {
        val app = RuntimeEnvironment.getApplication()
        // Camera and microphone are granted before the screen is built, so it can capture without
        // a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Both logins come before the activity is built: fireLogin for the backend, and p2pLogin
        // for the node the cameras answer as _DEV_U_1.
        fireLogin()
        p2pLogin()
        val gate = PeerNode("_DEV_CAM001")
        val garage = PeerNode("_DEV_CAM002")
        val devices = arrayListOf(MonitorDevice(uuid = "CAM001", category = "video"), MonitorDevice(uuid = "CAM002", category = "video"))
        // The extras carry the login key, type 3 and the two cameras to invite in inviteList.
        val intent = Intent(app, BroadcastActivity::class.java).putExtra("key", AppConfig.FIRE_KEY)
                .putExtra("type", 3).putParcelableArrayListExtra("inviteList", devices)
        val activity = Robolectric.buildActivity(BroadcastActivity::class.java, intent).setup().get()

        // Each camera node must receive an invite starting with this prefix. The gate's copy
        // supplies the fields that both replies use.
        val invite = gate.message("0201@0@")
        garage.message("0201@0@")

        // Each camera joins with the audio input the invite named.
        val audio = invite.split("@")[4]
        // The audio is field 4 after splitting on @. For an invite "0201@0@g:t:_DEV_U_1@@a:0:1@…"
        // it is "a:0:1", and it is echoed back in the join reply.
        gate.node.ObjectRequest("_DEV_U_1", 36, "0201@1@0@@$audio", "")
        garage.node.ObjectRequest("_DEV_U_1", 36, "0201@1@0@@$audio", "")
        val list = activity.findViewById<LinearLayout>(R.id.listView)!!
        await { list.childCount == 2 }
        val names = (0 until 2).map { (list.getChildAt(it).findViewById<TextView>(R.id.tv_name)!!).text.toString() }
        // The two rows can arrive in either order, so the gate name is looked for in both rows.
        assertTrue(names.toString(), names[0].startsWith("大门摄像头") || names[1].startsWith("大门摄像头"))
        assertTrue(names.toString(), names.any { it.startsWith("车库摄像头") })

        // 李消防's phone joins the live and leaves it again.
        val phone = PeerNode("_DEV_U_2")
        val live = PgLive(3)
        // The phone joins a live on the group taken from invite field 2, up to the first colon:
        // "g" from "g:t:_DEV_U_1". This is the same argument slot the meeting test fills with its
        // group name.
        live.Initialize(0, "_DEV_U_2", "", "", "", 6, "", app, phone.node, null, null, null, invite.split("@")[2].split(":")[0], null, false)
        live.Start("_DEV_U_1")
        // The live member adds a third row, and stopping the live must bring the count back to
        // two.
        await { list.childCount == 3 }
        live.Stop()
        await { list.childCount == 2 }

        // The gate camera removed from the drawer is listed again when it joins again.
        (0 until 2).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_name)!!.text.startsWith("大门摄像头") }
                .findViewById<View>(R.id.ivRemove)!!.performClick()
        // Removing the gate row leaves one row. The gate's next join reply must list it again
        // rather than keep it out.
        await { list.childCount == 1 }
        gate.node.ObjectRequest("_DEV_U_1", 36, "0201@1@0@@$audio", "")
        await { list.childCount == 2 }
    }
}
