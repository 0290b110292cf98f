package com.ixmevex.firemodule.mvp.ui.alarm

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.Screens
import com.tencent.bugly.Bugly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stub.server.BackendServer

/** The fire alarm side: the alarm log, point and linkage forms, work orders, alarm handling and the socket's alarm popup. */
@RunWith(RobolectricTestRunner::class)
class AlarmSideTest {

    private lateinit var login: LoginBean

    @Before
    fun login() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        Screens.grantPermissions()
        var bean: LoginBean? = null
        HttpUtils.login("13800000002", "654321", 2, 1) { b, _, _ -> bean = b }
        await { bean != null }
        login = bean!!
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, login)
    }

    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    private fun page(value: String): Auth {
        fun find(nodes: List<Auth>?): Auth? = nodes?.firstNotNullOfOrNull { if (it.value == value) it else find(it.children) }
        return find(login.auth)!!
    }

    /** The fire menu's list page of node page. */
    private fun list(value: String): Activity = Robolectric.buildActivity(DispatchListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", page(value))).setup().get()

    private fun rows(list: Activity) = (list.findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter as FireCommonListAdapter).data

    /** Taps entry index of the single-choice dialog open now and confirms it. */
    private fun choose(index: Int) {
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        Screens.await({ false }, 100)
        dialog.findViewById<RecyclerView>(com.draleno.xiaoqianxindialog.R.id.mRecyclerView)!!.getChildAt(index).performClick()
        dialog.findViewById<View>(com.draleno.xiaoqianxindialog.R.id.mTvChoice)!!.performClick()
    }

    @Test
    fun theAlarmLogListsTheSeededAlarmsAndTheHandleStatusNarrowsThem() {
        val list = list("alarmLog")
        await { rows(list).size == 4 }
        assertEquals("告警处理", list.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals(listOf("2号楼烟感报警器", "1号楼手动报警按钮", "消防水压传感器", "城西站烟感报警器"), rows(list).map { it.fullname })

        val filters = list.findViewById<RecyclerView>(R.id.mRightRecyclerView)!!
        assertEquals("处理状态", filters.getChildAt(1).findViewById<TextView>(R.id.tvName)!!.text.toString())
        filters.getChildAt(1).findViewById<View>(R.id.mSpinner)!!.performClick()
        choose(1)
        list.findViewById<View>(R.id.btnSure)!!.performClick()
        await { rows(list).size == 1 }
        assertEquals("1号楼手动报警按钮", rows(list)[0].fullname)
        assertEquals("已处理", filters.getChildAt(1).findViewById<TextView>(R.id.mSpinner)!!.text.toString())
    }
}
