/*
 * Exercises calls between the fire user's app and the station's body camera over the P2P network,
 * from the device list through the camera's detail screen to the audio and video call screens.
 * start() installs the tones, logs the user in to the backend and to P2P, creates the camera's
 * PeerNode and opens the device list, so every test begins there. logout() undoes this and then
 * idles the main looper, so no call message reaches the next test. openFunction walks the UI to a
 * call screen and hangUp closes it, while the camera side sends and reads messages through its
 * PeerNode.
 */
package com.ixmevex.firemodule.mvp.ui.org

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixmevex.av.PeerNode
import com.ixmevex.av.installTones
import com.ixmevex.av.mvp.ui.video.AudioChatActivity
import com.ixmevex.av.mvp.ui.video.DoubleChatActivity
import com.ixmevex.av.p2pLogin
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.fireUserLogin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import sdk.P2PSdk

/** The fire user (on the P2P network as _DEV_U_2) and the station's body camera (_DEV_BC201), a node of the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceCallsTest {

    /**
     * The camera's side of each call: tests send messages and requests from it and read the
     * messages it has received.
     */
    private lateinit var camera: PeerNode
    private lateinit var devices: Activity

    @Before
    fun start() {
        installTones()
        val login = fireUserLogin()
        p2pLogin("_DEV_U_2", "李消防的移动设备")
        camera = PeerNode("_DEV_BC201")
        // the fire menu's device list
        fun find(nodes: List<Auth>?): Auth? = nodes?.firstNotNullOfOrNull { if (it.value == "device") it else find(it.children) }
        // The local find searches the permission tree depth first, checking each node before its
        // children, and returns the first node whose value is "device", or null if there is none.
        devices = Robolectric.buildActivity(DispatchListActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", find(login.auth)))
                .setup().get()
    }

    @After
    fun logout() {
        // The message listener is removed before logging out so the logout is not delivered to
        // this test's screens.
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
        camera.logout()
        // pgMessage is shared through AppUtils, and resetting it keeps one test's value from
        // reaching the next.
        AppUtils.pgMessage = null
        // Idling runs any main-thread work still posted by the closed calls before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    /** From the device list, the body camera's detail, its functions tab; taps the entry [name] and returns the screen it opens. */
    private fun openFunction(name: String): Activity {
        val rows = devices.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // A lambda, so each call reads the adapter's current data even after the list reloads.
        val data = { (rows.adapter as FireCommonListAdapter).data }
        await { data().any { it.name == "城西站执法记录仪" } }
        val row = data().indexOfFirst { it.name == "城西站执法记录仪" }
        // The row may lie outside the laid-out part of the list; scrolling to it and waiting makes
        // its view holder exist before the tap.
        rows.scrollToPosition(row)
        await { rows.findViewHolderForAdapterPosition(row) != null }
        rows.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val detail = Screens.follow(devices, 2000) as OrgDetailActivity

        // Tab index 1 is the functions tab, and its content is the view of fragments[1].
        detail.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        val grid = detail.fragments[1].requireView().findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // An always-false condition makes Screens.await wait the full 100 ms, giving the grid time
        // to bind its entries.
        Screens.await({ false }, 100)
        val entries = (0 until grid.childCount).map { grid.getChildAt(it) }
        // All three call functions must be offered before the requested one is tapped; first
        // throws if name is not among them.
        assertTrue(entries.map { it.findViewById<TextView>(R.id.tvContent)!!.text.toString() }.containsAll(listOf("请求视频", "视频对讲", "语音对讲")))
        entries.first { it.findViewById<TextView>(R.id.tvContent)!!.text.toString() == name }.performClick()
        return Screens.follow(detail, 2000)!!
    }

    /** Taps the call screen's hang-up or cancel [button]; the finished screen is destroyed, as Android does, which ends its request. */
    private fun hangUp(call: Activity, button: Int) {
        call.findViewById<View>(button)!!.performClick()
        // isFinishing shows that the tap called finish. The destroy that follows runs the screen's
        // own teardown, which ends its request.
        assertTrue(call.isFinishing)
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(call)
    }

    @Test
    fun theCamerasDetailOffersVideoTalkWhichCallsTheCamera() {
        val chat = openFunction("视频对讲") as DoubleChatActivity
        // The camera's reply is sent only after the call screen exists, so it is that screen which
        // receives it.
        camera.message("0003@0@_DEV_BC201_Talking_Video")
        assertEquals("城西站执法记录仪", chat.findViewById<TextView>(com.ixmevex.av.R.id.tv_matrix_name)!!.text.toString())
        // the call rings: cancelling it
        hangUp(chat, com.ixmevex.av.R.id.btn_cancel)
    }

    @Test
    fun voiceTalkAsksTheCameraForAVoiceChat() {
        val talk = openFunction("语音对讲") as AudioChatActivity
        camera.message("0002@0@_DEV_BC201watch_connect_audio")
        // The voice screen shows the station and the device name joined by a slash, while the
        // video screen shows the device name alone.
        assertEquals("城西消防站/城西站执法记录仪", talk.findViewById<TextView>(com.ixmevex.av.R.id.tvName)!!.text.toString())
        hangUp(talk, com.ixmevex.av.R.id.btnHangUp)
    }

    @Test
    fun anAcceptedVideoTalkFromTheCameraOpensTheCallScreen() {
        val video = "BC201_Talking_Video"
        // The camera first creates its video object addressed to the user, then sends the call
        // request that names it. The phone must answer before the video is opened.
        camera.node.ObjectAdd(video, "PG_CLASS_Video", "_DEV_U_2", 65572)
        camera.node.ObjectRequest("_DEV_U_2", 36, "0003@0@$video@PG_CLASS_Video@0x0004@0@0:0@3@7@40@3@5@1@_DEV_BC201", "")

        // The incoming request is shown as an AlertDialog, and the test waits for it before
        // reading its message.
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("收到来自城西站执法记录仪的语音对讲请求，是否接收？", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the phone answers; the camera then opens its video to the phone
        await { camera.messages.any { it.startsWith("0003@1@0@") } }
        // The camera sends this second request to its video object only after the phone has
        // accepted, so that the phone can open its view.
        camera.node.ObjectRequest(video, 32, "(Code){3}(Mode){7}(Rate){40}(Wnd){}", "")

        val chat = Screens.follow(devices, 5000) as DoubleChatActivity
        // The "passive" action marks this screen as answering a call rather than starting one.
        assertEquals("passive", chat.intent.getStringExtra("action"))
        val remote = chat.findViewById<FrameLayout>(com.ixmevex.av.R.id.ll_warning)!!
        // The remote picture arrives as a single SurfaceView added to ll_warning once the video is
        // open.
        await { remote.childCount == 1 && remote.getChildAt(0) is SurfaceView }
        hangUp(chat, com.ixmevex.av.R.id.fl_hang_up)
    }
}
