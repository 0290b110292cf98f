/*
 * Drives three ways of inviting devices into a broadcast and checks the invitation each device
 * receives. @Before starts BackendServer, changes the host, clears the P2PSdk listener and logs
 * the SDK out, grants camera and microphone permissions, and only then logs in the fire user and
 * the P2P user. Each test creates its PeerNode devices first, drives the picking screens, and then
 * reads what each node was sent with message and a message prefix. tap() paces every click with a
 * two-second idle of the main looper so that consecutive taps on a list are each handled.
 */
package com.ixmevex.firemodule.mvp.ui.av

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.av.PeerNode
import com.ixmevex.av.await
import com.ixmevex.av.fireLogin
import com.ixmevex.av.mvp.ui.broadcast.BroadcastActivity
import com.ixmevex.av.mvp.ui.broadcast.CreateBroadcastActivity
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.mvp.ui.layout.MapOperationActivity
import com.ixmevex.xiaowei.page
import com.ixmevex.av.p2pLogin
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.Screens
import com.tencent.bugly.Bugly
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
import java.time.Duration

/**
 * The device pickers of broadcasts: 邀请 of a running audio broadcast lists the broadcast devices
 * and invites the two picked at their default outputs; the fast broadcast form's output picker
 * lists the audio outputs, and a broadcast saved with two of them invites both; a broadcast
 * started from the nearby list of 地理图层 (创建广播) invites the devices checked there.
 */
@RunWith(RobolectricTestRunner::class)
class BroadcastPickersTest {

