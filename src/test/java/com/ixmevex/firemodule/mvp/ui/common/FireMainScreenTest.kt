/*
 * Robolectric tests cover the fire MainActivity: its left menu, centre grid, avatar and forced
 * logout. They also cover PageSlidingActivity's tabs and the path from grid entries into group
 * trees. Setup clears RouteUtils' cache, starts BackendServer, grants permissions and binds
 * services. Each test then logs in through login() or loginAs, so the saved LoginBean's auth tree
 * supplies both the screens' menus and the expected titles. The helpers force a layout on a
 * RecyclerView so its row views exist, and read each row as the first non-empty text in it.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.ForceOffline
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.mvp.ui.common.UserInfoActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.loginAs
import com.ixmevex.xiaowei.ui.common.LoginActivity
import com.tencent.bugly.Bugly
import org.greenrobot.eventbus.EventBus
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
import stub.server.BackendServer

/**
 * The fire main screen of a user whose account is not bjg, and the tab pager it opens.
 */
@RunWith(RobolectricTestRunner::class)
class FireMainScreenTest {

    /** Values the main screen never shows in its grid after a left tap. */
    private val hidden = listOf("dicts", "layout", "noticeSub", "oneCheck", "electric", "water", "state", "senseCheck", "mobilelayout", "lakeLayout")

