/*
 * Exercises the fire alarm screens against BackendServer. Each test logs the fire user in, opens a
 * list page through DispatchListActivity with an auth node from the login, and drives its menus,
 * forms, pickers and dialogs. It then reads the stored records back from the server, or checks
 * toasts and popups. Helper methods share a pattern: they remember the latest dialog before a
 * click and wait for a different one that is showing. They pause briefly so that RecyclerView rows
 * are laid out before a view holder is looked up. Forms hand their pickers' results back by hand,
 * since Robolectric launches no started activity.
 */
package com.ixmevex.firemodule.mvp.ui.alarm

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.widget.AlarmDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.mvp.ui.layout.AlarmPointLayoutActivity
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.fireUserLogin
import com.ixmevex.xiaowei.page
import com.tencent.bugly.Bugly
import org.angmarch.views.NiceSpinner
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
import org.robolectric.shadows.ShadowToast
import stub.server.BackendServer
import stub.server.FireAlarmEndpoints
import java.io.File

/** The fire alarm side: the alarm log, point and linkage forms, work orders, alarm handling and the socket's alarm popup. */
@RunWith(RobolectricTestRunner::class)
class AlarmSideTest {

    private lateinit var login: LoginBean

    @Before
    fun login() {
        // Each test logs in again, so it starts from a fresh login.
        login = fireUserLogin()
    }

    /**
     * Waits up to 5000 ms and fails the test with "no answer in time" if the condition never
     * holds.
     */
    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    private fun page(value: String) = login.page(value)

    /** The fire menu's list page of node page. */
    private fun list(value: String): Activity = Robolectric.buildActivity(DispatchListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", page(value))).setup().get()

    /**
     * The list's rows as the adapter's data; the cast fails if the list uses any adapter other
     * than FireCommonListAdapter.
     */
    private fun rows(list: Activity) = (list.findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter as FireCommonListAdapter).data

    /** Taps entry index of the single-choice dialog opened after old and confirms it. */
    private fun choose(index: Int, old: android.app.Dialog? = null) {
        // A dialog identical to old, or one no longer showing, does not count, so a dialog left
        // over from an earlier step is never taken for the new one.
        await { ShadowDialog.getLatestDialog().let { it !== old && it?.isShowing == true } }
        val dialog = ShadowDialog.getLatestDialog()
        // A 100 ms pause so that the dialog's rows are laid out before getChildAt(index) reads
        // them.
        Screens.await({ false }, 100)
        dialog.findViewById<RecyclerView>(com.draleno.xiaoqianxindialog.R.id.mRecyclerView)!!.getChildAt(index).performClick()
        dialog.findViewById<View>(com.draleno.xiaoqianxindialog.R.id.mTvChoice)!!.performClick()
    }

    /** Opens the add form of the list page value through its menu. */
    private fun addForm(value: String): AlarmAddActivity {
        val list = list(value)
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        // Confirms the menu without choosing a row, which must open AlarmAddActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(com.draleno.xiaoqianxindialog.R.id.mTvChoice)!!.performClick()
        return Screens.follow(list, 2000) as AlarmAddActivity
    }

    /** Taps the form row of field tag. */
    private fun tap(form: BaseAddActivity, tag: String) {
        val rows = form.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        Screens.await({ false }, 50)
        // indexOfFirst gives -1 when no field has the tag; the lookup then finds no view holder
        // and the !! fails the test.
        rows.findViewHolderForAdapterPosition(form.mAdapter.data.indexOfFirst { it.tag == tag })!!.itemView.performClick()
    }

    /** Types text into the form row of field tag. */
    private fun type(form: BaseAddActivity, tag: String, text: String) {
        val old = ShadowDialog.getLatestDialog()
        tap(form, tag)
        // Waits for the text dialog that this tap opened, not one that was already showing.
        await { ShadowDialog.getLatestDialog().let { it !== old && it?.isShowing == true } }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.mEtContent)!!.setText(text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm)!!.performClick()
    }

