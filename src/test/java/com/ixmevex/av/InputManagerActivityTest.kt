/*
 * Checks the input source screen. It is built with two video devices and one audio device, and
 * then the second video row is tapped. The single event caught on the default EventBus must carry
 * JSON with that source moved first and marked current.
 */
package com.ixmevex.av

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixmevex.av.bean.InputInfo
import com.ixmevex.av.bean.InputInformation
import com.ixmevex.av.mvp.ui.meeting.InputManagerActivity
import entity.MeetingDevice
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A meeting's input sources: tapping a video source makes it the current one, first in the list,
 * and the whole configuration goes out on EventBus.
 */
@RunWith(RobolectricTestRunner::class)
class InputManagerActivityTest {

    private val posted = ArrayList<InputInformation>()

    /**
     * EventBus's default thread mode delivers on the posting thread, so the event is already in
     * posted when performClick returns.
     */
    @Subscribe
    fun onInputs(event: InputInformation) {
        posted.add(event)
    }

    @Test
    fun tappedSourceBecomesCurrentAndIsPosted() {
        fun device(name: String) = MeetingDevice().apply { uuid = name; deviceName = name }
        val intent = Intent(RuntimeEnvironment.getApplication(), InputManagerActivity::class.java)
                .putExtra("v", arrayListOf(device("CAM001"), device("CAM002")))
                .putExtra("a", arrayListOf(device("CAM003")))
        val activity = Robolectric.buildActivity(InputManagerActivity::class.java, intent).setup().get()
        // Registering after setup keeps anything posted during creation out of posted, so the
        // count must be exactly one.
        EventBus.getDefault().register(this)
        try {
            val list = activity.findViewById<RecyclerView>(R.id.videoInputRv)!!
            // Measuring and laying out at 1000×1000 makes the rows exist as children;
            // getChildAt(1) is the row for CAM002.
            list.measure(0, 0)
            list.layout(0, 0, 1000, 1000)
            list.getChildAt(1).findViewById<TextView>(R.id.tv_name)!!.performClick()

            assertEquals(1, posted.size)
            val info = Gson().fromJson(posted[0].json, InputInfo::class.java)
            // CAM002, the tapped source, now leads and CAM001 follows, while the audio list keeps
            // CAM003.
            assertEquals(listOf("CAM002", "CAM001"), info.video.map { it.uuid })
            assertTrue(info.video[0].current)
            assertEquals("CAM003", info.audio[0].uuid)
        } finally {
            EventBus.getDefault().unregister(this)
        }
    }
}
