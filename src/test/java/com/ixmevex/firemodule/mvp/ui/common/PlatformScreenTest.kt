/*
 * Exercises the app from login through the platform screens. start() clears the route cache,
 * starts BackendServer, grants permissions, binds services and logs in with loginAs, which must
 * land on MainActivity. Each test navigates by tapping a row of the left group list and then one
 * of the centre grid, and takes the started activity with Screens.follow. It then asserts on
 * visible texts, adapter data, map markers or the WebView's loaded URL. RecyclerViews are measured
 * and laid out by hand so the wanted row has a view holder to click. Screens.await polls until
 * asynchronous backend answers appear.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.mvp.ui.data.SenseDataActivity
import com.ixmevex.firemodule.mvp.ui.data.SenseDataChartFragment
import com.ixmevex.firemodule.mvp.ui.data.SenseDataMultiDataFragment
import com.ixmevex.firemodule.mvp.ui.data.StatisticsActivity
import com.ixmevex.firemodule.mvp.ui.layout.MapOperationActivity
import com.ixmevex.firemodule.mvp.ui.property.PropertyDetailActivity
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.loginAs
import com.tencent.bugly.Bugly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.BackendServer
import java.time.Duration

/** From the program's start as the fire user: the platform screens, the unit and sense statistics, the publish login. */
@RunWith(RobolectricTestRunner::class)
class PlatformScreenTest {

    /**
     * The screen returned by loginAs, set in start() before every test and used as the first
     * screen for navigation.
     */
    private lateinit var main: Activity