    /** In the picker the form opened, checks the row named name and confirms; the answer goes back to the form. */
    private fun pick(form: Activity, name: String) {
        val started = shadowOf(form).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(DispatchListActivity::class.java, started).setup().get()
        val rows = picker.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // A row's shown name is its fullname, else its username, else its name. The wait also
        // requires laid-out rows, so that the view holder below exists.
        await { rows(picker).any { (it.fullname ?: it.username ?: it.name) == name } && rows.childCount > 0 }
        rows.findViewHolderForAdapterPosition(rows(picker).indexOfFirst { (it.fullname ?: it.username ?: it.name) == name })!!.itemView.performClick()
        picker.findViewById<View>(R.id.tv_head)!!.performClick()
        // The picker's own result code and intent are delivered to the form under the same request
        // intent.
        shadowOf(form).receiveResult(started, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun anAlarmPointAddedWithADeviceAndAPhotoIsStoredWithThePhotosKey() {
        val form = addForm("alarmPoint")
        type(form, "name", "2号楼告警点")
        form.mLinearLayout!!.findViewById<View>(R.id.base_imageview)!!.performClick()
        pick(form, "城西消防站/城西站烟感报警器")
        // The picked device's flag is now the form's only device.
        assertEquals(listOf("XW00010"), form.mLinearLayout!!.mAdapter!!.data.map { it.flag })

        // the photo: the add tile opens the picture picker, which hands back a file
        val grid = form.mGridLayout!!.getRecyclerView()
        Screens.await({ false }, 50)
        // The grid's first entry is the tile that opens the picture picker.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val chooser = shadowOf(form).nextStartedActivityForResult
        val photo = File.createTempFile("point", ".jpg").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // After one photo the grid holds two entries.
        assertEquals(2, form.mGridLayout!!.mAdapter!!.data.size)

        // tv_head saves the form, and the form finishing is the sign that the save finished.
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        val server = BackendServer.get()
        val point = server.find("alarmPoints", "name", "2号楼告警点")!!
        assertEquals("2", point.get("org_id").asString)
        assertEquals("XW00010", point.getAsJsonArray("devices")[0].asJsonObject.get("flag").asString)
        // the picked photo (compressed) was stored and the point keeps its key
        assertTrue(server.uploads.containsKey(point.getAsJsonArray("maps")[0].asString))
    }

    @Test
    fun anAlarmPointEditedFromItsDetailKeepsItsType() {
        val list = list("alarmPoint")
        await { rows(list).any { it.id == 1 } }
        // Opens the detail of the point with id 1, then the first menu entry, its edit form.
        val form = menu(open(list, rows(list).indexOfFirst { it.id == 1 }), 0)
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        val point = BackendServer.get().find("alarmPoints", "id", "1")!!
        // Saving without changes must keep the point's type value and its name.
        assertEquals("1", point.get("t").asString)
        assertEquals("室内", point.get("t_name").asString)
    }

    /** Adds a row to widget through the event dialog: the event at index and its target text. */
    private fun addEvent(widget: View, index: Int, target: String) {
        val dialog = eventDialog(widget, index)
        dialog.findViewById<EditText>(R.id.fire_edittext)!!.setText(target)
        dialog.findViewById<View>(R.id.btnSure)!!.performClick()
    }

    /** Opens widget's event dialog and chooses the event at index; the dialog is returned. */
    private fun eventDialog(widget: View, index: Int): android.app.Dialog {
        val old = ShadowDialog.getLatestDialog()
        widget.findViewById<View>(R.id.base_imageview)!!.performClick()
        await { ShadowDialog.getLatestDialog().let { it !== old && it?.isShowing == true } }
        val dialog = ShadowDialog.getLatestDialog()
        val events = dialog.findViewById<NiceSpinner>(R.id.fire_nicespinner)!!
        // The spinner is filled asynchronously, so the wait lasts until it shows text.
        await { events.text.isNotEmpty() }
        // Calls the selection listener directly, with no parent or view and with index as both
        // position and id.
        events.onItemSelectedListener.onItemSelected(null, null, index, index.toLong())
        return dialog
    }

    /** Taps the list row at index and opens the screen it routes to. */
    private fun open(list: Activity, index: Int): Activity {
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Scrolls first because findViewHolderForAdapterPosition finds no view holder for a row
        // that is not laid out.
        rows.scrollToPosition(index)
        Screens.await({ false }, 50)
        rows.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        return Screens.follow(list, 2000)!!
    }

    /** Chooses the page menu entry at index of a detail screen and opens the form it routes to. */
    private fun menu(detail: Activity, index: Int): AlarmAddActivity {
        val old = ShadowDialog.getLatestDialog()
        detail.findViewById<View>(R.id.fl_click)!!.performClick()
        // Passing the dialog from before the click makes choose wait for the new menu.
        choose(index, old)
        return Screens.follow(detail, 2000) as AlarmAddActivity
    }

    @Test
    fun aLinkageWithAFireTriggerAndAVideoOnACameraIsStoredAndEditedFromItsDetail() {
        val form = addForm("alarmLinkage")
        form.mLinearLayout!!.findViewById<View>(R.id.base_imageview)!!.performClick()
        pick(form, "城西消防站/城西站烟感报警器")
        // the trigger events are the alarm events: 火警
        val old = ShadowDialog.getLatestDialog()
        form.mLinearLayout2!!.findViewById<View>(R.id.base_imageview)!!.performClick()
        // The first trigger event is chosen, which is stored as "fire".
        choose(0, old)
        // 弹出视频: tapping the target opens the camera picker of the form's unit
        val dialog = eventDialog(form.mLinearLayout3!!, 0)
        dialog.findViewById<View>(R.id.fire_edittext)!!.performClick()
        val started = shadowOf(form).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(DispatchListActivity::class.java, started).setup().get()
        // The picker lists the form unit's cameras, exactly one here.
        await { rows(picker).size == 1 }
        Screens.await({ false }, 50)
        picker.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(form).receiveResult(started, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        dialog.findViewById<View>(R.id.btnSure)!!.performClick()
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        // The new linkage is found by the picked device's flag.
        val added = BackendServer.get().find("alarmLinkages", "flag", "XW00010")!!
        assertEquals("fire", added.get("event").asString)
        assertEquals("城西消防站", added.get("orgname").asString)
        val video = added.getAsJsonArray("response")[0].asJsonObject
        assertEquals("openWindow", video.get("response").asString)
        assertEquals("CAM004", video.getAsJsonArray("destination")[0].asJsonObject.get("id").asString)

        // edit from the linkage's detail: the response shown is replaced by 声光报警 on 1号楼
        val list = list("alarmLinkage")
        await { rows(list).any { it.id == added.get("id").asInt } }
        val detail = open(list, rows(list).indexOfFirst { it.id == added.get("id").asInt })
        await { Screens.texts(detail).containsAll(listOf("联动详情", "火警", "弹出视频")) }
        // The detail's first menu entry opens the edit form, filled with the stored response.
        val editForm = menu(detail, 0)
        val responses = editForm.mLinearLayout!!.mAdapter!!
        assertEquals(listOf("事件:弹出视频  目标: 城西站摄像头"), responses.data.map { it.name })
        // Removing the one response and adding event 3 with the target 1号楼 must leave exactly one
        // stored response, "sound".
        responses.remove(0)
        addEvent(editForm.mLinearLayout!!, 3, "1号楼")
        editForm.findViewById<View>(R.id.tv_head)!!.performClick()
        await { editForm.isFinishing }
        val response = BackendServer.get().find("alarmLinkages", "id", added.get("id").asString)!!.getAsJsonArray("response")
        assertEquals(1, response.size())
        assertEquals("sound", response[0].asJsonObject.get("response").asString)
        assertEquals("1号楼", response[0].asJsonObject.getAsJsonArray("destination")[0].asJsonObject.get("id").asString)
    }

    @Test
    fun aLinkageWithAWeChatPushToAMemberOfThePickedUnitIsStoredWithThatMember() {
        val form = addForm("alarmLinkage")
        // the unit picked on the form: the device and member pickers list its records
        tap(form, "org_id")
        pick(form, "小微物业")
        // A pause so that the form reloads for the picked unit before the device row is used.
        Screens.await({ false }, 600)
        form.mLinearLayout!!.findViewById<View>(R.id.base_imageview)!!.performClick()
        pick(form, "小微物业/1号楼烟感")
        val old = ShadowDialog.getLatestDialog()
        form.mLinearLayout2!!.findViewById<View>(R.id.base_imageview)!!.performClick()
        choose(0, old)
        // 微信推送: tapping the target opens the picker of the unit's WeChat-bound members
        val dialog = eventDialog(form.mLinearLayout3!!, 1)
        dialog.findViewById<View>(R.id.fire_edittext)!!.performClick()
        pick(form, "张工")
        dialog.findViewById<View>(R.id.btnSure)!!.performClick()
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        val added = BackendServer.get().find("alarmLinkages", "flag", "XW00001")!!
        assertEquals("小微物业", added.get("orgname").asString)
        val push = added.getAsJsonArray("response")[0].asJsonObject
        assertEquals("pushWx", push.get("response").asString)
        assertEquals("张工", push.getAsJsonArray("destination")[0].asJsonObject.get("name").asString)
    }

    /** The view below root showing text. */
    private fun find(root: View, text: String): View? = if (root is TextView && root.text.toString() == text) root
            else (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), text) } }

