/*
 * Drives the map, layer, statistics, publish and sensor screens inside Robolectric as a logged-in
 * fire user and checks what they show, return or store in BackendServer. Before each test, login()
 * fixes the device location through a system property and fetches a LoginBean, and noFix() clears
 * that property afterwards. Screens are built with Robolectric or reached through Screens.follow
 * from the screen that started them. Asynchronous results are polled with await, which fails after
 * five seconds. The marker tests share openLayer, which returns only once the background pool is
 * idle, the main looper has run and markers are drawn.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.baidu.location.LocationClient
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.common.BackgroundExecutor
import com.ixmevex.basemodule.mvp.ui.common.MapActivity
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.fireUserLogin
import com.ixmevex.xiaowei.page
import android.app.Dialog
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.net.Uri
import com.ixmevex.firemodule.mvp.ui.org.OrgAddActivity
import java.io.File
import java.util.concurrent.ThreadPoolExecutor
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.Marker
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.firemodule.adapter.MapSelectAdapter
import com.ixmevex.firemodule.bean.MapMarker
import org.robolectric.shadows.ShadowDialog
import android.webkit.WebView
import com.ixmevex.publishsystem.MainActivity as PublishActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.BackendServer

/** Maps, layouts and GIS screens and the publish screen, driven as a user against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MapsTest {

    /**
     * Set anew by login() before every test; openLayer and the add-map test take the "maps" page
     * node from it as the list screen's "auth" extra.
     */
    private lateinit var login: LoginBean

    @Before
    fun login() {
        // The pick test expects the map to settle on LatLng(28.2, 112.96) from this value, and the
        // publish test expects it back as longitude 112.96 and latitude 28.2.
        System.setProperty(LocationClient.LOCATION_PROPERTY, "28.2,112.96")
        login = fireUserLogin()
    }

    @After
    fun noFix() {
        // Clearing the property after each test keeps the fixed position from reaching tests that
        // run later in the same JVM.
        System.clearProperty(LocationClient.LOCATION_PROPERTY)
    }

    /**
     * Screens.await polls the condition for up to 5000 ms; a false return becomes an assertion
     * failure with the message "no answer in time", so no caller goes on after a timeout.
     */
    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    /**
     * Sends one gesture: down at (100, 100), a move 50 ms later shifted by (dx, dy), and an up at
     * the shifted point at 100 ms. All three events carry the same down time t, which ties them
     * into one gesture. For example, dx = -200 and dy = 120 end the gesture at (-100, 220).
     */
    private fun drag(view: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f + dx, 100f + dy, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f + dx, 100f + dy, 0))
    }

    @Test
    fun pickingAPointReturnsItsLatitudeAndLongitude() {
        val controller = Robolectric.buildActivity(MapActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), MapActivity::class.java).putExtra("type", 0)).setup()
        val activity = controller.get()
        val map = activity.findViewById<MapView>(R.id.mapView)!!
        // Waiting for the map to reach the fixed location first gives the drag a known starting
        // centre, so the shift can be compared with it.
        await { map.map.mapStatus.target == LatLng(28.2, 112.96) }
        // The final assertion requires this drag to move the centre to a latitude above 28.2 and a
        // longitude above 112.96.
        drag(map, -200f, 120f)
        val picked = map.map.mapStatus.target
        assertNotEquals(LatLng(28.2, 112.96), picked)
        // fl_click confirms the pick, and the activity then sets RESULT_OK with the picked LatLng
        // under "location".
        activity.findViewById<View>(R.id.fl_click)!!.performClick()
        val result = shadowOf(activity).resultIntent.getParcelableExtra<LatLng>("location")!!
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // With a tolerance of 1e-9 degrees, the returned point must still equal the centre read
        // just before confirming.
        assertEquals(picked.latitude, result.latitude, 1e-9)
        assertEquals(picked.longitude, result.longitude, 1e-9)
        assertTrue(picked.latitude > 28.2 && picked.longitude > 112.96)
    }

    /** The page node value in the user's permission tree. */

    private fun texts(view: View): List<String> = when {
        // Collects the text of every visible TextView under the view, depth first and in child
        // order. A hidden group drops its whole subtree. Buttons and edit fields count because
        // they are TextViews, and any other leaf adds nothing.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** True once the background pool, where the screen places its markers, has no task left. */
    private fun placed() = (BackgroundExecutor::class.java.getDeclaredField("executor").apply { isAccessible = true }
            .get(BackgroundExecutor.getInstance()) as ThreadPoolExecutor).let { it.activeCount == 0 && it.queue.isEmpty() }

    /** The markers the map draws now. */
    private fun shownMarkers(map: MapView) = (0 until map.childCount).mapNotNull { map.getChildAt(it).tag as? Marker }
            .associateBy { (it.extraInfo!!.getSerializable("bean") as MapMarker).flag }

    /** Opens the first map of the map list and picks the layer of the given drawer list whose value is given. */
    private fun openLayer(drawerList: Int, value: String): MapView {
        // The "maps" page node from the permission tree, passed as the "auth" extra, decides what
        // the list screen loads.
        val list = Robolectric.buildActivity(DispatchListActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", login.page("maps"))).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The safe cast yields null until a BaseQuickAdapter is set, so the condition stays false
        // until rows have actually loaded.
        await { (rows.adapter as? BaseQuickAdapter<*, *>)?.data?.isNotEmpty() == true }
        // Robolectric gives views no size by itself. Measuring and laying out the list by hand
        // makes it bind view holders, and without this findViewHolderForAdapterPosition returns
        // null.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 3000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Screens.follow returns the activity the list started within 5000 ms, and the cast fails
        // the test if the first row opens any other screen.
        val screen = Screens.follow(list, 5000) as OfflineMapActivity
        val categories = screen.findViewById<RecyclerView>(R.id.mEndDeviceRecyclerView)!!
        // The layer lists are read only after the category list holds at least two entries.
        await { (categories.adapter as MapSelectAdapter).data.size > 1 }
        val layers = screen.findViewById<RecyclerView>(drawerList)!!
        layers.measure(0, 0)
        layers.layout(0, 0, 600, 600)
        // indexOfFirst gives -1 when no layer has the value; the holder lookup then returns null
        // and the !! fails the test.
        val row = (layers.adapter as MapSelectAdapter).data.indexOfFirst { it.value == value }
        layers.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val map = screen.findViewById<MapView>(R.id.mapView)!!
        // the batch is done first, then the main thread draws what it left, then the markers are read
        await { placed().also { shadowOf(Looper.getMainLooper()).idle() } && shownMarkers(map).isNotEmpty() }
        return map
    }

    @Test
    fun aMapAddedFromTheMapListIsStoredWithItsPicture() {
        // The add action opens a chooser dialog and then the form. Each is found as the latest
        // dialog or the followed activity, so every tap must come before the next lookup.
        val list = Robolectric.buildActivity(DispatchListActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", login.page("maps"))).setup().get()
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvChoice)!!.performClick()
        val form = Screens.follow(list, 2000) as OrgAddActivity
        val rows = form.findViewById<RecyclerView>(R.id.mRecyclerView)!!.apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        // The map_name row is found by its tag rather than by position. Tapping it opens the text
        // dialog that the next line fills and confirms.
        rows.findViewHolderForAdapterPosition(form.mAdapter.data.indexOfFirst { it.tag == "map_name" })!!.itemView.performClick()
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.mEtContent)!!.setText("2号楼平面图") }
                .findViewById<View>(R.id.mTvConfirm)!!.performClick()
        // rlAll in the form's header starts an activity for a picture, and the test answers that
        // request itself with a file Uri.
        form.headView!!.findViewById<View>(R.id.rlAll)!!.performClick()
        // Three bytes are enough file content, because the test checks only that the upload is
        // recorded, not what it holds.
        val picture = File.createTempFile("map", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // receiveResult hands the picker's own request intent back to the form with RESULT_OK, as
        // if the user had chosen this file.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(picture)))
        // tv_head submits the form, which finishes only after the save is answered; the await
        // waits for that.
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        val map = BackendServer.get().find("maps", "map_name", "2号楼平面图")!!
        // The stored map's map_img value must be a key in the server's uploads, which ties the
        // record to the uploaded picture.
        assertTrue(BackendServer.get().uploads.containsKey(map["map_img"].asString))
    }

    @Test
    fun theChosenLayerShowsItsMarkersAndATapOpensTheRecord() {
        val map = openLayer(R.id.mEndDeviceRecyclerView, "alarm")
        // map 1 holds the alarm devices XW00003 and XW00004 and the sensor XW00001 (another layer)
        assertEquals(setOf("XW00003", "XW00004"), shownMarkers(map).keys)
        // Each marker is the tag of the view drawn for it, so findViewWithTag finds that view;
        // tapping it opens the record dialog.
        map.findViewWithTag<View>(shownMarkers(map)["XW00004"])!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog fills asynchronously, so the test waits until all four expected texts are
        // visible in it.
        await { texts(dialog.window!!.decorView).containsAll(listOf("1号楼手动报警按钮", "XW00004", "小微物业", "离线")) }
    }

    @Test
    fun thePointLayerShowsThePointsPlacedOnTheMap() {
        // points have no device category, so the device filters leave them shown
        val points = shownMarkers(openLayer(R.id.tvEndTopRecyclerView, "p")).values
        // The assertion compares against a one-element list, so it fails on any marker whose
        // MapMarker type is not "p" and on any count other than one.
        assertEquals(listOf("p"), points.map { (it.extraInfo!!.getSerializable("bean") as MapMarker).type })
    }

    @Test
    fun anAlarmingMarkerBlinks() {
        val map = openLayer(R.id.mEndDeviceRecyclerView, "alarm")
        val markers = shownMarkers(map)
        // the stand-in map draws a blinking marker as a view running its fade
        await { map.findViewWithTag<View>(markers["XW00003"])?.let { shadowOf(it).animations.isNotEmpty() } == true }
        // The other alarm-layer marker must have no animation, so only the alarming device blinks.
        assertTrue(shadowOf(map.findViewWithTag<View>(markers["XW00004"])!!).animations.isEmpty())
    }

    @Test
    fun theHouZhaiScreenShowsTheServersStatistics() {
        // The screen is built without extras, and its statistics button turns visible only after
        // loading, so the await comes before the click.
        val screen = Robolectric.buildActivity(HouZhaiGISActivity::class.java).setup().get()
        val button = screen.findViewById<View>(R.id.tvStatistics)!!
        await { button.visibility == View.VISIBLE }
        button.performClick()
        // seed: one sewer cover (abnormal, overdue), three checks of which one found a problem, one repair
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        // Passing shown.toString() as the message prints every visible text if any of the four
        // label-and-count lines is missing.
        assertTrue(shown.toString(), shown.containsAll(listOf("日常巡检 3 个", "上报问题 1 个", "疏通清理 0 个", "维修更换 1 个")))
    }

    @Test
    fun thePublishScreenLoadsItsUrlAndAnswersALocationCommand() {
        val url = "https://fire.example/h5/#/index"
        // the user has allowed what the location command asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.READ_PHONE_STATE)
        val screen = Robolectric.buildActivity(PublishActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), PublishActivity::class.java).putExtra("url", url)).setup().get()
        val web = screen.findViewById<WebView>(com.ixmevex.publishsystem.R.id.webView)!!
        // The screen must load the "url" extra unchanged, fragment included, as its first page.
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "js://webview?&&location")
        // The answer is a javascript: URL loaded into the same WebView, with longitude before
        // latitude, built from the location fixed in login().
        await { shadowOf(web).lastLoadedUrl == "javascript:setLngLat('112.96','28.2')" }
    }

    @Test
    fun theSenseSettingDialogSavesBeforeItCloses() {
        val host = Robolectric.buildActivity(HouZhaiGISActivity::class.java).setup().get()
        // The dialog is built directly on a host screen with the Dialog style and the uuid of the
        // device whose settings are saved.
        val dialog = com.ixmevex.firemodule.widget.SenseSettingDialog(host, R.style.Dialog, "DEV001")
        dialog.show()
        dialog.findViewById<android.widget.EditText>(R.id.etInter)!!.setText("60")
        dialog.findViewById<android.widget.EditText>(R.id.etAcc)!!.setText("0.5")
        dialog.findViewById<View>(R.id.btnSure)!!.performClick()
        // Right after the click the dialog still shows: it closes only after the save is answered,
        // which the await below waits for.
        assertTrue(dialog.isShowing)
        await { !dialog.isShowing }
        val device = BackendServer.get().find("devices", "uuid", "DEV001")
        // The server record then holds both values as the strings that were typed.
        assertEquals("60", device.get("interval").asString)
        assertEquals("0.5", device.get("accuracy").asString)
    }

    /**
     * Collects every view of the given type in the tree, depth first. A matching group is returned
     * itself without searching inside it, and hidden views are included, unlike in texts.
     */
    private fun <T : View> views(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view))
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
        else -> emptyList()
    }

    @Test
    fun theSensorChartAsksForThePickedDay() {
        // The "uuid" extra names the device whose chart is asked for.
        val screen = Robolectric.buildActivity(SenseDataSingerActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), SenseDataSingerActivity::class.java).putExtra("uuid", "DEV001")).setup().get()
        screen.findViewById<View>(R.id.tvTypeTime)!!.performClick()
        // the day picker opens on today; the seed holds readings of DEV001 on 2025-12-13 only
        val wheels = views(screen.window.decorView, android.widget.NumberPicker::class.java)
        // The wheels are set in the order they are found in the tree, so the test relies on that
        // order being year, month and day.
        listOf(2025, 12, 13).forEachIndexed { i, v -> wheels[i].value = v }
        // The picker's confirm button is found by its text, and first throws if no such button is
        // shown.
        views(screen.window.decorView, android.widget.Button::class.java).first { it.text == "确定" }.performClick()
        val loading = ShadowDialog.getLatestDialog()
        // The screen is checked only after the loading dialog has closed and btnFour is no longer
        // selected.
        await { !loading.isShowing && !screen.findViewById<View>(R.id.btnFour)!!.isSelected }
        assertEquals("2025-12-13", screen.findViewById<TextView>(R.id.tvTypeTime)!!.text.toString())
        // that day's readings came back: no "nothing found" message
        assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount())
    }
}
