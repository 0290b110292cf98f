/*
 * Tests the layer screens of the fire menu against BackendServer: the monitor layer list with its
 * site and operation screens, the region filters, the geographic and water-index maps, and two GIS
 * screens. Screens are built directly with Robolectric, using intents whose extras come from the
 * login's menu nodes found by page. Assertions read adapter data, the Marker children of the
 * MapView, the latest dialog from ShadowDialog, and the texts helper. await polls for asynchronous
 * backend answers; lists are measured and laid out by hand before a row's view holder is clicked.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.DetecDeviceAdapter
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.fireUserLogin
import com.ixmevex.xiaowei.page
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
import stub.server.BackendServer
import android.view.View
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.ixmevex.firemodule.bean.MapMarker

/** The layers of the fire menu: the monitor layer's points, the geographic layer and the GIS maps. */
@RunWith(RobolectricTestRunner::class)
class LayoutLayersTest {

    /**
     * Set by fireUserLogin before each test; page looks menu nodes up in it.
     */
    private lateinit var login: LoginBean

    @Before
    fun login() {
        login = fireUserLogin()
    }

    /**
     * Polls done for up to 5000 ms and fails with "no answer in time" if it never holds.
     */
    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    /**
     * The menu node with the given value, looked up in the stored login through the page
     * extension.
     */
    private fun page(value: String) = login.page(value)