    @Before
    fun start() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        // Each test starts from RouteUtils' cleared cache.
        RouteUtils.clearCache()
        BackendServer.start()
        AppUtils.changeHost(16)
        // Permissions and services are ready before any activity is built.
        Screens.grantPermissions()
        Screens.bindServices()
    }

    /**
     * Returns the bean too, so tests can read its auth tree directly.
     */
    private fun login(): LoginBean {
        var bean: LoginBean? = null
        HttpUtils.login("13800000002", "654321", 2, 1) { b, _, _ -> bean = b }
        assertTrue("no login", Screens.await({ bean != null }, 5000))
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, bean!!)
        return bean!!
    }

    private fun mainScreen(): MainActivity {
        login()
        // The login is saved first, because setup() runs create, start and resume right away.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * measure(0, 0) uses an unspecified spec, and the 1000 by 6000 layout lets the RecyclerView
     * create a child view for each row in view.
     */
    private fun list(screen: Activity, id: Int): RecyclerView = screen.findViewById<RecyclerView>(id)!!.also {
        it.measure(0, 0)
        it.layout(0, 0, 1000, 6000)
    }

    /**
     * Row texts come out in child order.
     */
    private fun rows(screen: Activity, id: Int): List<String> = list(screen, id).let { l -> (0 until l.childCount).map { text(l.getChildAt(it)) } }

    /**
     * Searches depth first for the first non-empty TextView text; for example, a row whose empty
     * badge comes before the title "X" yields "X".
     */
    private fun text(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).map { text(view.getChildAt(it)) }.firstOrNull { it.isNotEmpty() } ?: ""
        else -> ""
    }

    @Test
    fun loginLandsOnTheFireMainScreenWithTheSeededMenus() {
        // loginAs returns the activity reached after logging in.
        val main = loginAs("13800000002", "654321")
        assertTrue(main is MainActivity)
        // The "system" and "emergency" menus never show in the left list, so they are dropped from
        // the expected titles.
        val menus = RouteUtils.getLoginBean(AppConfig.fireLoginKey)!!.auth.filter { it.value !in listOf("system", "emergency") }
        assertEquals(menus.map { it.title }, rows(main, R.id.main_leftRecyclerView))
        // The grid opens on the first menu's children, minus "dicts".
        assertEquals(menus[0].children!!.filter { it.value != "dicts" }.map { it.title }, rows(main, R.id.mainMainCenterRecyclerView))
    }

    @Test
    fun anotherLeftMenuRefillsTheGrid() {
        val main = mainScreen()
        val left = list(main, R.id.main_leftRecyclerView)
        // list() has already laid out the left list, so position 4 has a view holder.
        left.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val menu = RouteUtils.getLoginBean(AppConfig.fireLoginKey)!!.auth.filter { it.value !in listOf("system", "emergency") }[4]
        // Menu 4 is "layout", so the hidden values really filter something.
        assertEquals("layout", menu.value)
        assertEquals(menu.children!!.filter { it.value !in hidden }.map { it.title }, rows(main, R.id.mainMainCenterRecyclerView))
    }

    @Test
    fun avatarOpensTheUsersProfile() {
        val main = mainScreen()
        main.findViewById<View>(R.id.main_ivSetting)!!.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(UserInfoActivity::class.java.name, next.component!!.className)
        // The profile screen is told which saved login to show.
        assertEquals(AppConfig.fireLoginKey, next.getStringExtra("key"))
    }

    @Test
    fun forceOfflineLogsOutToTheLoginScreenWithItsMessage() {
        val main = mainScreen()
        // ForceOffline is posted on the default EventBus, where the main screen listens.
        EventBus.getDefault().post(ForceOffline(1))
        // The login screen is started through the application, so its intent is read from the
        // application's shadow.
        val next: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(main.getString(com.ixmevex.basemodule.R.string.base_forceoffline), next.getStringExtra("msg"))
        assertTrue(next.getBooleanExtra("forceOffline", false))
        // The saved login is removed.
        assertEquals(null, RouteUtils.getLoginBean(AppConfig.fireLoginKey))
        // the login screen tells why
        Robolectric.buildActivity(LoginActivity::class.java, next).setup()
        assertEquals(main.getString(com.ixmevex.basemodule.R.string.base_forceoffline),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun pageSlidingForAMenuWithTwoChildrenShowsTwoTabs() {
        // Searches the children of every menu; first() throws if no "taskManageSub" exists.
        val tasks: Auth = login().auth.flatMap { it.children ?: arrayListOf() }.first { it.value == "taskManageSub" }
        val intent = Intent(RuntimeEnvironment.getApplication(), PageSlidingActivity::class.java).putExtra("bean", tasks)
        val screen = Robolectric.buildActivity(PageSlidingActivity::class.java, intent).setup().get()
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)!!
        // One tab per child, in the child order.
        assertEquals(listOf("我的任务", "我的工作"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    /** Taps the row titled title in the list id of the screen. */
    private fun tap(screen: Activity, id: Int, title: String) {
        val list = list(screen, id)
        @Suppress("UNCHECKED_CAST")
        val position = ((list.adapter as BaseQuickAdapter<*, *>).data as List<Auth>).indexOfFirst { it.title == title }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aRowOfTheDeviceAndMapGroupTreesOpensTheGroupsDetail() {
        val main = mainScreen()
        // Each triple gives the left menu, the grid entry and the group name the detail must show.
        for ((menu, entry, group) in listOf(Triple("设备监控", "设备分组", "1号楼"), Triple("地图图层", "地图分组", "园区"))) {
            tap(main, R.id.main_leftRecyclerView, menu)
            tap(main, R.id.mainMainCenterRecyclerView, entry)
            // Screens.follow waits up to 5000 ms for the activity started from main and returns
            // it.
            val tree = Screens.follow(main, 5000)!!
            val rows = tree.findViewById<RecyclerView>(R.id.mRecyclerView)!!
            assertTrue(Screens.await({ (rows.adapter?.itemCount ?: 0) > 0 }, 5000))
            // A 50 ms pause lets the filled tree lay out its rows before the tap.
            Screens.await({ false }, 50)
            rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val detail = Screens.follow(tree, 2000)!!
            // On failure, the message lists every text found on the detail screen.
            assertTrue(Screens.texts(detail).toString(), Screens.await({ Screens.texts(detail).containsAll(listOf("分组详情", group)) }, 3000))
        }
    }
}