    @Test
    fun anAlarmLogRowOpensItsDetailWhoseWorkOrderEntryStoresAWorkOrder() {
        val list = list("alarmLog")
        // Four alarms are seeded; the row with id 4 is the one opened.
        await { rows(list).size == 4 }
        val detail = open(list, rows(list).indexOfFirst { it.id == 4 })
        await { Screens.texts(detail).containsAll(listOf("告警详情", "城西站烟感报警器", "火警", "2026-12-11 15:26:44", "未处理")) }
        val form = menu(detail, 0)
        // The detail's first menu entry opens the work-order form.
        assertEquals("派发工单", form.pageAuth.title)
        // the users of the alarm's org are its default receivers
        val receivers = form.mLinearLayout!!.mAdapter!!
        await { receivers.data.isNotEmpty() }
        assertEquals(listOf("李消防"), receivers.data.map { it.name })

        // Each choice passes the dialog from before its tap, so the second choice does not take
        // the first dialog.
        var old = ShadowDialog.getLatestDialog()
        tap(form, "worktype")
        choose(0, old)
        old = ShadowDialog.getLatestDialog()
        tap(form, "worklevel")
        // The entries chosen, 0 and 1, are stored as worktype "1" and worklevel "2" below.
        choose(1, old)
        tap(form, "deadline")
        // The deadline picker has no id known here, so its 确定 button is found by its text.
        find(form.window.decorView, "确定")!!.performClick()
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }

