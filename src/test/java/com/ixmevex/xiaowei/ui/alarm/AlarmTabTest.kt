/*
 * Drives the alarm tab as a user would, against a local stub backend, and checks both the screens
 * and the records that backend holds. Each test starts from the same setup: log in, store the
 * login bean, then attach the tab's fragment to a bare activity. Helpers find the visible list
 * inside the tab's child fragments and wait on its adapter. Other helpers wait for a newly shown
 * dialog, or play a picker activity and hand its result back to the form. The form and picker
 * activities are never launched for real: each is built by hand from the intent its caller
 * recorded.
 */
package com.ixmevex.xiaowei.ui.alarm

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.adapter.AlarmListAdapter
import com.ixmevex.xiaowei.ui.alarm.add.AlarmAddActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.BackendServer

/** The alarm tab as the user drives it: the alarm log, and a linkage added through the form and deleted. */
@RunWith(RobolectricTestRunner::class)
class AlarmTabTest {

    /**
     * Activity hosting the fragment under test, rebuilt before every test so no state carries over
     * between tests.
     */
    private lateinit var host: ActivityController<AppCompatActivity>

    @Before
    fun openAlarmTab() {
        // The crash reporter's context is set before anything else runs.
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        var bean: LoginBean? = null
        // The callback is the only thing that sets bean, so the wait below fails the test if the
        // login gets no answer within 5000 ms.
        HttpUtils.login("13800000001", "123456", 2, 1) { b, _, _ -> bean = b }
        assertTrue(Screens.await({ bean != null }, 5000))
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, bean!!)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // commitNow attaches the fragment synchronously, so its views exist as soon as setup
        // returns.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, AlarmFragment()).commitNow()
    }

    /**
     * Wraps Screens.await with a 5 s limit, so a condition that never holds fails the test with
     * this message rather than hanging.
     */
    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    /** The rows of the list the tab shows. */
    private fun list(): RecyclerView? = host.get().supportFragmentManager.fragments.filterIsInstance<AlarmFragment>()
        .firstOrNull()?.childFragmentManager?.fragments.orEmpty().filterIsInstance<AlarmListFragment>().firstOrNull { it.isVisible }?.view?.findViewById(R.id.mRecyclerView)

    /**
     * Throws while no list fragment is visible, so call it only after a wait that checks list() !=
     * null.
     */
    private fun shown(): AlarmListAdapter = list()!!.adapter as AlarmListAdapter

    /**
     * The caller must capture the latest dialog before the click. This waits until a different
     * dialog is showing, so a dialog left over from an earlier step is never returned.
     */
    private fun <D : Dialog> nextDialog(old: Dialog?): D {
        await { ShadowDialog.getLatestDialog().let { it != null && it !== old && it.isShowing } }
        @Suppress("UNCHECKED_CAST")
        return ShadowDialog.getLatestDialog() as D
    }

    /** In the picker the form opened, taps the row named [name] (and confirms a multiple choice); its answer goes back to the form. */
    private fun pick(form: Activity, name: String, confirm: Boolean) {
        // Consumes the intent the form started for a result; the picker is built from that same
        // intent, so it gets the same extras.
        val started = shadowOf(form).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(DispatchListActivity::class.java, started).setup().get()
        val rows = picker.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        val data = { (rows.adapter as FireCommonListAdapter).data }
        // Rows load asynchronously from the stub server, so the match is awaited before it is
        // looked up.
        await { data().any { it.fullname == name } }
        val row = data().indexOfFirst { it.fullname == name }
        rows.scrollToPosition(row)
        // A row has a view holder only once it is laid out, which is why the list is scrolled
        // first and then waited on.
        await { rows.findViewHolderForAdapterPosition(row) != null }
        rows.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // For a multiple choice, a row click only checks it and the header button confirms it. A
        // single choice finishes on the row click alone.
        if (confirm) picker.findViewById<View>(R.id.tv_head)!!.performClick()
        assertTrue(picker.isFinishing)
        // Delivers the picker's result code and intent to the form as if the picker had returned.
        shadowOf(form).receiveResult(started, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun alarmLogListsTheSeededAlarms() {
        await { list() != null && shown().data.isNotEmpty() }
        // Only alarm logs of org 1 are expected. Names are compared in order, so the list must
        // keep the server's order.
        val seeded = BackendServer.get().records("alarmLogs").map { it.asJsonObject }.filter { it.get("org_id").asInt == 1 }
        assertEquals(seeded.map { it.get("device_name").asString }, shown().data.map { it.deviceName })
        assertEquals("烟雾报警", shown().data[0].eventName)
        // a log row offers no modify or delete
        await { list()!!.findViewHolderForAdapterPosition(0) != null }
        val row = list()!!.findViewHolderForAdapterPosition(0)!!.itemView
        // Both actions must be hidden on a log row.
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvModify)!!.visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvDelete)!!.visibility)
    }

    @Test
    fun linkageAddedThroughTheFormIsListedAndDeletingRemovesIt() {
        val tab = host.get().findViewById<TabLayout>(R.id.tabLayout)!!
        // The second tab holds the linkages, and the stub starts with two of them.
        tab.getTabAt(1)!!.select()
        await { list() != null && shown().data.size == 2 }
        host.get().findViewById<View>(R.id.btnAdd)!!.performClick()
        val started = shadowOf(host.get()).nextStartedActivity
        val form = Robolectric.buildActivity(AlarmAddActivity::class.java, started).setup().get()
        // The first three children of the form's content are its three sections, in order:
        // devices, trigger event, response event.
        val sections = (0 until 3).map { i -> form.findViewById<View>(R.id.llAddContent)!!.let { (it as android.view.ViewGroup).getChildAt(i) } }

        // a form without devices is refused with its message
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        // Submitting before any device is chosen must raise this toast and keep the form open.
        assertEquals("请选择设备", ShadowToast.getTextOfLatestToast())

        // devices: checked in the device picker
        sections[0].findViewById<ImageView>(R.id.base_imageview)!!.performClick()
        pick(form, "小微物业/地下车库烟感", confirm = true)

        // trigger event: the events of the device's kind, 烟雾报警 checked
        sections[1].findViewById<ImageView>(R.id.base_imageview)!!.performClick()
        await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val events = ShadowAlertDialog.getLatestAlertDialog()
        // The trigger dialog lists exactly these four events; index 3 is the one checked next.
        assertEquals(listOf("火警", "故障", "离线", "烟雾报警"), (0 until 4).map { shadowOf(events).items[it].toString() })
        shadowOf(events).clickOnItem(3)
        events.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // response event: open the camera's video (the first event), the camera from the device picker
        val old = ShadowDialog.getLatestDialog()
        sections[2].findViewById<ImageView>(R.id.base_imageview)!!.performClick()
        val response = nextDialog<Dialog>(old)
        // The spinner is filled asynchronously with the first event, so it is awaited before the
        // camera is picked.
        await { response.findViewById<android.widget.TextView>(R.id.fire_nicespinner)!!.text.isNotEmpty() }
        response.findViewById<View>(R.id.fire_edittext)!!.performClick()
        pick(form, "小微物业/大门摄像头", confirm = false)
        response.findViewById<View>(R.id.btnSure)!!.performClick()

        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        // The new linkage is taken to be the last record the server holds.
        val added = BackendServer.get().records("alarmLinkages").last().asJsonObject
        assertEquals("smoke", added.get("event").asString)
        // The first response's first destination must be the camera chosen in the picker.
        assertEquals("CAM001", added.getAsJsonArray("response")[0].asJsonObject.getAsJsonArray("destination")[0].asJsonObject.get("id").asString)

        // back on the tab the list shows the new linkage
        host.pause().resume()
        // Two seeded linkages plus the one just added make three.
        await { shown().data.size == 3 }
        // Found by id rather than by position, since the list's order is not asserted.
        val row = shown().data.indexOfFirst { it.id == added.get("id").asInt }
        assertEquals("小微物业/地下车库烟感", shown().data[row].fullname)

        // deleting it (confirmed) removes it from the server and the list
        list()!!.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.tvDelete)!!.performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The removal is checked in both places: the list is back to two rows, and the server is
        // back to two records.
        await { shown().data.size == 2 }
        assertTrue(shown().data.none { it.id == added.get("id").asInt })
        assertEquals(2, BackendServer.get().records("alarmLinkages").size())
    }
}
