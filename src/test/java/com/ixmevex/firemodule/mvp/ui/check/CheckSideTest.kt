/*
 * Drives the fire module's patrol screens under Robolectric as the logged-in fire user and checks
 * both what they show and what lands in the BackendServer's records. Each test either builds an
 * activity from an Intent whose "auth" extra is a node picked out of the login's permission tree,
 * or walks there from MainActivity through fromMain. It then follows the screen a click starts
 * with Screens.follow. Pickers are answered by hand: pickFirst builds the DispatchListActivity a
 * form asked for and feeds its result back with receiveResult, and choose answers the
 * single-choice dialogs. Lists are measured and laid out before view holders are asked for, and
 * short pauses give adapters time to bind.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCheckAdapter
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.mvp.ui.base.BaseScrollFragment
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.mvp.ui.common.MainActivity
import com.ixmevex.firemodule.mvp.ui.common.NfcActivity
import com.ixmevex.firemodule.mvp.ui.common.PageSlidingActivity
import com.ixmevex.firemodule.mvp.ui.person.PersonAddActivity
import com.ixmevex.firemodule.mvp.ui.person.PersonListFragment
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.firemodule.mvp.ui.inspection.FireCheckActivity
import com.ixmevex.firemodule.mvp.ui.inspection.TaskDetailActivity
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.fireUserLogin
import com.tencent.bugly.Bugly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter
import stub.server.BackendServer
import java.io.File

/** Patrol plans and hidden dangers, driven as the fire user against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CheckSideTest {

    /**
     * Set afresh before every test; its auth tree supplies the Auth nodes that decide which list
     * or form a screen opens.
     */
    private lateinit var login: LoginBean

    @Before
    fun login() {
        // Runs before each test, so every screen starts with the fire user signed in.
        login = fireUserLogin()
    }

    /**
     * Polls done for up to 5000 ms through Screens.await and fails with "no answer in time" if it
     * never turns true, so a slow answer shows as a failed assertion.
     */
    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    /**
     * Opens the check-plan add form by walking the auth tree check → checkPlan → add and passing
     * that node as the "auth" extra; first() throws if the user lacks any of the three entries.
     */
    private fun planForm(): CheckAddActivity {
        val add = login.auth!!.first { it.value == "check" }.children!!.first { it.value == "checkPlan" }.children!!.first { it.value == "add" }
        val intent = Intent(RuntimeEnvironment.getApplication(), CheckAddActivity::class.java).putExtra("auth", add)
        // setup() runs create, start and resume, so the form's views and adapter exist when this
        // returns.
        return Robolectric.buildActivity(CheckAddActivity::class.java, intent).setup().get()
    }

    /**
     * Fills the name field: the row tagged "name" opens a text dialog whose content box receives
     * text before its confirm button is tapped.
     */
    private fun typeName(form: CheckAddActivity, text: String) {
        val rows = form.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Waits on a condition that never holds, so it only lets 50 ms pass for the rows to bind
        // before a view holder is asked for.
        Screens.await({ false }, 50)
        // indexOfFirst gives -1 if no row has the tag; then no view holder is found and the !!
        // throws.
        rows.findViewHolderForAdapterPosition(form.mAdapter.data.indexOfFirst { it.tag == "name" })!!.itemView.performClick()
        // The text dialog is taken as the latest dialog, so this must run straight after the click
        // that opened it.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.mEtContent)!!.setText(text)
        dialog.findViewById<View>(R.id.mTvConfirm)!!.performClick()
    }

    /** Opens the picker of widget, checks its first row and confirms; returns the list type it opened. */
    private fun pickFirst(form: Activity, widget: LinerLayoutWidget): String {
        // The widget's image view starts the picker; the overload below reads the intent it
        // started.
        widget.findViewById<View>(R.id.base_imageview)!!.performClick()
        return pickFirst(form)
    }

    /** Checks the first row of the picker list that form has just opened, confirms it and hands the result back. */
    private fun pickFirst(form: Activity): String {
        // Robolectric does not launch the picker itself, so the intent the form started for a
        // result is taken from its shadow and the picker is built from it.
        val open = shadowOf(form).nextStartedActivityForResult.intent
        val list = Robolectric.buildActivity(DispatchListActivity::class.java, open).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The picker loads its rows asynchronously, so the test waits for at least one before
        // clicking.
        await { (rows.adapter?.itemCount ?: 0) > 0 }
        Screens.await({ false }, 50)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // tv_head confirms the checked rows and sets the picker's result.
        list.findViewById<View>(R.id.tv_head)!!.performClick()
        // Hands the picker's result code and intent back to form as onActivityResult would; this
        // is how the chosen rows reach the form.
        shadowOf(form).receiveResult(open, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        // The Auth value in the intent names the list that was opened, e.g. "userMultipleManage"
        // for inspectors; a missing value makes the !! throw.
        return (open.getSerializableExtra("auth") as Auth).value!!
    }

    /**
     * Names a plan, takes the first entry of three pickers, saves it, checks the stored plan's
     * checkman, orgs and points, then opens it from the plan list.
     */
    @Test
    fun aPlanAddedWithAnOrgInspectorsAndPointsIsListedAndShowsItsProcedure() {
        val form = planForm()
        typeName(form, "消防栓专项巡检")
        // mLinearLayout picks inspectors, mLinearLayout5 org units and mLinearLayout4 patrol
        // points; the returned list type proves which picker each widget opened.
        assertEquals("userMultipleManage", pickFirst(form, form.mLinearLayout!!))
        assertEquals("unitMultipleManageSelect", pickFirst(form, form.mLinearLayout5!!))
        assertEquals("patrolMultipleSelect", pickFirst(form, form.mLinearLayout4!!))
        // Only one patrol point was checked, so exactly one row must land in the points widget.
        assertEquals(1, form.mLinearLayout4!!.mAdapter!!.data.size)
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        // Waiting for the form to finish orders the store lookup after the save.
        await { form.isFinishing }
        // find returns null when no record matches, so the !! fails the test if the plan was not
        // stored.
        val plan = BackendServer.get().find("checkPlans", "name", "消防栓专项巡检")!!
        assertEquals("李消防", plan["checkman"].asJsonArray[0].asJsonObject["name"].asString)
        assertEquals("1", plan["orgs"].asJsonArray[0].asJsonObject["id"].asString)
        assertEquals("1号楼巡更点", plan["points"].asJsonArray[0].asJsonObject["name"].asString)

        // 巡检计划 lists it; its row opens the task detail, whose procedure shows the plan handed out
        val checkPlan = login.auth!!.first { it.value == "check" }.children!!.first { it.value == "checkPlan" }
        val intent = Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", checkPlan)
        val list = Robolectric.buildActivity(DispatchListActivity::class.java, intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The list must hold three plans once loaded; the row at position 2 is the one followed.
        await { (rows.adapter as FireCommonListAdapter).data.size == 3 }
        // Without a measure and layout pass the RecyclerView has no view holders and
        // findViewHolderForAdapterPosition returns null; 6000 px of height leaves room for all
        // three rows.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 6000)
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The cast fails if the row opened anything other than the task detail.
        val detail = Screens.follow(list, 3000) as TaskDetailActivity
        await { Screens.texts(detail).containsAll(listOf("任务流程", "下发任务", "派发人:李消防")) }
    }

    /**
     * Saves a plan that has a name but no inspector: the message alert must appear instead of a
     * progress dialog, and nothing is stored.
     */
    @Test
    fun aPlanWithoutInspectorsShowsItsMessage() {
        val form = planForm()
        typeName(form, "无人计划")
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        val hint = ShadowAlertDialog.getLatestAlertDialog()
        // ProgressDialog is itself an AlertDialog, so it is excluded to be sure the latest dialog
        // is the message and not a loading spinner.
        assertTrue(hint !is ProgressDialog && hint.isShowing)
        assertEquals("请至少添加一名巡检人员", shadowOf(hint).message.toString())
        // Dismisses the alert before the store is checked.
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(null, BackendServer.get().find("checkPlans", "name", "无人计划"))
    }

    /**
     * Opens the hidden-danger list from the check → hideDangeManage node and follows the row named
     * 安全出口堵塞 to its detail.
     */
    @Test
    fun aHiddenDangerRowOpensItsDetail() {
        val page = login.auth!!.first { it.value == "check" }.children!!.first { it.value == "hideDangeManage" }
        val list = Robolectric.buildActivity(DispatchListActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", page)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // A lambda rather than a value, so each call reads the adapter's current data after the
        // asynchronous load has replaced it.
        val data = { (rows.adapter as FireCommonListAdapter).data }
        await { data().any { it.name == "安全出口堵塞" } }
        Screens.await({ false }, 50)
        // The row is found by name, not by position, so list order does not matter.
        rows.findViewHolderForAdapterPosition(data().indexOfFirst { it.name == "安全出口堵塞" })!!.itemView.performClick()
        val detail = Screens.follow(list, 2000)!!
        await { Screens.texts(detail).containsAll(listOf("隐患详情", "安全出口堵塞", "消防通道", "一般隐患", "待整改", "2026-01-08 14:00")) }
    }

    @Test
    fun aRepairLogRowShowsItsRecordAndOpensItsDetail() {
        // Reaches the repair log through MainActivity with the default "check" group.
        val list = fromMain("repairLog") as DispatchListActivity
        await { Screens.texts(list).containsAll(listOf("文三路口井盖维修", "处理类型:维修", "处理井盖:S0001")) }
        // Position 0 holds the record checked above; the list must be laid out for its view holder
        // to exist.
        list.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Screens.follow(list, 2000)!!
        await { Screens.texts(detail).containsAll(listOf("文三路口井盖维修", "城西消防站", "更换井盖边框")) }
    }

    /**
     * Loads both dangers, sets the second filter row to its first entry and applies it; the list
     * must then hold only 灭火器过期.
     */
    @Test
    fun theDangerLevelFilterNarrowsTheList() {
        val dangers = login.auth!!.first { it.value == "check" }.children!!.first { it.value == "hideDangeManage" }
        val intent = Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", dangers)
        val list = Robolectric.buildActivity(DispatchListActivity::class.java, intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Waiting for both rows first makes the later single-row result a real narrowing.
        await { (rows.adapter as FireCommonListAdapter).data.size == 2 }
        val filters = list.findViewById<RecyclerView>(R.id.mRightRecyclerView)!!
        // The filter list is laid out by hand so its view holders exist.
        filters.measure(0, 0)
        filters.layout(0, 0, 1000, 3000)
        // Remembered so the wait below can tell the spinner's new dialog apart from any earlier
        // one.
        val old = ShadowDialog.getLatestDialog()
        // the rows are 所属单位, 隐患等级, ...
        filters.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.mSpinner)!!.performClick()
        await { ShadowDialog.getLatestDialog().let { it != null && it !== old && it.isShowing } }
        val dialog = ShadowDialog.getLatestDialog()
        val items = dialog.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // getChildAt(0) is the first visible entry of the dialog's list; mTvChoice confirms it.
        items.getChildAt(0).performClick()
        dialog.findViewById<View>(R.id.mTvChoice)!!.performClick()
        // btnSure applies the chosen filter to the list.
        list.findViewById<View>(R.id.btnSure)!!.performClick()
        // Compares the whole name list, so any extra row fails.
        await { (rows.adapter as FireCommonListAdapter).data.map { it.name } == listOf("灭火器过期") }
    }

    /** The main screen's entry value under group (巡查巡检), and the screen it opens. */
    private fun fromMain(value: String, group: String = "check"): Activity {
        Screens.bindServices()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Finds the row of list id whose Auth value equals value; the list is laid out 8000 px
        // tall so that row has a view holder, and a missing value gives index -1 and a failing !!.
        fun item(id: Int, value: String): View {
            val list = main.findViewById<RecyclerView>(id)!!.apply { measure(0, 0); layout(0, 0, 1000, 8000) }
            val index = (list.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as Auth).value == value }
            return list.findViewHolderForAdapterPosition(index)!!.itemView
        }
        // The left list picks the group, then the centre list's entry starts the screen, so the
        // two clicks must come in this order.
        item(R.id.main_leftRecyclerView, group).performClick()
        item(R.id.mainMainCenterRecyclerView, value).performClick()
        return Screens.follow(main, 2000)!!
    }

    /** Taps entry index of the single-choice dialog opened after old and confirms it. */
    private fun choose(index: Int, old: android.app.Dialog?) {
        // Waits for a showing dialog other than old; a null old works too, since any new dialog
        // differs from it.
        await { ShadowDialog.getLatestDialog().let { it !== old && it?.isShowing == true } }
        val dialog = ShadowDialog.getLatestDialog()
        // Gives the dialog's list 100 ms to lay out its children before one is tapped.
        Screens.await({ false }, 100)
        // index counts visible children, so it must fall among the rows currently shown.
        dialog.findViewById<RecyclerView>(R.id.mRecyclerView)!!.getChildAt(index).performClick()
        dialog.findViewById<View>(R.id.mTvChoice)!!.performClick()
    }

    /** Chooses the form row of field tag's entry index. */
    private fun chooseRow(form: CheckAddActivity, tag: String, index: Int) {
        // Taken before the click so choose can tell the row's new dialog from any earlier one.
        val old = ShadowDialog.getLatestDialog()
        val rows = form.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        Screens.await({ false }, 50)
        rows.findViewHolderForAdapterPosition(form.mAdapter.data.indexOfFirst { it.tag == tag })!!.itemView.performClick()
        // A negative index only opens the row, leaving its dialog to the caller; the deadline row
        // is then confirmed through find with 确定.
        if (index >= 0) choose(index, old)
    }

    /** The view below root showing text. */
    private fun find(root: View, text: String): View? = if (root is TextView && root.text.toString() == text) root
            else (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), text) } }

    /** 任务管理 → 我的任务 → the plan handed to 李消防 → 开始任务: the check of its points. */
    private fun startTask(): FireCheckActivity {
        // taskManageSub opens a paged screen; its acceptTask fragment is picked by list type.
        val pages = fromMain("taskManageSub") as PageSlidingActivity
        val mine = pages.supportFragmentManager.fragments.filterIsInstance<PersonListFragment>().first { it.getListType() == "acceptTask" }
        // The user's task list must hold exactly 一季度消防巡检, so the click at position 0 hits it.
        await { mine.mAdapter.data.map { it.name } == listOf("一季度消防巡检") }
        val tasks = mine.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)!!.apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        tasks.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Screens.follow(pages, 2000) as TaskDetailActivity
        // The detail must show the plan, its inspectors and its handed-out state before the start
        // button is used.
        await { Screens.texts(detail).containsAll(listOf("一季度消防巡检", "张工,李消防", "已下发")) }

        // 开始任务 starts it and opens the check of its points
        val old = ShadowDialog.getLatestDialog()
        // fl_click opens a choice dialog; its first entry starts the task and opens
        // FireCheckActivity.
        detail.findViewById<View>(R.id.fl_click)!!.performClick()
        choose(0, old)
        return Screens.follow(detail, 3000) as FireCheckActivity
    }

    /** In the check, marks the first object as a danger and picks a photo for its report; the check's rows are returned. */
    private fun markFirstAsDangerWithAPhoto(check: FireCheckActivity): RecyclerView {
        val rows = check.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Waiting for both objects ensures the adapter is loaded before it is laid out.
        await { (rows.adapter as FireCheckAdapter).data.size == 2 }
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 3000)
        // ll_danger marks the first object as a danger, the status its report then carries.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_danger)!!.performClick()
        check.findViewById<View>(R.id.tvPhoto)!!.performClick()
        // The test does not inspect the photo's bytes, only that a file exists at the returned
        // URI.
        val photo = File.createTempFile("check", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val pick = shadowOf(check).nextStartedActivityForResult.intent
        // Answering the photo picker with RESULT_OK and a file URI hands the photo to the check as
        // a pick would.
        shadowOf(check).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        return rows
    }

    /**
     * Starting the task must set plan 101 to executed; reporting the first object as a danger with
     * text and a photo must store a report and one upload.
     */
    @Test
    fun myTasksListTheUsersPlanWhoseStartOpensTheCheckWhereADangerWithAPhotoIsReported() {
        val server = BackendServer.get()
        // Counted first so the later check sees exactly one new upload, whatever earlier tests
        // left.
        val uploads = server.uploads.size
        val check = startTask()
        assertEquals("executed", server.find("checkPlans", "id", "101")["status"].asString)
        val rows = markFirstAsDangerWithAPhoto(check)
        check.findViewById<EditText>(R.id.etContent)!!.setText("消防通道堵塞")
        // over submits the row's report.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.over)!!.performClick()

        await { server.records("reports").size() > 0 }
        // The newest report is taken as the last record.
        val report = server.records("reports").last().asJsonObject
        assertEquals("101", report["plan_id"].asString)
        assertEquals("danger", report["status"].asString)
        assertEquals("1", report["objid"].asString)
        // The fields are stored under flattened keys, so the text is read as ext[content] and the
        // photo as ext[photo][0].
        assertEquals("消防通道堵塞", report["ext[content]"].asString)
        assertEquals(uploads + 1, server.uploads.size)
        // The photo field must be a key of server.uploads, which ties the report to the uploaded
        // file.
        assertTrue(server.uploads.containsKey(report["ext[photo][0]"].asString))
        // the reported point is locked once the list comes back
        await { (rows.adapter as FireCheckAdapter).data.firstOrNull()?.commitStatus == 1 }
    }

    /**
     * Deleting the cache between picking and submitting makes the photo unreadable; the check must
     * show a toast and store no report.
     */
    @Test
    fun aReportWhosePhotoCannotBeUploadedSaysSoAndStoresNothing() {
        val server = BackendServer.get()
        val reports = server.records("reports").size()
        val check = startTask()
        val rows = markFirstAsDangerWithAPhoto(check)
        // the system clears the app's cache, where the picked photo was kept, before the report
        RuntimeEnvironment.getApplication().cacheDir.deleteRecursively()
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.over)!!.performClick()

        // Any toast counts; its text is not compared.
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(reports, server.records("reports").size())
    }

    /**
     * Scanning a device tag in a started task must store a success report for plan 101 and show
     * the object as checked.
     */
    @Test
    fun aDeviceTagScannedInAStartedTaskIsStored() {
        val check = startTask()
        check.findViewById<View>(R.id.btnScan)!!.performClick()
        val scan = shadowOf(check).nextStartedActivityForResult.intent
        val app = RuntimeEnvironment.getApplication()
        // NFC hardware, the system feature and the adapter's enabled state are all turned on
        // before NfcActivity is built, so getDefaultAdapter returns an enabled adapter.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        val nfc = Robolectric.buildActivity(NfcActivity::class.java, scan).setup()
        // the seeded device tag 04D4E5F6, made as the platform makes a tag (newer releases add a cookie argument)
        val create = Tag::class.java.methods.first { it.name == "createMockTag" }
        // The array fits the longest parameter list; take(parameterCount) trims it, e.g. to three
        // arguments when the method has three parameters.
        val args = arrayOf<Any>(byteArrayOf(0x04, 0xD4.toByte(), 0xE5.toByte(), 0xF6.toByte()), intArrayOf(1), arrayOf(Bundle()), 0L)
        // Delivers the tag as a tech-discovered intent to the running NfcActivity.
        nfc.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
                create.invoke(null, *args.take(create.parameterCount).toTypedArray()) as Tag))
        // NfcActivity finishes once it has handled the tag; its result is then handed back to the
        // check.
        await { nfc.get().isFinishing }
        shadowOf(check).receiveResult(scan, shadowOf(nfc.get()).resultCode, shadowOf(nfc.get()).resultIntent)
        await { Screens.texts(check).contains("1号楼烟感 已巡检") }
        val report = BackendServer.get().records("reports").last().asJsonObject
        // Maps each key to its stored string so all four fields are compared at once.
        assertEquals(listOf("101", "1", "1", "success"), listOf("plan_id", "objtype", "objid", "status").map { report[it].asString })
    }

    /**
     * Reports object 0 as a danger and object 1 as a warning in plan 101's check, each at level
     * entry 1, then opens the plan's results tab and follows each point to its detail.
     */
    @Test
    fun pointsReportedAsADangerAndAWarningOpenTheReportAndItsHiddenDangerFromTheTasksResults() {
        val check = Robolectric.buildActivity(FireCheckActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), FireCheckActivity::class.java).putExtra("id", 101)).setup().get()
        val rows = check.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        await { (rows.adapter as FireCheckAdapter).data.size == 2 }
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 3000)
        // Each pass pairs a row position with the status view clicked in that row.
        for ((position, status) in listOf(0 to R.id.ll_danger, 1 to R.id.ll_warning)) {
            val old = ShadowDialog.getLatestDialog()
            // tvLevel opens the level dialog; entry 1 is chosen for both rows.
            check.findViewById<View>(R.id.tvLevel)!!.performClick()
            await { ShadowDialog.getLatestDialog().let { it != null && it !== old && it.isShowing } }
            val levels = ShadowDialog.getLatestDialog()
            levels.findViewById<RecyclerView>(R.id.mRecyclerView)!!.getChildAt(1).performClick()
            levels.findViewById<View>(R.id.mTvChoice)!!.performClick()
            rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(status)!!.performClick()
            check.findViewById<EditText>(R.id.etContent)!!.setText(if (position == 0) "消防通道堵塞" else "应急灯损坏")
            rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.over)!!.performClick()
            // commitStatus 1 marks the row as submitted; waiting for it keeps the next pass from
            // acting on a list still reloading.
            await { (rows.adapter as FireCheckAdapter).data.getOrNull(position)?.commitStatus == 1 }
            // A fresh layout after the reload gives the next position a bound view holder.
            rows.layout(0, 0, 1000, 3000)
        }

        // 巡检计划 → the plan's row → its results; the danger opens the report, the warning the hidden danger it raised
        val checkPlan = login.auth!!.first { it.value == "check" }.children!!.first { it.value == "checkPlan" }
        val list = Robolectric.buildActivity(DispatchListActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", checkPlan)).setup().get()
        val plans = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        val data = { (plans.adapter as FireCommonListAdapter).data }
        await { data().any { it.name == "一季度消防巡检" } }
        Screens.await({ false }, 50)
        plans.findViewHolderForAdapterPosition(data().indexOfFirst { it.name == "一季度消防巡检" })!!.itemView.performClick()
        val task = Screens.follow(list, 3000) as TaskDetailActivity
        val pager = task.findViewById<ViewPager>(R.id.mViewPager)!!
        // The task detail has three pages; index 2 holds the results.
        await { (pager.adapter?.count ?: 0) == 3 }
        pager.currentItem = 2
        // Reads the results list lazily through the first BaseScrollFragment, its scroll layout
        // and that layout's first LinerLayoutWidget; any missing step yields null, which the wait
        // below tolerates.
        val results = { task.supportFragmentManager.fragments.filterIsInstance<BaseScrollFragment>().firstOrNull()?.view
                ?.findViewById<LinearLayout>(R.id.mScrollLinearLayout)?.let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
                ?.filterIsInstance<LinerLayoutWidget>()?.firstOrNull()?.mRecyclerView }
        // Two results are expected, one per reported point.
        await { (results()?.adapter?.itemCount ?: 0) == 2 }
        val points = results()!!.also { it.measure(0, 0); it.layout(0, 0, 1000, 3000) }
        points.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val report = Screens.follow(task, 2000)!!
        await { Screens.texts(report).containsAll(listOf("隐患详情", "1号楼巡更点", "城西消防站", "一般隐患", "消防通道堵塞")) }
        points.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val danger = Screens.follow(task, 2000)!!
        await { Screens.texts(danger).containsAll(listOf("隐患详情", "地下车库巡更点", "一般隐患", "待整改", "应急灯损坏")) }
    }

    @Test
    fun aNetCheckClocksInThePickedGridAndSigningOffRemovesIt() {
        val server = BackendServer.get()
        val list = fromMain("netcheckList", "monitor") as DispatchListActivity
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        // fl_click offers a choice dialog; confirming straight away opens PersonAddActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvChoice)!!.performClick()
        val form = Screens.follow(list, 2000) as PersonAddActivity
        assertEquals("meshingMultipleSelect", pickFirst(form, form.mLinearLayout!!))
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        // Exactly one net check, named after the first grid, must be stored.
        assertEquals(listOf("城西一网格"), server.records("netChecks").map { it.asJsonObject["name"].asString })

        // 签退 picks the clocked-in grid and signs it off
        Screens.await({ false }, 600)
        val old = ShadowDialog.getLatestDialog()
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        // Entry 1 of the same dialog opens a selectSingOut picker from the list itself, which
        // pickFirst(list) answers.
        choose(1, old)
        assertEquals("selectSingOut", pickFirst(list))
        // Signing off must remove the only stored net check.
        await { server.records("netChecks").size() == 0 }
    }

    /**
     * Opens the work list from MainActivity's "check" group and its add form through fl_click and
     * the dialog's confirm; both are returned because some tests need the list afterwards.
     */
    private fun workForm(): Pair<DispatchListActivity, CheckAddActivity> {
        val list = fromMain("workList") as DispatchListActivity
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvChoice)!!.performClick()
        return list to Screens.follow(list, 2000) as CheckAddActivity
    }

    /** 巡查上报 → 添加: a work order of the first type, the second level, a deadline and the first member as receiver, saved. */
    private fun addWork(): DispatchListActivity {
        val (list, form) = workForm()
        // Indexes count dialog rows: type entry 0, level entry 1; the deadline row only opens its
        // picker, which the 确定 tap confirms.
        chooseRow(form, "worktype", 0)
        chooseRow(form, "worklevel", 1)
        chooseRow(form, "deadline", -1)
        find(form.window.decorView, "确定")!!.performClick()
        // The receiver picker is the user list, whose first user, 李消防, must show on the form
        // before saving.
        assertEquals("userMultipleManage", pickFirst(form, form.mLinearLayout!!))
        await { Screens.texts(form).contains("李消防") }
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        return list
    }

    @Test
    fun aWorkReportAddedFromItsListIsStoredAndListed() {
        val list = addWork()

        val work = BackendServer.get().records("works").last().asJsonObject
        // Type entry 0 is stored as "1", level entry 1 as "2", and the chosen receiver's id as
        // "2".
        assertEquals("1", work["worktype"].asString)
        assertEquals("2", work["worklevel"].asString)
        assertEquals("2", work["recieve[0]"].asString)
        // The deadline depends on the current time, so only its yyyy-MM-dd HH:mm:ss shape is
        // checked.
        assertTrue(work["deadline"].asString.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
        // the list, told of the change, shows it
        await { Screens.texts(list).containsAll(listOf("告警处理", "工作级别:紧急", "截止时间:" + work["deadline"].asString)) }
    }

    /**
     * After a work order is added, the My Work tab must list it with its type, level and deadline,
     * and its row must open a detail showing them.
     */
    @Test
    fun aWorkOrderMadeThroughTheWorkReportShowsInMyWorkWithItsTypeAndDeadline() {
        addWork()
        val deadline = "截止时间:" + BackendServer.get().records("works").last().asJsonObject["deadline"].asString
        val pages = fromMain("taskManageSub") as PageSlidingActivity
        pages.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        val mine = pages.supportFragmentManager.fragments.filterIsInstance<PersonListFragment>().first { it.getListType() == "myWork" }
        // Two works are expected; the one at position 1 is opened below.
        await { mine.mAdapter.data.size == 2 }
        val rows = mine.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)!!.apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        await { Screens.texts(pages).containsAll(listOf("告警处理", "工作级别:紧急", deadline)) }
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = Screens.follow(pages, 2000)!!
        // substringAfter cuts at the first colon, the label's, so the time keeps its own colons.
        await { Screens.texts(detail).containsAll(listOf("告警处理", "紧急", deadline.substringAfter(":"))) }
    }

    /**
     * Saving a work order with type, level and deadline but no receiver must show the receiver
     * message and store nothing.
     */
    @Test
    fun aWorkReportWithoutAReceiverShowsItsMessage() {
        val works = BackendServer.get().records("works").size()
        val form = workForm().second
        chooseRow(form, "worktype", 0)
        chooseRow(form, "worklevel", 0)
        chooseRow(form, "deadline", -1)
        find(form.window.decorView, "确定")!!.performClick()
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        val hint = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("请至少选择一个接收人", shadowOf(hint).message.toString())
        // Compared with the count taken before the form opened, so records left by earlier tests
        // do not matter.
        assertEquals(works, BackendServer.get().records("works").size())
    }
}