    @Before
    fun reset() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        // The P2PSdk instance is shared across tests, so a listener or session left by an earlier
        // test is cleared before logging in again.
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        fireLogin("13800000002", "654321")
        p2pLogin("_DEV_U_2", "李消防的移动设备")
    }

    /** Taps the row whose text [id] ends in [name] (the debounce of the lists lets one tap a second through). */
    private fun tap(list: RecyclerView, id: Int, name: String) {
        // A row matches when the text view with this id ends with name, so any prefix shown before
        // the name is allowed.
        fun shows(row: View) = row.findViewById<TextView>(id)?.text?.toString()?.endsWith(name) == true
        await { (0 until list.childCount).any { shows(list.getChildAt(it)) } }
        // Advances the main looper's clock by two seconds before each click, which puts
        // consecutive taps outside the lists' debounce window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it) }.performClick()
    }

    @Test
    fun audioBroadcastInvitesTheTwoDevicesPickedThroughInvite() {
        // Each PeerNode is created before the screens open; message() on it later returns what the
        // app sent to that device id.
        val matrix = PeerNode("_DEV_MTX001")
        val gateway = PeerNode("_DEV_GW001")
        val modes = Robolectric.buildActivity(BroadModeActivity::class.java).setup().get()
        tap(modes.findViewById(R.id.mRecyclerView)!!, R.id.tvContent, modes.getString(R.string.av_audio_broadcast))
        val broad = Screens.follow(modes, 5000) as BroadcastActivity

        broad.findViewById<View>(R.id.btn_add)!!.performClick()
        val pick = shadowOf(broad).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(FireBroadSelectActivity::class.java, pick).setup().get()
        val rows = picker.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        tap(rows, R.id.tv_name, "会议室矩阵")
        tap(rows, R.id.tv_name, "录像网关")
        // Waits until the adapter has both rows checked, because the check state updates after the
        // clicks.
        await { picker.adapter().data.count { it.check } == 2 }
        picker.findViewById<View>(R.id.tvSend)!!.performClick()
        shadowOf(broad).receiveResult(pick, 1, shadowOf(picker).resultIntent)

        // both are invited to play the broadcast's audio at their default audio output
        val audio = matrix.message("0201@0@").split("@")[4]
        val gatewayAudio = gateway.message("0201@0@").split("@")[4]
        assertTrue(audio, audio.contains(":0:1:1:1:"))
        assertTrue(gatewayAudio, gatewayAudio.contains(":0:1:2:1:"))
        // Each node answers with the same parameters after the 0201@1@0@@ prefix, and the device
        // list is awaited only after both replies.
        matrix.node.ObjectRequest("_DEV_U_2", 36, "0201@1@0@@$audio", "")
        gateway.node.ObjectRequest("_DEV_U_2", 36, "0201@1@0@@$gatewayAudio", "")
        val list = broad.findViewById<LinearLayout>(R.id.listView)!!
        await { list.childCount == 2 }
        val names = (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name)!!.text.toString() }
        // Each row's name starts with the device name, so startsWith allows any text that follows.
        assertTrue(names.toString(), names.any { it.startsWith("会议室矩阵") } && names.any { it.startsWith("录像网关") })
    }

    @Test
    fun fastBroadcastWithTwoPickedOutputsInvitesBoth() {
        val east = PeerNode("_DEV_SPK002")
        val north = PeerNode("_DEV_SPK003")
        val modes = Robolectric.buildActivity(BroadModeActivity::class.java).setup().get()
        tap(modes.findViewById(R.id.mRecyclerView)!!, R.id.tvContent, modes.getString(R.string.fire_fast_broad))
        val list = Screens.follow(modes, 2000) as DispatchListActivity
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvChoice)!!.performClick()
        val form = Screens.follow(list, 2000) as AddFastBroadActivity
        // The name row is found by its tag, then waited for until it has a view holder before it
        // is tapped.
        val nameRow = form.mAdapter.data.indexOfFirst { it.tag == "name" }
        await { form.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(nameRow) != null }
        form.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(nameRow)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.mEtContent)!!.setText("晚间广播")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm)!!.performClick()

        // the output picker lists the audio outputs; two are checked and confirmed
        form.getOutputWidget()!!.findViewById<View>(R.id.base_imageview)!!.performClick()
        val pick = shadowOf(form).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(DispatchListActivity::class.java, pick).setup().get()
        val rows = picker.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        tap(rows, R.id.tvName, "东门音柱")
        tap(rows, R.id.tvName, "北门音柱")
        picker.findViewById<View>(R.id.tv_head)!!.performClick()
        // RESULT_OK is passed here instead of the picker's own result code.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }

        val saved = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        tap(saved, R.id.tvName, "晚间广播")
        // Tapping the saved broadcast starts FastBroadActivity, which is built from the list's
        // next started intent instead of through Screens.follow.
        val broad = Robolectric.buildActivity(FastBroadActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val outputs = broad.findViewById<RecyclerView>(R.id.lowRecyclerView)!!
        // Tapping both outputs on the broadcast screen sends the invitations that the two message
        // calls below read.
        tap(outputs, R.id.tvName, "东门音柱")
        tap(outputs, R.id.tvName, "北门音柱")
        east.message("0201@0@")
        north.message("0201@0@")
    }

    @Test
    fun broadcastFromTheNearbyListOfTheGeographicLayerInvitesThePickedDevices() {
        val server = PeerNode("_DEV_SRV001")
        val recorder = PeerNode("_DEV_BC201")
        // The map screen receives the planLayout node's title, value and URL as separate extras,
        // not the Auth object itself.
        val layer = RouteUtils.getLoginBean(AppConfig.fireLoginKey)!!.page("planLayout")
        val screen = Robolectric.buildActivity(MapOperationActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                MapOperationActivity::class.java).putExtra("title", layer.title).putExtra("type", layer.value).putExtra("url", layer.url_value)).setup().get()
        // the user moves the map to the station and lists the devices within 5 km
        screen.findViewById<MapView>(R.id.mapView)!!.map.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(LatLng(30.28, 120.15)).zoom(16f).build()))
        screen.findViewById<View>(R.id.tvNearby)!!.performClick()
        val nearby = ShadowDialog.getLatestDialog()
        // The distance is entered in metres: 5000 for the 5 km search.
        nearby.findViewById<EditText>(R.id.et_distance)!!.setText("5000")
        nearby.findViewById<View>(R.id.btn_search)!!.performClick()
        val rows = nearby.findViewById<RecyclerView>(R.id.listView)!!
        // Looks for the row whose name text equals name exactly, among the rows currently laid
        // out.
        fun row(name: String) = (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvName)?.text == name }
        for (name in listOf("监控矩阵服务器", "城西站执法记录仪")) {
            // Forces a layout at 600 by 2000 on every poll, so that rows which have arrived get
            // child views to search.
            await { rows.measure(0, 0); rows.layout(0, 0, 600, 2000); row(name) != null }
            // Sets the checkbox directly instead of clicking it.
            row(name)!!.findViewById<CheckBox>(R.id.cbCheck)!!.isChecked = true
        }
        nearby.findViewById<View>(R.id.mBtnBroad)!!.performClick()

        val create = Screens.follow(screen, 2000) as CreateBroadcastActivity
        // A single text on the create screen has to name both checked devices.
        assertTrue(Screens.texts(create).toString(), Screens.texts(create).any { it.contains("监控矩阵服务器") && it.contains("城西站执法记录仪") })
        create.findViewById<View>(R.id.rbAudio)!!.performClick()
        create.findViewById<View>(R.id.btnStart)!!.performClick()
        // Starting an audio broadcast leads on to BroadcastActivity within 5000 ms.
        assertTrue(Screens.follow(create, 5000) is BroadcastActivity)
        server.message("0201@0@")
        recorder.message("0201@0@")
    }

    /**
     * Casts to FireBroadSelectAdapter so the test can read each row's check flag.
     */
    private fun FireBroadSelectActivity.adapter() =
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter as com.ixmevex.firemodule.adapter.FireBroadSelectAdapter
}