        val work = BackendServer.get().records("works").last().asJsonObject
        assertEquals("4", work.get("alarm_id").asString)
        // The default receiver, the one user of the alarm's org, is stored under "recieve[0]".
        assertEquals("2", work.get("recieve[0]").asString)
        assertEquals("1", work.get("worktype").asString)
        assertEquals("2", work.get("worklevel").asString)
        // The chosen deadline is stored as yyyy-MM-dd HH:mm:ss.
        assertTrue(work.get("deadline").asString.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
    }

    @Test
    fun clearingAnAlarmChangesItsStatusOnTheServer() {
        // Opens the layout screen of alarm point 1, which the server seeds as alarming.
        val screen = Robolectric.buildActivity(AlarmPointLayoutActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                AlarmPointLayoutActivity::class.java).putExtra("id", 1)).setup().get()
        val status = screen.findViewById<TextView>(R.id.tvAlarm)!!
        await { status.text.toString() == "告警状态:报警" }
        screen.findViewById<View>(R.id.btnClear)!!.performClick()
        await { status.text.toString() == "告警状态:正常" }
        assertEquals(screen.getString(R.string.fire_clear_alarm_succeed), ShadowToast.getTextOfLatestToast())
        // Clearing sets the point's isalarm to 0 on the server.
        assertEquals("0", BackendServer.get().find("alarmPoints", "id", "1")!!.get("isalarm").asString)

        // unprotecting says so (not that it failed)
        Screens.await({ false }, 1100)
        // Clicked after a 1100 ms pause that follows the clear.
        screen.findViewById<View>(R.id.btnUnprotect)!!.performClick()
        await { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.fire_unset_protect_succeed) }
        assertEquals(0, BackendServer.get().find("alarmPoints", "id", "1")!!.get("protected").asInt)
    }

    @Test
    fun anAlarmFromTheServersSocketShowsTheAlarmPopupOnTheScreenInFront() {
        // a list in front; the user's socket connects as the fire main screen has it do
        val screen = list("alarmLog")
        // startFireService only starts SocketUtil, which connects to the alarm endpoint.
        AppUtils.startFireService(screen)
        // The push is sent only once a client is connected, otherwise it would reach nobody.
        await { FireAlarmEndpoints.clients() > 0 }
        FireAlarmEndpoints.push("""{"t":"alarm","p":{"ext":{"name":"城西站烟感报警器","event_name":"火警","time":"2026-12-13 10:00:00"}}}""")
        // The popup counts only if the activity behind its context is this list, the screen in
        // front.
        val popup = { ShadowDialog.getShownDialogs().firstOrNull { it is AlarmDialog && it.isShowing && (it.context as ContextWrapper).baseContext === screen } }
        await { popup() != null }
        val text = popup()!!.findViewById<TextView>(R.id.warningMsgTextView)!!.text.toString()
        // The popup text joins the ext fields name, event_name and time in that order.
        assertEquals("报警设备:城西站烟感报警器   报警事件:火警   报警时间:2026-12-13 10:00:00", text)
    }

    @Test
    fun theAlarmLogListsTheSeededAlarmsAndTheHandleStatusNarrowsThem() {
        val list = list("alarmLog")
        await { rows(list).size == 4 }
        assertEquals("告警处理", list.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // Seeded rows in the order the list shows them.
        assertEquals(listOf("2号楼烟感报警器", "1号楼手动报警按钮", "消防水压传感器", "城西站烟感报警器"), rows(list).map { it.fullname })

        val filters = list.findViewById<RecyclerView>(R.id.mRightRecyclerView)!!
        // The second filter row is the handle status.
        assertEquals("处理状态", filters.getChildAt(1).findViewById<TextView>(R.id.tvName)!!.text.toString())
        filters.getChildAt(1).findViewById<View>(R.id.mSpinner)!!.performClick()
        // No earlier dialog is passed, so any new dialog that is showing is taken.
        choose(1)
        list.findViewById<View>(R.id.btnSure)!!.performClick()
        // With the second status entry applied, only one seeded alarm remains, and the spinner
        // shows the chosen status.
        await { rows(list).size == 1 }
        assertEquals("1号楼手动报警按钮", rows(list)[0].fullname)
        assertEquals("已处理", filters.getChildAt(1).findViewById<TextView>(R.id.mSpinner)!!.text.toString())
    }
}
