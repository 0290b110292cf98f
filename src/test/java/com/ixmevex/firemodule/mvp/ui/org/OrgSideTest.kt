/*
 * Drives the organisation side as the logged-in fire user: add and edit forms, the list screens
 * with their search, history and filters, the tree pickers, and the detail screens. Each test
 * checks the result in the records that BackendServer stores and in what the screens show. login()
 * refreshes the LoginBean before every test. The helpers find screens through the permission tree
 * (action, list), fill form rows through the dialogs they open (tap, type, chooseFirst), and pass
 * results from started screens back to the screen that asked. A round trip runs
 * nextStartedActivityForResult, then building the started screen, acting in it, and finally
 * receiveResult.
 */
package com.ixmevex.firemodule.mvp.ui.org

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.bean.SearchBean
import com.ixmevex.basemodule.bean.FilterBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.basemodule.mvp.ui.common.SearchActivity
import com.ixmevex.basemodule.mvp.ui.common.TreeDataActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.fireUserLogin
import com.tencent.bugly.Bugly
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.litepal.LitePal
import stub.server.BackendServer

/** The organisation side's forms, details, trees, search and QR lookup, driven as a user against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrgSideTest {

    /**
     * Set anew before every test; action and list search its permission tree.
     */
    private lateinit var login: LoginBean

    @Before
    fun login() {
        login = fireUserLogin()
    }

    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    /** The action value of the page node value in the user's permission tree. */
    private fun action(page: String, value: String): Auth {
        // A depth-first search that checks each node before its children. The !! fails when no
        // node has the page value, and first throws when that node has no child with the action
        // value.
        fun find(nodes: List<Auth>?): Auth? = nodes?.firstNotNullOfOrNull { if (it.value == page) it else find(it.children) }
        return find(login.auth)!!.children!!.first { it.value == value }
    }

    /**
     * Returns the stored record as a JSON object, or null when none matches; tests assert on it
     * with !! or assertNull.
     */
    private fun record(kind: String, field: String, value: String) = BackendServer.get().find(kind, field, value)

    private fun form(auth: Auth, bean: FireBean? = null): BaseAddActivity {
        // The "auth" action node decides the form's mode. A bean, when given, is put under "bean"
        // so the form opens filled for editing, while without one it opens as an empty add form.
        val intent = Intent(RuntimeEnvironment.getApplication(), OrgAddActivity::class.java).putExtra("auth", auth)
        bean?.let { intent.putExtra("bean", it) }
        return Robolectric.buildActivity(OrgAddActivity::class.java, intent).setup().get()
    }

    /** Taps the row titled title and returns the dialog it opens. */
    private fun tap(form: BaseAddActivity, title: String): Dialog? {
        // The previous latest dialog is kept so that a newly opened dialog can be told apart from
        // an old one.
        val old = ShadowDialog.getLatestDialog()
        val index = form.mAdapter.data.indexOfFirst { it.name == title }
        val rows = form.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // An always-false condition makes this a plain 50 ms wait, giving the rows time to bind.
        Screens.await({ false }, 50)
        // An unknown title gives index -1, a null holder and a failing !!.
        rows.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // Waits up to 2000 ms for a different dialog to show. A timeout is not an error, because
        // some rows start another screen instead of a dialog.
        Screens.await({ ShadowDialog.getLatestDialog().let { it !== old && it?.isShowing == true } }, 2000)
        // Returns null when no new dialog appeared, as for rows that open a tree or a list screen.
        return ShadowDialog.getLatestDialog().takeIf { it !== old }
    }

    private fun type(form: BaseAddActivity, title: String, text: String) {
        val dialog = tap(form, title)!!
        dialog.findViewById<EditText>(R.id.mEtContent)!!.setText(text)
        dialog.findViewById<View>(R.id.mTvConfirm)!!.performClick()
    }

    /** Chooses the first entry of the row's list. */
    private fun chooseFirst(form: BaseAddActivity, title: String) {
        // mTvChoice in the chooser dialog takes its first entry; the !! fails if the row opened no
        // dialog.
        tap(form, title)!!.findViewById<View>(R.id.mTvChoice)!!.performClick()
    }

    /**
     * tv_head is the submit action of both forms and list screens.
     */
    private fun submit(form: Activity) = form.findViewById<View>(R.id.tv_head)!!.performClick()

    private fun fillUnit(form: BaseAddActivity, name: String) {
        // Fills every field that the unit form checks before saving. The missing-field test shows
        // that leaving out the manager's field stops the save.
        type(form, "单位名称", name)
        type(form, "负责人", "王经理")
        type(form, "负责人电话", "13911112222")
        chooseFirst(form, "单位性质")
        type(form, "详细地址", "文二路5号")
    }

    /** The fire menu's list page of node page. */
    private fun list(page: String): Activity {
        fun find(nodes: List<Auth>?): Auth? = nodes?.firstNotNullOfOrNull { if (it.value == page) it else find(it.children) }
        return Robolectric.buildActivity(DispatchListActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", find(login.auth)))
                .setup().get()
    }

    /**
     * Returns the adapter's live data list, so clearing it in a test makes a later reload visible
     * as new rows.
     */
    private fun units(list: Activity) = (list.findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter as FireCommonListAdapter).data

    /** Opens the tree that screen has just asked for, expands its first row when expand, picks row [row] and hands the pick back. */
    private fun pickInTree(screen: Activity, row: Int, expand: Boolean) {
        // The request the screen has just started is taken off the shadow's queue, so this must
        // run once for each request.
        val open = shadowOf(screen).nextStartedActivityForResult.intent
        val tree = Robolectric.buildActivity(TreeDataActivity::class.java, open).setup().get()
        val rows = tree.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The tree loads its rows asynchronously; the fixed 50 ms wait that follows lets them
        // bind.
        await { (rows.adapter?.itemCount ?: 0) > 0 }
        Screens.await({ false }, 50)
        if (expand) {
            // Expanding row 0 inserts its children below it and shifts later rows. For example, in
            // the industry tree 2 rows become 4, and row 2 is then the first child.
            rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivArrow)!!.performClick()
            Screens.await({ false }, 50)
        }
        rows.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // The tree's own result code and intent go back to the screen under the original request,
        // completing the round trip.
        shadowOf(screen).receiveResult(open, shadowOf(tree).resultCode, shadowOf(tree).resultIntent)
    }

    /** Sets the list's filter titled title from its tree (see pickInTree) and confirms the filters. */
    private fun filterByTree(list: Activity, title: String, pick: Int, expand: Boolean) {
        // The filter row is found in the list's right-hand filter panel by its name.
        val filters = list.findViewById<RecyclerView>(R.id.mRightRecyclerView)!!
        @Suppress("UNCHECKED_CAST")
        val row = ((filters.adapter as BaseQuickAdapter<*, *>).data as List<FilterBean>).indexOfFirst { it.name == title }
        filters.scrollToPosition(row)
        Screens.await({ filters.findViewHolderForAdapterPosition(row) != null }, 1000)
        // mSpinner in the filter row starts the tree that pickInTree then answers.
        filters.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.mSpinner)!!.performClick()
        pickInTree(list, pick, expand)
        // btnSure applies the filters, so the list reloads with them.
        list.findViewById<View>(R.id.btnSure)!!.performClick()
    }

    /** The add form that the list's add action opens. */
    private fun addForm(list: Activity): OrgAddActivity {
        // The add action opens a chooser whose mTvChoice leads to the add form.
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvChoice)!!.performClick()
        return Screens.follow(list, 2000) as OrgAddActivity
    }

    @Test
    fun addingAUnitStoresItAndTheListShowsIt() {
        val list = list("unitManage")
        // Twenty rows is the size of a full first page. Waiting for it makes sure the list has
        // loaded before anything is added.
        await { units(list).size == 20 }
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvChoice)!!.performClick()
        val form = Screens.follow(list, 2000) as OrgAddActivity
        fillUnit(form, "文二商场")
        // Clearing the rows before submitting lets the last await see a real reload rather than
        // the old page.
        units(list).clear()
        submit(form)
        await { form.isFinishing }
        val saved = record("orgs", "name", "文二商场")!!
        assertEquals("王经理", saved.get("adminor").asString)
        // orgnature holds "1" because chooseFirst took the first nature entry in fillUnit.
        assertEquals("1", saved.get("orgnature").asString)
        assertEquals("bjg", saved.get("orgattr").asString)
        // the list reloads its first page
        await { units(list).size == 20 }
    }

    @Test
    fun aSearchNarrowsTheListAndIsKeptInTheHistory() {
        val list = list("unitManage")
        await { units(list).size == 20 }
        list.findViewById<View>(R.id.rlSearch)!!.performClick()
        // The search screen is started for a result, and its own intent is used both to build it
        // and to hand its answer back.
        val open = shadowOf(list).nextStartedActivityForResult.intent
        val search = Robolectric.buildActivity(SearchActivity::class.java, open).setup().get()
        search.findViewById<EditText>(R.id.et_search)!!.setText("西湖")
        search.findViewById<View>(R.id.iv1)!!.performClick()
        // The search icon finishes the screen at once with its result.
        assertTrue(search.isFinishing)
        shadowOf(list).receiveResult(open, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        // Every returned row must contain the searched text, and at least one row must come back.
        await { units(list).isNotEmpty() && units(list).all { it.name!!.contains("西湖") } }
        assertEquals("西湖", list.findViewById<TextView>(R.id.et_search)!!.text.toString())

        // A second search screen is built from the same intent but set up only after the term is
        // stored in LitePal. Its history tags are read during setup.
        val again = Robolectric.buildActivity(SearchActivity::class.java, open)
        await { LitePal.where("type = ?", "unitManage").find(SearchBean::class.java).isNotEmpty() }
        val tags = again.setup().get().findViewById<TagFlowLayout>(R.id.mTagFlowLayout)!!
        assertEquals("西湖", tags.adapter.getItem(0))
    }

    @Test
    fun aFormMissingACheckedFieldShowsItsMessage() {
        val form = form(action("unitManage", "add"))
        type(form, "单位名称", "文二商场")
        submit(form)
        val hint = ShadowAlertDialog.getLatestAlertDialog()
        // ProgressDialog is a kind of AlertDialog, so ruling it out makes sure the latest alert is
        // the hint and not a loading dialog.
        assertTrue(hint !is ProgressDialog && hint.isShowing)
        assertEquals("请填写负责人", shadowOf(hint).message.toString())
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The hint stops the save, so no record with that name exists.
        assertNull(record("orgs", "name", "文二商场"))
    }

    @Test
    fun editingAUnitChangesIt() {
        // The stored JSON record is turned into a FireBean with Gson, and the form uses it to
        // prefill its rows.
        val unit = Gson().fromJson(record("orgs", "id", "3"), FireBean::class.java)
        val form = form(action("unitManage", "edit"), unit)
        assertEquals("西湖商场", form.mAdapter.data.first { it.name == "单位名称" }.value)
        type(form, "单位名称", "西湖购物中心")
        submit(form)
        await { form.isFinishing }
        assertEquals("西湖购物中心", record("orgs", "id", "3")!!.get("name").asString)
    }

    @Test
    fun addingAPersonStoresIt() {
        val form = form(action("userManage", "add"))
        type(form, "用户名", "赵员工")
        type(form, "手机号码", "13700001111")
        type(form, "密码", "654321")
        submit(form)
        await { form.isFinishing }
        val saved = record("users", "mobile", "13700001111")!!
        // The username is nested under login.info in the stored user.
        assertEquals("赵员工", saved.getAsJsonObject("login").getAsJsonObject("info").get("username").asString)
        var bean: LoginBean? = null
        // Logging in with the new mobile number and password shows the stored user can sign in.
        // The callback sets bean, and the await fails if it never does.
        HttpUtils.login("13700001111", "654321", 2, 1) { b, _, _ -> bean = b }
        await { bean != null }
    }

    @Test
    fun theIndustryTreeExpandsAndAPickReturnsItsIdAndName() {
        val form = form(action("unitManage", "add"))
        tap(form, "所属行业")
        val open = shadowOf(form).nextStartedActivityForResult.intent
        val tree = Robolectric.buildActivity(TreeDataActivity::class.java, open).setup().get()
        val rows = tree.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The tree starts with two top-level rows.
        await { rows.adapter!!.itemCount == 2 }
        Screens.await({ false }, 50)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivArrow)!!.performClick()
        Screens.await({ false }, 50)
        // Expanding the first row adds its two children, giving four rows.
        assertEquals(4, rows.adapter!!.itemCount)
        val child = rows.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("纺织业", child.findViewById<TextView>(R.id.fire_textview)!!.text.toString())
        child.performClick()
        assertTrue(tree.isFinishing)
        shadowOf(form).receiveResult(open, shadowOf(tree).resultCode, shadowOf(tree).resultIntent)
        // itemMap under the key "industy" holds the picked id, while the visible row shows the
        // name.
        assertEquals("13", form.itemMap["industy"]!!.value)
        assertEquals("纺织业", form.mAdapter.data.first { it.name == "所属行业" }.value)
    }

    @Test
    fun aUnitsDetailRouteShowsItsStoredValues() {
        // A plain Activity is enough as the host, since openOrgById only needs something to start
        // the detail screen from.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        OrgDetailActivity.openOrgById(from, 3)
        val detail = Screens.follow(from, 2000)!!
        // Screens.texts reads what the detail shows; the await allows for its values loading
        // asynchronously.
        await { Screens.texts(detail).containsAll(listOf("西湖商场", "负责人3", "杭州市西湖区100号")) }
    }

    @Test
    fun aFacilityAddedWithAPickedTypeAndDirectorIsStoredAndListed() {
        val list = list("fireDevice")
        await { units(list).isNotEmpty() }
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvChoice)!!.performClick()
        val form = Screens.follow(list, 2000) as OrgAddActivity
        chooseFirst(form, "消防设施类型")
        type(form, "编号", "F0002")
        // 负责人: the user list picks one person and goes back
        Screens.await({ false }, 50)
        val rows = form.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        rows.findViewHolderForAdapterPosition(form.mAdapter.data.indexOfFirst { it.name == "负责人" })!!.itemView.performClick()
        val open = shadowOf(form).nextStartedActivityForResult.intent
        val users = Robolectric.buildActivity(DispatchListActivity::class.java, open).setup().get()
        await { units(users).any { it.username == "李消防" } }
        Screens.await({ false }, 50)
        users.findViewById<RecyclerView>(R.id.mRecyclerView)!!
                .findViewHolderForAdapterPosition(units(users).indexOfFirst { it.username == "李消防" })!!.itemView.performClick()
        // Picking a user finishes the list with its result.
        assertTrue(users.isFinishing)
        shadowOf(form).receiveResult(open, shadowOf(users).resultCode, shadowOf(users).resultIntent)
        assertEquals("李消防", form.mAdapter.data.first { it.name == "负责人" }.value)
        units(list).clear()
        submit(form)
        await { form.isFinishing }
        val saved = record("patrolFacilities", "code", "F0002")!!
        // patrol_type is "1" from the first type entry, and director stores the picked user's id
        // rather than a name.
        assertEquals("1", saved.get("patrol_type").asString)
        assertEquals("2", saved.get("director").asString)
        // The reloaded list shows the new facility with its type name.
        await { units(list).any { it.code == "F0002" && it.patrol_type_name == "灭火器" } }
    }

    @Test
    fun theDeviceListSearchedForADeviceNameListsOnlyThatDevice() {
        val list = list("device")
        // Seven rows is the full device list before searching.
        await { units(list).size == 7 }
        list.findViewById<View>(R.id.rlSearch)!!.performClick()
        val open = shadowOf(list).nextStartedActivityForResult.intent
        val search = Robolectric.buildActivity(SearchActivity::class.java, open).setup().get()
        search.findViewById<EditText>(R.id.et_search)!!.setText("摄像头")
        search.findViewById<View>(R.id.iv1)!!.performClick()
        shadowOf(list).receiveResult(open, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        // Only one device's full name, station and device joined by a slash, may remain after the
        // search.
        await { units(list).map { it.fullname } == listOf("城西消防站/城西站摄像头") }
    }

    @Test
    fun aUnitAddedWithAnIndustryShowsItInItsDetailAndIsFoundByTheIndustryFilter() {
        val list = list("unitManage")
        await { units(list).size == 20 }
        val form = addForm(list)
        fillUnit(form, "文二纺织厂")
        tap(form, "所属行业")
        // 制造业 → 纺织业
        pickInTree(form, 2, true)
        submit(form)
        await { form.isFinishing }
        // The filter picks the same row in the same expanded tree as the form did, so only the new
        // unit matches.
        filterByTree(list, "所属行业", 2, true)
        await { units(list).map { it.name } == listOf("文二纺织厂") }
        // An always-false condition gives a fixed 600 ms wait before the first row is tapped.
        Screens.await({ false }, 600)
        list.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Screens.follow(list, 2000)!!
        await { Screens.texts(detail).containsAll(listOf("文二纺织厂", "所属行业", "纺织业")) }
    }

    @Test
    fun aDeviceSavedWithAGroupIsListedUnderThatGroup() {
        val list = list("device")
        await { units(list).size == 7 }
        val form = addForm(list)
        type(form, "名称", "1号楼烟感")
        type(form, "设备号", "SM0001")
        chooseFirst(form, "设备类型")
        chooseFirst(form, "设备小类")
        tap(form, "所属地域")
        // Row 0 is picked without expanding the tree.
        pickInTree(form, 0, false)
        // 设备分组: the group list, 1号楼 checked and confirmed
        form.mLinearLayout!!.findViewById<View>(R.id.base_imageview)!!.performClick()
        // The group button starts a group list for a result.
        val open = shadowOf(form).nextStartedActivityForResult.intent
        val groups = Robolectric.buildActivity(DispatchListActivity::class.java, open).setup().get()
        await { units(groups).any { it.title == "1号楼" } }
        Screens.await({ false }, 50)
        groups.findViewById<RecyclerView>(R.id.mRecyclerView)!!
                .findViewHolderForAdapterPosition(units(groups).indexOfFirst { it.title == "1号楼" })!!.itemView.performClick()
        // tv_head confirms the checked groups and finishes the list with them.
        groups.findViewById<View>(R.id.tv_head)!!.performClick()
        shadowOf(form).receiveResult(open, shadowOf(groups).resultCode, shadowOf(groups).resultIntent)
        submit(form)
        await { form.isFinishing }
        // 设备分组 filter: the group tree's 1号楼
        filterByTree(list, "设备分组", 0, false)
        // Exactly the new device must match the group filter.
        await { units(list).map { it.name } == listOf("1号楼烟感") }
    }
}
