package com.ixmevex.firemodule.mvp.ui.layout

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.baidu.location.LocationClient
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.mvp.ui.common.MapActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.xiaowei.Screens
import com.tencent.bugly.Bugly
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

    private lateinit var login: LoginBean

    @Before
    fun login() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        Screens.grantPermissions()
        System.setProperty(LocationClient.LOCATION_PROPERTY, "28.2,112.96")
        var bean: LoginBean? = null
        HttpUtils.login("13800000002", "654321", 2, 1) { b, _, _ -> bean = b }
        await { bean != null }
        login = bean!!
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, login)
    }

    @After
    fun noFix() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY)
    }

    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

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
        await { map.map.mapStatus.target == LatLng(28.2, 112.96) }
        drag(map, -200f, 120f)
        val picked = map.map.mapStatus.target
        assertNotEquals(LatLng(28.2, 112.96), picked)
        activity.findViewById<View>(R.id.fl_click)!!.performClick()
        val result = shadowOf(activity).resultIntent.getParcelableExtra<LatLng>("location")!!
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(picked.latitude, result.latitude, 1e-9)
        assertEquals(picked.longitude, result.longitude, 1e-9)
        assertTrue(picked.latitude > 28.2 && picked.longitude > 112.96)
    }
}
