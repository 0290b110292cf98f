/*
 * Exercises the video wall screen under Robolectric. Each test opens it through ARouter as the
 * fire module does, then works a different part of it. The tests walk the org, group, device and
 * channel drawers, stream a channel from a camera node, and save a window template to the backend.
 * Others query a gateway's recordings for the day and check that a monitor setting survives
 * reopening its screen. Helpers find rows by their name text and wait out the tap debounce.
 * Teardown detaches and logs out the SDK and any peer node a test created.
 */
package com.ixmevex.av

import android.content.Intent
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.draleno.xiaoqianxindialog.view.SingleChoiceDialog
import com.ixmevex.av.mvp.ui.video.MonitorActivity
import com.ixmevex.av.mvp.ui.video.MonitorSettingActivity
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.widget.CommonWidget
import com.ixmevex.basemodule.widget.ModeDialog
import com.ixmevex.basemodule.widget.RecordingDialog
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import sdk.P2PSdk
import stub.server.BackendServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The video wall as the fire module's "monitoring" entry opens it, against the backend stand-in
 * and, for the streams, the P2P node stand-in with the camera or gateway as another node.
 */
@RunWith(RobolectricTestRunner::class)
class MonitorActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BackendServer.start()
            AppUtils.changeHost(16)
        }
    }

    /**
     * Stays null unless a test creates a peer node, so close logs one out only then.
     */
    private var peer: PeerNode? = null
    private lateinit var controller: ActivityController<MonitorActivity>
    /**
     * Reads the controller on each access, so it always gives the activity that open() built.
     */
    private val activity get() = controller.get()

    @Before
    fun open() {
        fireLogin()
        // ARouter starts the screen on the application. The started intent is taken from the
        // shadow and rebuilt with Robolectric, so the test holds the controller and its lifecycle.
        ARouter.getInstance().build("/av/MonitorActivity").withString("title", "视频监控")
                .withString("key", AppConfig.getFireLoginKey()).withString("host", AppConfig.getBaseUrl()).navigation()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        controller = Robolectric.buildActivity(MonitorActivity::class.java, intent).setup()
    }

    @After
    fun close() {
        // Detaches and logs out the SDK and any peer, then drains the main looper so nothing
        // queued reaches the next test.
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
        peer?.logout()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)!!

    /**
     * Rows without a tv_name view are skipped rather than failing the read.
     */
    private fun names(list: RecyclerView): List<String> = (0 until list.childCount)
            .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text?.toString() }

    private fun tap(list: RecyclerView, name: String) {
        // Idles the main looper for 600 ms before each tap, then clicks the first row whose name
        // matches exactly; with no match, first throws NoSuchElementException.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
        (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_name)?.text?.toString() == name }.performClick()
    }

    /**
     * Returns the most recently shown dialog of that type that is still showing; last throws when
     * there is none.
     */
    private fun <T> dialog(type: Class<T>): T = type.cast(ShadowDialog.getShownDialogs().last { type.isInstance(it) && it.isShowing })

    /** Drawer: org 小微物业, its camera group, the gate camera, its first channel. */
    private fun openGateChannel(): CommonWidget {
        await { names(list(R.id.mRecyclerView)).contains("小微物业") }
        tap(list(R.id.mRecyclerView), "小微物业")
        await { names(list(R.id.mSecondRecyclerView)).contains("摄像头") }
        tap(list(R.id.mSecondRecyclerView), "摄像头")
        // The group's devices sit in a list nested inside the first row of the second-level list.
        val group = list(R.id.mSecondRecyclerView).getChildAt(0).findViewById<RecyclerView>(R.id.mRecyclerView)!!
        await { names(group).isNotEmpty() }
        tap(group, "大门摄像头")
        await { names(list(R.id.mThirdRecyclerView)).isNotEmpty() }
        tap(list(R.id.mThirdRecyclerView), "大门通道1")
        // The opened channel appears as the first window in mLlMain.
        return activity.findViewById<LinearLayout>(R.id.mLlMain)!!.getChildAt(0) as CommonWidget
    }

    @Test
    fun drawerListsTheSeededOrgsAndTheirOnlineVideoDevices() {
        // Exact order is checked at every level: both orgs, then the first org's groups, then only
        // its online devices.
        await { names(list(R.id.mRecyclerView)) == listOf("小微物业", "城西消防站") }
        tap(list(R.id.mRecyclerView), "小微物业")
        await { names(list(R.id.mSecondRecyclerView)) == listOf("摄像头", "录像网关", "小微物业东区") }
        tap(list(R.id.mSecondRecyclerView), "摄像头")
        val group = list(R.id.mSecondRecyclerView).getChildAt(0).findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // the garage camera is offline
        await { names(group) == listOf("大门摄像头") }
        tap(group, "大门摄像头")
        // the camera's speaker (an output) is no source
        await { names(list(R.id.mThirdRecyclerView)) == listOf("大门通道1") }
    }

    @Test
    fun openingAChannelStreamsItFromTheCameraAndStopEndsIt() {
        p2pLogin()
        val camera = PeerNode("_DEV_CAM001").also { peer = it }
        val widget = openGateChannel()
        // The camera must receive a request for the channel, and the test requires its @0:0@
        // segment.
        val request = camera.message("0003@0@")
        assertTrue(request, request.contains("@0:0@"))

        // The camera answers toward _DEV_U_1, the node p2pLogin set up for this screen.
        camera.acceptVideo(request, "_DEV_U_1")
        val picture = widget.findViewById<FrameLayout>(R.id.mFrameLayout)!!
        // The window's frame holds a SurfaceView once the stream runs.
        await { picture.getChildAt(0) is SurfaceView }

        widget.findViewById<View>(R.id.iv_stop)!!.performClick()
        // Stop must close the stream object named in field 2 of the request: "o" for "0003@0@o@…".
        await { camera.closed.contains(request.split("@")[2]) }
    }

    @Test
    fun savingATemplateStoresTheOpenWindowsOnTheServer() {
        openGateChannel()
        // The mode button opens a list dialog, and item 1, the second, leads to the ModeDialog
        // where the template is named.
        activity.findViewById<View>(R.id.ll_mode)!!.performClick()
        val choice = dialog(AlertDialog::class.java)
        choice.listView.performItemClick(null, 1, 1)
        await { ShadowDialog.getShownDialogs().any { it is ModeDialog && it.isShowing } }
        val modeDialog = dialog(ModeDialog::class.java)
        modeDialog.findViewById<EditText>(R.id.et_name)!!.setText("大门")
        modeDialog.findViewById<Button>(R.id.btn_save)!!.performClick()

        // Saving writes to the server's videoModes records, and exactly one record is expected.
        val modes = BackendServer.get().records("videoModes")
        await { modes.size() == 1 }
        val mode = modes[0].asJsonObject
        assertEquals("大门", mode["name"].asString)
        // The record's content JSON must name the opened channel's uuid, CAM001_0_0.
        assertTrue(mode["content"].asString, mode["content"].asString.contains("\"uuid\":\"CAM001_0_0\""))
    }

    @Test
    fun recordingQueryForTheDayListsTheGatewaysRecordings() {
        p2pLogin()
        val gateway = PeerNode("_DEV_GW001").also { peer = it }
        // Playback asks through two single-choice dialogs, both confirmed as shown; the second one
        // picks the device to play back from.
        activity.findViewById<View>(R.id.mLLPlayBack)!!.performClick()
        await { ShadowDialog.getShownDialogs().any { it is SingleChoiceDialog && it.isShowing } }
        dialog(SingleChoiceDialog::class.java).findViewById<View>(com.draleno.xiaoqianxindialog.R.id.mTvChoice)!!.performClick()
        // the gateway of 小微物业 is the one device to play back from
        await { ShadowDialog.getShownDialogs().any { it is SingleChoiceDialog && it.isShowing } }
        dialog(SingleChoiceDialog::class.java).findViewById<View>(com.draleno.xiaoqianxindialog.R.id.mTvChoice)!!.performClick()
        val recording = dialog(RecordingDialog::class.java)
        val source = recording.findViewById<TextView>(R.id.sp_input)!!
        // The source field fills itself once the gateway's inputs are known.
        await { source.text.toString() == "录像通道1" }
        // Each time picker is confirmed as shown, so its default time stays. Its button is found
        // by its text.
        for (id in intArrayOf(R.id.tv_start_time, R.id.tv_end_time)) {
            recording.findViewById<View>(id)!!.performClick()
            val picker = ShadowDialog.getLatestDialog()
            val ok = ArrayList<View>()
            picker.window!!.decorView.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT)
            ok.first().performClick()
        }
        recording.findViewById<View>(R.id.btn_inquire)!!.performClick()

        // The expected query names the current day as yyyy-MM-dd in the default locale, followed
        // by T.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // The reply below is sent only after the gateway has received a query with this prefix.
        gateway.message("0100@0,1,8,${today}T")
        // The reply lists comma-separated paths, and the dialog shows only the last segment of
        // each: /rec/1/0/08.00.00-08.30.00.avi becomes 08.00.00-08.30.00.avi.
        gateway.node.ObjectRequest("_DEV_U_1", 36, "0100@0@0@/rec/1/0/08.00.00-08.30.00.avi,/rec/1/0/12.15.00-12.45.00.avi", "")
        await { ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing && it.listView != null } }
        val files = dialog(AlertDialog::class.java).listView.adapter
        assertEquals(listOf("08.00.00-08.30.00.avi", "12.15.00-12.45.00.avi"), (0 until files.count).map { files.getItem(it).toString() })
    }

    @Test
    fun aNewMonitorSettingIsKeptAfterReopening() {
        activity.findViewById<View>(R.id.mLLSetting)!!.performClick()
        // The setting screen is built from the intent the wall started.
        val intent = shadowOf(activity).nextStartedActivity
        val setting = Robolectric.buildActivity(MonitorSettingActivity::class.java, intent).setup().get()
        // Selecting H265 and the high option and then saving must finish the screen.
        setting.findViewById<View>(R.id.rl_h265)!!.performClick()
        setting.findViewById<View>(R.id.rlHigh)!!.performClick()
        setting.findViewById<View>(R.id.btnSave)!!.performClick()
        assertTrue(setting.isFinishing)

        // A fresh screen built from the same intent must read back H265 selected, H264 cleared and
        // high selected.
        val reopened = Robolectric.buildActivity(MonitorSettingActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, reopened.findViewById<View>(R.id.iv_265)!!.visibility)
        assertEquals(View.GONE, reopened.findViewById<View>(R.id.iv_264)!!.visibility)
        assertEquals(View.VISIBLE, reopened.findViewById<View>(R.id.iv_high)!!.visibility)
    }
}
