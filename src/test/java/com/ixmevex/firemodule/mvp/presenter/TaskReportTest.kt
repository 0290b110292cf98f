package com.ixmevex.firemodule.mvp.presenter

import com.google.gson.Gson
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.LoginUserInfoUtils
import com.ixmevex.firemodule.bean.CheckResultList
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.TaskBean
import com.ixmevex.firemodule.bean.TaskProcess
import com.ixmevex.firemodule.mvp.callback.FireTaskDetailView
import com.ixmevex.firemodule.mvp.callback.ReportActivityView
import com.ixmevex.firemodule.mvp.view.CommonListView
import android.util.ArrayMap
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.xiaowei.Screens
import com.tencent.bugly.Bugly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.server.BackendServer
import java.io.File

/** A patrol task's procedure and the report of a checked point, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class TaskReportTest {

    @Before
    fun logIn() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        var result: LoginBean? = null
        HttpUtils.login("13800000001", "123456", 2, 1) { b, _, _ -> result = b }
        assertTrue(Screens.await({ result != null }, 5000))
        LoginUserInfoUtils.saveLoginUserInfo(RuntimeEnvironment.getApplication(), AppConfig.fireLoginKey, result!!)
        LoginUserInfoUtils.saveLoginUserInfo(RuntimeEnvironment.getApplication(), AppConfig.saveKey, result!!)
    }

    private open class TaskView : FireTaskDetailView {
        var process: HttpResult<java.util.ArrayList<TaskProcess>>? = null
        override fun showTask(task: TaskBean) {}
        override fun showError(msg: String?) {}
        override fun onDeleteSucceed(msg: String) {}
        override fun onDeleteFailed(msg: String?) {}
        override fun showPlanProcess(result: HttpResult<java.util.ArrayList<TaskProcess>>) { process = result }
        override fun showPlanReport(result: HttpResult<CheckResultList>) {}
        override fun onStartAndStop(result: HttpResult<Void>, type: Int) {}
        override fun onCyclerUpdated(result: HttpResult<Void>, enable: Int) {}
    }

    @Test
    fun reportingAPointWithAPhotoStoresItAndMovesTheTaskOn() {
        val photo = File.createTempFile("check", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val presenter = ReportActivityPresenter(object : ReportActivityView {
            override fun showImages(images: ArrayList<String>) {}
            override fun showResult(result: HttpResult<Void>) { resultHolder = result }
        })
        val point = Gson().fromJson("""{"role":"points","point_id":"1","org_id":"1"}""", FireBean::class.java)
        presenter.prepareReport(101, point, "normal", "消防通道畅通", listOf(photo.path), "1", null)
        assertTrue(Screens.await({ resultHolder != null }, 5000))
        assertTrue(resultHolder!!.msg, resultHolder!!.isStatus)

        val server = BackendServer.get()
        val report = server.records("reports").last().asJsonObject
        assertEquals("101", report["plan_id"].asString)
        assertEquals("4", report["objtype"].asString)
        assertEquals("消防通道畅通", report["ext[content]"].asString)
        assertTrue(server.uploads.containsKey(report["ext[photo][0]"].asString))
        assertEquals("executed", server.find("checkPlans", "id", "101")["status"].asString)

        // the task's procedure now ends with the report
        val view = TaskView()
        FireTaskDetailPresenter(view).getPlanProcess(101)
        assertTrue(Screens.await({ view.process != null }, 5000))
        assertEquals(listOf("下发任务", "提交报告"), view.process!!.data.map { it.action })
    }

    @Test
    fun theHiddenDangerListShowsTheSeededDangers() {
        var shown: List<String>? = null
        val presenter = CommonListPresenter(object : CommonListView {
            override fun showList(list: ArrayList<FireBean>, page: Int) { shown = list.map { it.name ?: "" } }
            override fun showEmpty(page: Int) { shown = emptyList() }
            override fun showDeleteResult(succeed: Boolean) {}
            override fun showResult(result: HttpResult<Void>) {}
            override fun showUnsetResult(result: HttpResult<Void>) {}
        })
        presenter.getData("patrol/patrol/getDangerList", ArrayMap(), null, true)
        assertTrue(Screens.await({ shown != null }, 5000))
        assertEquals(listOf("安全出口堵塞", "灭火器过期"), shown)
    }

    private var resultHolder: HttpResult<Void>? = null
}