    @Test
    fun theMonitorLayerListsThePointsAndARowOpensThePointsSiteAndItsOperations() {
        val list = Robolectric.buildActivity(DispatchListActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", page("monitorLayout"))).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The adapter fills only after the backend answers, so the test waits for data before
        // comparing names.
        await { (rows.adapter as FireCommonListAdapter).data.isNotEmpty() }
        assertEquals(listOf("水泵房监测点"), (rows.adapter as FireCommonListAdapter).data.map { it.name })
        rows.measure(0, 0)
        // Laying out the list gives row 0 a bound view holder to click.
        rows.layout(0, 0, 600, 1000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The cast fails the test if the row opened any screen other than
        // MonitoringSiteOperationActivity.
        val site = Screens.follow(list, 5000) as MonitoringSiteOperationActivity
        await { Screens.texts(site).containsAll(listOf("水泵房监测点", "城西消防站", "正常", "撤防", "小微物业/消防水压传感器", "水压:0.32MPa")) }
        site.findViewById<View>(R.id.tvOperation)!!.performClick()
        val screen = Screens.follow(site, 5000) as MonitorLayoutOperationActivity
        val devices = screen.findViewById<RecyclerView>(R.id.recyclerView)!!
        // as? lets the wait continue while the adapter is still unset or of another type.
        await { (devices.adapter as? DetecDeviceAdapter)?.data?.isNotEmpty() == true }
        assertEquals(listOf("小微物业/消防水压传感器"), (devices.adapter as DetecDeviceAdapter).data.map { it.fullname })
        await { Screens.texts(screen).contains("水压:0.32MPa") }
        // 传感 lists the point's sensors under the sensor tab of the device types
        val funcs = screen.findViewById<RecyclerView>(R.id.funcRecyclerView)!!
        funcs.measure(0, 0)
        funcs.layout(0, 0, 600, 1000)
        // The fifth entry of the function grid is clicked; the cast below checks that it opened
        // DeviceListActivity.
        funcs.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val deviceList = Screens.follow(screen, 5000) as com.ixmevex.firemodule.mvp.ui.common.DeviceListActivity
        await { Screens.texts(deviceList).containsAll(listOf("传感设备", "小微物业/消防水压传感器")) }
    }

    @Test
    fun theLayerRegionFiltersAskForTheLevelAboveAndListItsChildren() {
        val list = Robolectric.buildActivity(DispatchListActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", page("monitorLayout"))).setup().get()
        val filters = list.findViewById<RecyclerView>(R.id.mRightRecyclerView)!!
        // Lays out the filter list and returns the spinner of the filter row at position. As the
        // checks below show, 4 asks for a province and 5 for a city.
        fun region(position: Int): View {
            filters.measure(0, 0)
            filters.layout(0, 0, 600, 2000)
            return filters.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.mSpinner)!!
        }
        // 市 before 省: a prompt, no list
        region(5).performClick()
        // Tapping the city filter with no province chosen only shows the select-province toast.
        assertEquals(list.getString(R.string.base_plz_select_province), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        region(4).performClick()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val provinces = ShadowDialog.getLatestDialog()
        // An always-false condition makes await simply wait 100 ms, letting the dialog's list fill
        // before its texts are read.
        Screens.await({ false }, 100)
        // Keeping only texts that end in 省 drops the dialog's other labels, so exactly one
        // province must be offered.
        assertEquals(listOf("浙江省"), texts(provinces.window!!.decorView).filter { it.endsWith("省") })
        // The first province row is tapped, and mTvChoice confirms it.
        provinces.findViewById<RecyclerView>(com.draleno.xiaoqianxindialog.R.id.mRecyclerView)!!.getChildAt(0).performClick()
        provinces.findViewById<View>(com.draleno.xiaoqianxindialog.R.id.mTvChoice)!!.performClick()
        region(5).performClick()
        // The city dialog must be a different, showing dialog, compared by identity with the
        // province dialog.
        await { ShadowDialog.getLatestDialog().let { it !== provinces && it?.isShowing == true } }
        Screens.await({ false }, 100)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("杭州市"))
    }

    /** The markers the map draws now (the stand-in map draws each as a child view tagged with it). */
    private fun shownMarkers(map: MapView) = (0 until map.childCount).mapNotNull { map.getChildAt(it).tag as? Marker }

    /**
     * The MapMarker stored under "bean" in the marker's extra info; !! and the cast fail if a
     * marker lacks one.
     */
    private fun record(marker: Marker) = marker.extraInfo!!.getSerializable("bean") as MapMarker

    @Test
    fun theGeographicLayerShowsEachPlacedRecordAndATapShowsIt() {
        val layer = page("planLayout")
        val screen = Robolectric.buildActivity(MapOperationActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                MapOperationActivity::class.java).putExtra("title", layer.title).putExtra("type", layer.value).putExtra("url", layer.url_value)).setup().get()
        val map = screen.findViewById<MapView>(R.id.mapView)!!
        // Names of the devices, patrols and alarmPoints records whose lat and lng are both
        // present, not JSON null and non-empty; only these are expected as markers.
        val seeded = listOf("devices", "patrols", "alarmPoints").flatMap { kind ->
            BackendServer.get().records(kind).map { it.asJsonObject }.filter { o -> listOf("lat", "lng").all { o.get(it)?.takeUnless { v -> v.isJsonNull }?.asString.isNullOrEmpty().not() } }.map { it.get("name").asString }
        }
        await { shownMarkers(map).size == seeded.size }
        // Both lists are sorted, so marker order does not matter; a marker with a null name counts
        // as "".
        assertEquals(seeded.sorted(), shownMarkers(map).map { record(it).name ?: "" }.sorted())
        // The marker's view is found by its tag and clicked, opening a dialog with that record's
        // details.
        map.findViewWithTag<View>(shownMarkers(map).first { record(it).flag == "XW00004" })!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        await { texts(dialog.window!!.decorView).containsAll(listOf("1号楼手动报警按钮", "XW00004", "离线")) }
    }

    @Test
    fun theDistrictGisShowsItsMarkersAndItsLogs() {
        // The GIS screen takes its title from the foTangGIS node and its two request paths as
        // extras.
        val screen = Robolectric.buildActivity(FoTangGISActivity::class.java, Intent(RuntimeEnvironment.getApplication(), FoTangGISActivity::class.java)
                .putExtra("title", page("foTangGIS").title).putExtra("gisUrl", "map/map/fotangGis").putExtra("chartsUrl", "map/map/fotangGisChart")).setup().get()
        val map = screen.findViewById<MapView>(R.id.mapView)!!
        await { shownMarkers(map).isNotEmpty() }
        assertTrue(shownMarkers(map).any { record(it).flag == "XW00004" })
        screen.findViewById<View>(R.id.tvLog)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val logs = dialog.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Each alarm log's device_name with the "对象: " prefix; the log list must hold the same
        // names in the same order.
        val alarms = BackendServer.get().records("alarmLogs").map { "对象: " + it.asJsonObject.get("device_name").asString }
        assertEquals(alarms, (logs.adapter as com.ixmevex.firemodule.adapter.FoTangLogAdapter).data.map { "对象: " + it.name })
        // The log list is laid out so its first row is rendered; only that row's text is checked
        // as visible.
        logs.measure(0, 0)
        logs.layout(0, 0, 600, 2000)
        assertTrue(texts(dialog.window!!.decorView).containsAll(alarms.take(1)))
        // tvAudio switches the log list's data, which must then hold the one listed record.
        dialog.findViewById<View>(R.id.tvAudio)!!.performClick()
        assertEquals(listOf("检查1号楼消防通道"), (logs.adapter as com.ixmevex.firemodule.adapter.FoTangLogAdapter).data.map { it.name })
        // tvChart is clicked only once it is visible, after its data has arrived.
        await { screen.findViewById<View>(R.id.tvChart)!!.visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.tvChart)!!.performClick()
        val charts = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.mRecyclerView)!!
        assertEquals(listOf("告警事件"), (charts.adapter as com.ixmevex.firemodule.adapter.FoTangChartAdapter).data.map { it.title })
    }

