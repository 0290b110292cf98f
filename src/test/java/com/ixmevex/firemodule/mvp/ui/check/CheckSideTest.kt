package com.ixmevex.firemodule.mvp.ui.check

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stub.server.BackendServer

/** Patrol plans and hidden dangers, driven as the fire user against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CheckSideTest {

    private lateinit var login: LoginBean

    @Before
    fun login() {
        login = fireUserLogin()
    }

    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    private fun planForm(): CheckAddActivity {
        val add = login.auth!!.first { it.value == "check" }.children!!.first { it.value == "checkPlan" }.children!!.first { it.value == "add" }
        val intent = Intent(RuntimeEnvironment.getApplication(), CheckAddActivity::class.java).putExtra("auth", add)
        return Robolectric.buildActivity(CheckAddActivity::class.java, intent).setup().get()
    }

    private fun typeName(form: CheckAddActivity, text: String) {
        val rows = form.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        Screens.await({ false }, 50)
        rows.findViewHolderForAdapterPosition(form.mAdapter.data.indexOfFirst { it.tag == "name" })!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.mEtContent)!!.setText(text)
        dialog.findViewById<View>(R.id.mTvConfirm)!!.performClick()
    }

    /** Opens the picker of widget, checks its first row and confirms; returns the list type it opened. */
    private fun pickFirst(form: CheckAddActivity, widget: LinerLayoutWidget): String {
        widget.findViewById<View>(R.id.base_imageview)!!.performClick()
        val open = shadowOf(form).nextStartedActivityForResult.intent
        val list = Robolectric.buildActivity(DispatchListActivity::class.java, open).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        await { (rows.adapter?.itemCount ?: 0) > 0 }
        Screens.await({ false }, 50)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewById<View>(R.id.tv_head)!!.performClick()
        shadowOf(form).receiveResult(open, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        return (open.getSerializableExtra("auth") as Auth).value!!
    }

    @Test
    fun creatingAPlanWithAnOrgInspectorsAndPointsStoresIt() {
        val form = planForm()
        typeName(form, "消防栓专项巡检")
        assertEquals("userMultipleManage", pickFirst(form, form.mLinearLayout!!))
        assertEquals("unitMultipleManageSelect", pickFirst(form, form.mLinearLayout5!!))
        assertEquals("patrolMultipleSelect", pickFirst(form, form.mLinearLayout4!!))
        assertEquals(1, form.mLinearLayout4!!.mAdapter!!.data.size)
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        val plan = BackendServer.get().find("checkPlans", "name", "消防栓专项巡检")!!
        assertEquals("2", plan["checkman[0]"].asString)
        assertEquals("1", plan["orgs[0]"].asString)
        assertEquals("1", plan["points[0]"].asString)
    }

    @Test
    fun aPlanWithoutInspectorsShowsItsMessage() {
        val form = planForm()
        typeName(form, "无人计划")
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        val hint = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(hint !is ProgressDialog && hint.isShowing)
        assertEquals("请至少添加一名巡检人员", shadowOf(hint).message.toString())
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(null, BackendServer.get().find("checkPlans", "name", "无人计划"))
    }

    @Test
    fun aHiddenDangerRowOpensItsDetail() {
        val page = login.auth!!.first { it.value == "check" }.children!!.first { it.value == "hideDangeManage" }
        val list = Robolectric.buildActivity(DispatchListActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", page)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        val data = { (rows.adapter as FireCommonListAdapter).data }
        await { data().any { it.name == "安全出口堵塞" } }
        Screens.await({ false }, 50)
        rows.findViewHolderForAdapterPosition(data().indexOfFirst { it.name == "安全出口堵塞" })!!.itemView.performClick()
        val detail = Screens.follow(list, 2000)!!
        await { Screens.texts(detail).containsAll(listOf("隐患详情", "安全出口堵塞", "消防通道", "一般隐患", "待整改", "2026-01-08 14:00")) }
    }
}
