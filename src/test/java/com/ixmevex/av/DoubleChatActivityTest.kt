/*
 * Tests a two-way video call under Robolectric. Setup places the call from this node to a second
 * node, reads the call request, answers it, and checks that the loading view gives way to the
 * remote picture. Each test then ends the call from one side and checks the other side. Teardown
 * detaches and logs out both nodes, so the next test starts from a clean SDK.
 */
package com.ixmevex.av

import android.content.Intent
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import com.ixmevex.av.mvp.ui.video.DoubleChatActivity
import com.ixmevex.basemodule.utils.AppUtils
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sdk.P2PSdk
import stub.server.BackendServer

/**
 * A two-way video call from this phone to 李消防's phone, another node of the P2P stand-in, as a
 * device list's "chatAv" entry starts it.
 */
@RunWith(RobolectricTestRunner::class)
class DoubleChatActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BackendServer.start()
            AppUtils.changeHost(16)
        }
    }

    /**
     * These are set in callAndAnswer and used by the tests and teardown; call holds the raw
     * request message.
     */
    private lateinit var callee: PeerNode
    private lateinit var controller: ActivityController<DoubleChatActivity>
    private lateinit var call: String

    @Before
    fun callAndAnswer() {
        installTones()
        p2pLogin()
        callee = PeerNode("_DEV_U_2")
        val intent = Intent(RuntimeEnvironment.getApplication(), DoubleChatActivity::class.java)
                .putExtra("uuid", "U_2").putExtra("name", "李消防").putExtra("action", "request")
        controller = Robolectric.buildActivity(DoubleChatActivity::class.java, intent).setup()
        // Field 2 of the request is the call object, which here starts with
        // _DEV_U_2_Talking_Video. The tests close it or watch it by that name.
        call = callee.message("0003@0@_DEV_U_2_Talking_Video")
        assertTrue(controller.get().findViewById<View>(R.id.rl_loading)!!.visibility == View.VISIBLE)

        callee.acceptVideo(call, "_DEV_U_1")
        val remote = controller.get().findViewById<FrameLayout>(R.id.ll_warning)!!
        await { remote.childCount == 1 && remote.getChildAt(0) is SurfaceView }
        assertTrue(controller.get().findViewById<View>(R.id.rl_loading)!!.visibility == View.GONE)
    }

    @After
    fun logout() {
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
        callee.logout()
        // Runs the tasks the logouts left on the main looper, so they don't spill into the next
        // test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun hangingUpHereEndsTheCallThere() {
        controller.get().findViewById<View>(R.id.fl_hang_up)!!.performClick()
        assertTrue(controller.get().isFinishing)
        // Finishing alone doesn't run the lifecycle under Robolectric, so the screen is driven to
        // destroy before the callee's side is checked.
        controller.pause().stop().destroy()
        await { callee.closed.contains(call.split("@")[2]) }
    }

    @Test
    fun hangingUpThereClosesTheCallScreen() {
        // The callee sends request 33 on the call object, and this screen must take that as a
        // hang-up from the far end.
        callee.node.ObjectRequest(call.split("@")[2], 33, "", "")
        await { controller.get().isFinishing }
        // a finished screen is destroyed, as Android does; a live one would take the next call's events
        controller.pause().stop().destroy()
    }
}
