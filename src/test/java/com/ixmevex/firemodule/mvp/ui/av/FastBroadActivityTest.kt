package com.ixmevex.firemodule.mvp.ui.av

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.av.PeerNode
import com.ixmevex.av.await
import com.ixmevex.av.fireLogin
import com.ixmevex.av.p2pLogin
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.xiaowei.Screens
import com.google.gson.Gson
import org.robolectric.shadows.ShadowDialog
import com.tencent.bugly.Bugly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.P2PSdk
import stub.server.BackendServer

/**
 * The fast broadcasts as the broadcast screen opens them: one saved through the add form with an
 * output shows in the list, and running it lists the output, which is invited when tapped.
 */
@RunWith(RobolectricTestRunner::class)
class FastBroadActivityTest {

    /** The server, and the SDK's listener and node login that earlier test classes leave. */
    @Before
    fun reset() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        P2PSdk.getInstance().msgListener = null
        P2PSdk.getInstance().p2pLogout()
    }

    private fun click(list: RecyclerView, position: Int) {
        await { list.childCount > position }
        list.getChildAt(position).performClick()
    }

    @Test
    fun savedFastBroadcastIsListedAndRunsToItsOutput() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        fireLogin("13800000002", "654321")
        p2pLogin("_DEV_U_2", "李消防的移动设备")
        val speaker = PeerNode("_DEV_SPK001")

        val modes = Robolectric.buildActivity(BroadModeActivity::class.java).setup().get()
        click(modes.findViewById(R.id.mRecyclerView)!!, 3)
        val list = Robolectric.buildActivity(com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity::class.java,
                shadowOf(modes).nextStartedActivity).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!

        list.findViewById<View>(R.id.fl_click)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvChoice)!!.performClick()
        val form = Screens.follow(list, 2000) as AddFastBroadActivity
        val nameRow = form.mAdapter.data.indexOfFirst { it.tag == "name" }
        await { form.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(nameRow) != null }
        form.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(nameRow)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.mEtContent)!!.setText("午间广播")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm)!!.performClick()
        // the output picked in the device list
        form.getOutputWidget()!!.findViewById<View>(R.id.base_imageview)!!.performClick()
        val pick = shadowOf(form).nextStartedActivityForResult.intent
        val speakerRow = Gson().fromJson("{\"uuid\":\"SPK001_1_0\",\"name\":\"广场音柱\",\"sub_category\":\"audioout\"}", FireBean::class.java)
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("selectList", arrayListOf(speakerRow)))
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        // the list reloads and shows the saved broadcast
        await { rows.getChildAt(0)?.findViewById<TextView>(R.id.tvName)?.text?.toString() == "午间广播" }

        click(rows, 0)
        val broad = Robolectric.buildActivity(FastBroadActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val outputs = broad.findViewById<RecyclerView>(R.id.lowRecyclerView)!!
        click(outputs, 0)
        assertEquals("广场音柱", outputs.getChildAt(0).findViewById<TextView>(R.id.tvName)!!.text.toString())
        await { speaker.messages.isNotEmpty() }
        assertTrue(speaker.messages.last(), speaker.messages.last().startsWith("0201@0@"))
    }
}
