/*
 * Drives conference, property and statistics screens as the fire user against BackendServer. Lists
 * are built directly as DispatchListActivity from an Auth node of the login, either from the fire
 * menu or from a platform's menu with its module. openFirst then taps the first row and follows to
 * the detail. The statistics tests first change BackendServer's stored records and then build the
 * screen with its extras. The test asserts on the visible texts or on the adapter data of the
 * ranking lists.
 */
package com.ixmevex.firemodule.mvp.ui.data

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.DangerRankAdapter
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.fireUserLogin
import com.tencent.bugly.Bugly
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.server.BackendServer
import java.util.Calendar

/** Conferences, property records and the statistics screens, driven as the fire user against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FireStatsTest {

    /**
     * Set by fireUserLogin before each test; list searches its menu trees.
     */
    private lateinit var login: LoginBean

    @Before
    fun login() {
        login = fireUserLogin()
    }

    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    private fun shows(screen: Activity, vararg texts: String) = assertTrue(Screens.texts(screen).toString(),
            Screens.await({ Screens.texts(screen).containsAll(texts.toList()) }, 5000))

    /** The list page of node page of the fire menu (or of a platform's menu, opened as its module's list). */
    private fun list(page: String, module: String? = null): Activity {
        // Depth-first search for the first node whose value equals page, or null if none matches.
        fun find(nodes: List<Auth>?): Auth? = nodes?.firstNotNullOfOrNull { if (it.value == page) it else find(it.children) }
        val intent = Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java)
        // With no module, the node comes from login.auth and is passed alone. With a module, it
        // comes from login.plats and is sent with the module and with page as "type".
        if (module == null) intent.putExtra("auth", find(login.auth))
        else intent.putExtra("auth", find(login.plats)).putExtra("module", module).putExtra("type", page)
        return Robolectric.buildActivity(DispatchListActivity::class.java, intent).setup().get()
    }

    /** Taps the first row of the list screen and opens the screen it starts. */
    private fun openFirst(list: Activity): Activity {
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Waits until the first row has a bound view holder, so the click below has a view.
        await { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return Screens.follow(list, 2000)!!
    }

    @Test
    fun aMeetingTemplateInTheListShowsItsInvitedDevices() {
        val list = list("preConferenceList")
        shows(list, "消防例会")
        val detail = openFirst(list)
        shows(detail, "会议预约详情", "消防例会", "音视频", "大门摄像头")
    }

    @Test
    fun aMeetingRecordShowsItsDurationAndLog() {
        val list = list("conferenceList")
        shows(list, "消防演练会")
        val detail = openFirst(list)
        shows(detail, "会议详情", "年度消防演练安排", "已结束", "1小时2分5秒", "张工开启了会议")
    }

    @Test
    fun theAlarmStatisticsShowTheAlarmsOfThisYearByEvent() {
        // The current calendar year as text, written into every alarm before the screen loads.
        val year = Calendar.getInstance().get(Calendar.YEAR).toString()
        // the seeded alarms happened this year; one of last year is not counted
        BackendServer.get().records("alarmLogs").forEach {
            // Each alarm keeps its time after the first four characters and gets the current year
            // in front, so the seed counts as this year whenever the test runs.
            it.asJsonObject.addProperty("time", year + it.asJsonObject.get("time").asString.substring(4))
        }
        // The first alarm is then set far in the past, outside this year, so its event is expected
        // to be missing from the counts.
        BackendServer.get().records("alarmLogs")[0].asJsonObject.addProperty("time", "2000-01-01 00:00:00")
        // The screen is started directly with the title, the count URL and the alarmAnalyzeSub
        // type.
        val screen = Robolectric.buildActivity(StatisticsActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), StatisticsActivity::class.java)
                        .putExtra("title", "告警分析").putExtra("url", "count/count/countalarm").putExtra("type", "alarmAnalyzeSub"))
                .setup().get()
        shows(screen, "离线", "1", "水压过低", "火警")
        assertTrue("烟雾报警" !in Screens.texts(screen))
    }

    @Test
    fun theDangerStatisticsRankTheUnitsByFoundAndRectifiedDangers() {
        // a danger of a second unit, still to be rectified
        BackendServer.get().records("dangers").add(com.google.gson.JsonParser.parseString(
                """{"id": 303, "orgname": "城西消防站", "status": "1", "create_time": "2025-11-20 10:00"}"""))
        val screen = Robolectric.buildActivity(DangerStatisticsActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DangerStatisticsActivity::class.java).putExtra("title", "隐患分析"))
                .setup().get()
        // For every RecyclerView in the tree that uses DangerRankAdapter, returns one list of
        // (org_name, cnt) pairs; other views contribute nothing.
        fun ranks(view: View): List<List<Pair<String?, Int>>> = when {
            view is RecyclerView && view.adapter is DangerRankAdapter ->
                listOf((view.adapter as DangerRankAdapter).data.map { it.org_name to it.cnt })
            view is ViewGroup -> (0 until view.childCount).flatMap { ranks(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Waits until exactly two rankings have rows; on timeout the message shows the rankings
        // and the screen's texts.
        assertTrue(ranks(screen.window.decorView).toString() + Screens.texts(screen),
                Screens.await({ ranks(screen.window.decorView).count { it.isNotEmpty() } == 2 }, 5000))
        val lists = ranks(screen.window.decorView)
        // The found ranking holds the seeded unit with 2 ahead of the added unit with 1; the
        // rectified ranking holds only the seeded unit with 1.
        assertTrue(listOf("小微物业" to 2, "城西消防站" to 1) in lists)
        assertTrue(listOf("小微物业" to 1) in lists)
    }

    @Test
    fun aCarRecordsDetailShowsItsStoredValues() {
        // The property module's carInout page, opened from the platform's menu.
        val list = list("carInout", "property")
        shows(list, "车牌号: 浙A12345")
        val detail = openFirst(list)
        shows(detail, "东门道闸", "2026-12-12 08:30:00", "进", "文三小区", "道闸", "王五", "大众")
    }
}
