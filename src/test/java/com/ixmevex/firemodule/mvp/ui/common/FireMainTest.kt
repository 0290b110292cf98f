package com.ixmevex.firemodule.mvp.ui.common

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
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
import stub.server.BackendServer

/** The fire main screens after the fire user's login, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FireMainTest {

    private lateinit var login: LoginBean

    @Before
    fun login() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        Screens.grantPermissions()
        var bean: LoginBean? = null
        HttpUtils.login("13800000002", "654321", 2, 1) { b, _, _ -> bean = b }
        assertTrue("no login", Screens.await({ bean != null }, 5000))
        login = bean!!
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, login)
    }

    /** The rows' texts of a list on the screen. */
    private fun rows(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { text(list.getChildAt(it)) }
    }

    private fun text(view: android.view.View): String = when (view) {
        is TextView -> view.text.toString()
        is android.view.ViewGroup -> (0 until view.childCount).map { text(view.getChildAt(it)) }.firstOrNull { it.isNotEmpty() } ?: ""
        else -> ""
    }

    @Test
    fun platformScreenShowsThePlatformsMenus() {
        val plat = login.plats.first { it.value == "gw" }
        val intent = Intent(RuntimeEnvironment.getApplication(), BaseFireMainActivity::class.java).putExtra("auth", plat)
        val screen = Robolectric.buildActivity(BaseFireMainActivity::class.java, intent).setup().get()
        assertEquals("智慧管网", screen.findViewById<TextView>(R.id.mainEmtvTitle)!!.text.toString())
        assertEquals(plat.children!!.map { it.title }, rows(screen.findViewById<RecyclerView>(R.id.main_leftRecyclerView)!!))
        assertEquals(plat.children!![0].children!!.map { it.title }, rows(screen.findViewById<RecyclerView>(R.id.mainMainCenterRecyclerView)!!))
    }
}