    @Before
    fun start() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        // The route cache is cleared before logging in, so routes cached by an earlier test do not
        // carry into this one.
        RouteUtils.clearCache()
        BackendServer.start()
        AppUtils.changeHost(16)
        Screens.grantPermissions()
        Screens.bindServices()
        main = loginAs("13800000002", "654321")
        assertTrue(main is MainActivity)
    }

    /**
     * Polls for up to 5000 ms until every given text is among the screen's texts; on timeout the
     * failure message lists the texts the screen did hold.
     */
    private fun shows(screen: Activity, vararg texts: String) = assertTrue(Screens.texts(screen).toString(),
            Screens.await({ Screens.texts(screen).containsAll(texts.toList()) }, 5000))

    /** Taps the menu row titled title in the list id of the screen. */
    private fun tap(screen: Activity, id: Int, title: String) {
        val list = screen.findViewById<RecyclerView>(id)!!
        @Suppress("UNCHECKED_CAST")
        val position = ((list.adapter as BaseQuickAdapter<*, *>).data as List<Auth>).indexOfFirst { it.title == title }
        // The list is measured and laid out to give it a size, scrolled to the row, then laid out
        // again so the row's view holder is bound and findViewHolderForAdapterPosition can return
        // it.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 8000)
        list.scrollToPosition(position)
        list.layout(0, 0, 1000, 8000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Opens the entry of the left menu group and the grid of the main screen (or of a platform's screen). */
    private fun open(screen: Activity, group: String, entry: String): Activity {
        // The group is tapped before the entry, so the grid tap acts on what that group selected;
        // the entry's click starts an activity that Screens.follow returns within 5000 ms.
        tap(screen, R.id.main_leftRecyclerView, group)
        tap(screen, R.id.mainMainCenterRecyclerView, entry)
        return Screens.follow(screen, 5000)!!
    }

    private fun click(screen: Activity, text: String) {
        // Searches the view tree depth first and returns the first Button whose text equals text
        // exactly; siblings after a match are not visited.
        fun find(view: View): View? = when {
            view is Button && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // The search starts at the activity window's decor view; if no matching button is found,
        // !! fails the test.
        find(screen.window.decorView)!!.performClick()
    }

    @Test
    fun aPlatformOfTheLoginOpensItsScreenWhoseCarRecordsOpenTheirDetail() {
        // The platform screen is a BaseFireMainActivity with the same left list and grid, so open
        // is reused on it for the next step.
        val platform = open(main, "综合平台", "智慧社区")
        assertTrue(platform is BaseFireMainActivity)
        shows(platform, "智慧社区", "社区信息", "物业服务")
        val cars = open(platform, "物业服务", "车辆出入")
        shows(cars, "车辆出入", "车牌号: 浙A12345")
        val detail = openFirstRow(cars)
        shows(detail, "东门道闸", "2026-12-12 08:30:00", "进", "文三小区", "王五", "大众")
        // the car's owner row opens the member's detail
        val owner = (detail as PropertyDetailActivity).mFragmentList[2].view!!
                .findViewById<RecyclerView>(R.id.mRecyclerView)!!.apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        owner.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The row click starts the member's detail, which follow returns within 2000 ms.
        shows(Screens.follow(detail, 2000)!!, "王五", "13711112222")
    }

    /** Taps the first row of the list screen and returns the screen it opens. */
    private fun openFirstRow(list: Activity): Activity {
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The await result is not asserted; if the first row never binds, the !! on the next line
        // fails instead.
        Screens.await({ rows.findViewHolderForAdapterPosition(0) != null }, 5000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return Screens.follow(list, 2000)!!
    }

    @Test
    fun theCommunityPlatformListsItsInfoRecordsAndMyWork() {
        val platform = open(main, "综合平台", "智慧社区")
        val villages = open(platform, "社区信息", "小区")
        shows(villages, "小区", "文三小区")
        val village = openFirstRow(villages)
        assertTrue(village is InfoDetailActivity)
        shows(village, "文三小区", "杭州市西湖区文三路")
        for ((entry, record) in listOf("人员管理" to "王五", "我的工作" to "检查1号楼消防通道")) {
            // Idling the main looper for one second before each tap lets the previous screen's
            // pending and delayed work run first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // These entries are tapped in the platform's left list only, with no grid step; each
            // must open a screen showing its title and one seeded record.
            tap(platform, R.id.main_leftRecyclerView, entry)
            shows(Screens.follow(platform, 5000)!!, entry, record)
        }
    }

    @Test
    fun thePopulationStatisticsCountTheCommunitysMembersBySex() {
        val screen = open(open(main, "综合平台", "智慧社区"), "社区信息", "人口统计")
        assertTrue(screen is StatisticsActivity)
        // seed: two men and one woman
        shows(screen, "人口统计", "男", "2", "女", "1")
    }

    @Test
    fun theCommunityLayerShowsThePlacedRecords() {
        val screen = open(open(main, "综合平台", "智慧社区"), "社区信息", "社区图层")
        assertTrue(screen is MapOperationActivity)
        val map = screen.findViewById<MapView>(R.id.mapView)!!
        // Collects the MapMarker stored under "bean" in each child's Marker tag; mapNotNull skips
        // children with no Marker or no such bean.
        val placed = { (0 until map.childCount).mapNotNull { (map.getChildAt(it).tag as? Marker)?.extraInfo?.getSerializable("bean") as? MapMarker } }
        assertTrue(Screens.await({ placed().any { it.flag == "XW00004" } }, 5000))
    }

    @Test
    fun theUnitAnalysisCountsTheUnitsByClass() {
        val screen = open(main, "数据分析", "单位分析")
        assertTrue(screen is StatisticsActivity)
        // seed: 8 key units and 14 others, two units unclassified
        shows(screen, "重点单位", "8", "一般单位", "14")
    }

    @Test
    fun twoPickedSenseSourcesMakeAComparisonChart() {
        val screen = open(main, "数据分析", "感知数据") as SenseDataActivity
        // The multi-source fragment is picked by type from the activity's fragments, and
        // requireView fails if it has no view yet.
        val multi = screen.supportFragmentManager.fragments.first { it is SenseDataMultiDataFragment }.requireView()
        multi.findViewById<View>(R.id.mBtnInvite)!!.performClick()
        // The invite button starts the picker for a result; Robolectric does not launch it, so the
        // picker is built here from that same intent.
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(DispatchListActivity::class.java, started).setup().get()
        shows(picker, "小微物业/1号楼烟感", "传感器类型:温度")
        val rows = picker.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        val data = (rows.adapter as FireCommonListAdapter).data
        // The adapter positions of the temperature and humidity entries of one source; a -1 marks
        // a missing entry, and the next assertion prints both positions.
        val picks = listOf("temp", "hum").map { t -> data.indexOfFirst { it.fullname == "小微物业/1号楼烟感" && it.t == t } }
        assertFalse(picks.toString(), -1 in picks)
        for (i in picks) {
            // The list is laid out again before each click so the picked row's view holder is
            // bound.
            rows.measure(0, 0)
            rows.layout(0, 0, 1000, 4000)
            rows.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        }
        // tv_head confirms the picks and sets the picker's result; receiveResult then hands that
        // code and intent back to the screen as onActivityResult would.
        picker.findViewById<View>(R.id.tv_head)!!.performClick()
        shadowOf(screen).receiveResult(started, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Each date button opens a picker that is confirmed with 确定 at its default value; create
        // then draws one series per pick, labelled source:measure.
        multi.findViewById<View>(R.id.startBtn)!!.performClick()
        click(screen, "确定")
        multi.findViewById<View>(R.id.endBtn)!!.performClick()
        click(screen, "确定")
        multi.findViewById<View>(R.id.createBtn)!!.performClick()
        shows(screen, "小微物业/1号楼烟感:温度", "小微物业/1号楼烟感:湿度")
    }

    @Test
    fun theSensorChartShowsTheReadingsOfThePickedSourceAndDay() {
        val screen = open(main, "数据分析", "感知数据") as SenseDataActivity
        // Matched by exact class instead of by is, so a fragment whose class only extends
        // SenseDataChartFragment does not qualify.
        val chart = screen.supportFragmentManager.fragments.first { it::class == SenseDataChartFragment::class }.requireView()
        chart.findViewById<View>(R.id.tvSource)!!.performClick()
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(DispatchListActivity::class.java, started).setup().get()
        val rows = picker.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        val data = (rows.adapter as FireCommonListAdapter).data
        // Evaluated on each call, because the adapter's data fills in only after the backend
        // answers.
        val source = { data.indexOfFirst { it.fullname == "小微物业/1号楼烟感" && it.t == "temp" } }
        assertTrue(Screens.await({ source() >= 0 }, 5000))
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 4000)
        rows.findViewHolderForAdapterPosition(source())!!.itemView.performClick()
        shadowOf(screen).receiveResult(started, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // the seed holds the sensor's temperatures 23.5 and 24.1 on 2025-12-13
        for (button in listOf(R.id.startBtn, R.id.endBtn)) {
            chart.findViewById<View>(button)!!.performClick()
            // The whole tree is flattened, and the first three NumberPicker wheels found are set
            // in order to the three listed values.
            val wheels = views(screen.window.decorView).filterIsInstance<android.widget.NumberPicker>()
            listOf(2025, 12, 13).forEachIndexed { i, v -> wheels[i].value = v }
            click(screen, "确定")
        }
        chart.findViewById<View>(R.id.createBtn)!!.performClick()
        shows(screen, "小微物业/1号楼烟感:温度", "23.5", "24.1")
    }

    /**
     * Pre-order flattening: the view itself, then each child's subtree in child order; a view that
     * is not a ViewGroup yields only itself.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun thePublishPageGetsThePublishLogin() {
        val publish = open(main, "会议广播", "信息发布")
        val web = publish.findViewById<WebView>(com.ixmevex.publishsystem.R.id.webView)!!
        val page = shadowOf(web).lastLoadedUrl
        // The page is expected at the h5 index of the host in the xiaowei.host system property.
        assertEquals("http://${System.getProperty("xiaowei.host")}/h5/#/index", page)
        // onPageFinished is called by hand; the client then loads a javascript: URL calling
        // updateInfo with the login data, and that URL becomes lastLoadedUrl.
        shadowOf(web).webViewClient.onPageFinished(web, page)
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.startsWith("javascript:updateInfo("))
        // The injected JSON must carry the logged-in user's mobile number as its mobile field.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("\"mobile\":\"13800000002\""))
    }
}