    @Test
    fun theWaterIndexLayerShowsItsUnitsAndCounts() {
        val layer = page("water")
        val screen = Robolectric.buildActivity(LayoutOperationActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                LayoutOperationActivity::class.java).putExtra("title", layer.title).putExtra("type", layer.value)).setup().get()
        val map = screen.findViewById<MapView>(R.id.mapView)!!
        await { shownMarkers(map).isNotEmpty() }
        // The markers of this layer carry a FireBean under "bean" rather than a MapMarker, so
        // record is not used here.
        assertEquals(listOf("小微物业"), shownMarkers(map).map { (it.extraInfo!!.getSerializable("bean") as com.ixmevex.firemodule.bean.FireBean).name })
        val counts = screen.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        counts.measure(0, 0)
        counts.layout(0, 0, 600, 1000)
        // The counts list is laid out first, so its labels and numbers are rendered before the
        // texts are checked.
        assertTrue(Screens.texts(screen).containsAll(listOf("设备总数", "1", "告警设备", "0")))
        map.findViewWithTag<View>(shownMarkers(map).first())!!.performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("小微物业"))
    }

    @Test
    fun thePipelineGisShowsTheSewerCoversAndItsThemePopupSwitchesTheMap() {
        // Built with no intent extras.
        val screen = Robolectric.buildActivity(HouZhaiGISActivity::class.java).setup().get()
        val map = screen.findViewById<MapView>(R.id.mapView)!!
        await { shownMarkers(map).isNotEmpty() }
        assertEquals(listOf("S0001"), shownMarkers(map).map { record(it).code })
        // 卫星地图 in the theme popup turns the map to satellite
        screen.findViewById<View>(R.id.tvStandard)!!.performClick()
        // The theme list sits in the application's latest PopupWindow; position 2 is the entry
        // named by the comment above.
        val themes = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        themes.measure(0, 0)
        themes.layout(0, 0, 600, 600)
        themes.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The click must change both the map type and the label of tvStandard.
        assertEquals(com.baidu.mapapi.map.BaiduMap.MAP_TYPE_SATELLITE, map.map.mapType)
        assertEquals("卫星地图", screen.findViewById<android.widget.TextView>(R.id.tvStandard)!!.text.toString())
    }

    /**
     * Depth-first collection of the text of every visible TextView; a view that is not VISIBLE
     * hides its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is android.widget.TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
