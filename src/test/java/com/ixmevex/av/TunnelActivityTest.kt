/*
 * Checks that TunnelActivity, opened with a device uuid, loads a page into its WebView while this
 * phone and a peer logged in as that device are both on the P2P network. The server starts once
 * per class; the test logs in, brings the peer up, builds the activity and waits for a loaded URL,
 * and the @After step ends both sessions.
 */
package com.ixmevex.av

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.ixmevex.av.mvp.ui.tunnel.TunnelActivity
import com.ixmevex.basemodule.utils.AppUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.P2PSdk
import stub.server.BackendServer

/** A device's web page through the P2P tunnel, as a device list's "tunnel" entry opens it. */
@RunWith(RobolectricTestRunner::class)
class TunnelActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BackendServer.start()
            AppUtils.changeHost(16)
        }
    }

    private var device: PeerNode? = null

    @After
    fun logout() {
        // Cleared before logging out, so that a later p2pLogin, which waits for this listener to
        // turn non-null, cannot pass on what this test left behind.
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
        device?.logout()
        // Runs the work the logouts posted to the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tunnelToAnOnlineDeviceOpensItsPage() {
        installTones()
        p2pLogin()
        // PeerNode's constructor returns only after the peer's login succeeds, so the device is
        // online before the activity looks for it.
        device = PeerNode("_DEV_NVR001")
        val intent = Intent(RuntimeEnvironment.getApplication(), TunnelActivity::class.java).putExtra("uuid", "NVR001")
        val controller = Robolectric.buildActivity(TunnelActivity::class.java, intent).setup()
        val activity = controller.get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.mWebView)!!)
        await { web.lastLoadedUrl != null }
        assertEquals("http://127.0.0.1:9001?user=admin:pass=admin", web.lastLoadedUrl)
        controller.pause().stop().destroy()
    }
}
