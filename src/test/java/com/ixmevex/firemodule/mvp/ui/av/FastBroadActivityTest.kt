package com.ixmevex.firemodule.mvp.ui.av

import android.Manifest
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.av.PeerNode
import com.ixmevex.av.await
import com.ixmevex.av.fireLogin
import com.ixmevex.av.p2pLogin
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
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
 * The saved fast broadcasts as the broadcast screen opens them: the list shows the saved one, and
 * running it lists its output, which is invited when tapped.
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
        await { rows.childCount > 0 }
        assertEquals("早间广播", rows.getChildAt(0).findViewById<TextView>(R.id.tvName)!!.text.toString())

        click(rows, 0)
        val broad = Robolectric.buildActivity(FastBroadActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val outputs = broad.findViewById<RecyclerView>(R.id.lowRecyclerView)!!
        click(outputs, 0)
        assertEquals("广场音柱", outputs.getChildAt(0).findViewById<TextView>(R.id.tvName)!!.text.toString())
        await { speaker.messages.isNotEmpty() }
        assertTrue(speaker.messages.last(), speaker.messages.last().startsWith("0201@0@"))
    }
}
