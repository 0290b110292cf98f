/*
 * Drives the my tab's rows and the screens they open under Robolectric, checking the stored login
 * bean, BackendServer's user record and the views. Before each test it starts the server, logs in
 * through HttpUtils, saves the answer and hosts MyFragment in a bare AppCompatActivity kept in
 * tab. open taps a row and builds whatever activity that tap started, and edit changes one profile
 * row through its input dialog. A tap on fl_click saves the screen.
 */
package com.ixmevex.xiaowei.ui.my

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.adapter.AddBeanAdapter
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.Screens
import com.kyleduo.switchbutton.SwitchButton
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.BackendServer

/** The my tab as the user drives it: profile, alarm notices and the customer screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyTabTest {

    /**
     * Set by openMyTab before each test; it is the activity hosting MyFragment.
     */
    private lateinit var tab: Activity

    @Before
    fun openMyTab() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        var bean: LoginBean? = null
        HttpUtils.login("13800000001", "123456", 2, 1) { b, _, _ -> bean = b }
        assertTrue(Screens.await({ bean != null }, 5000))
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, bean!!)
        tab = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() as AppCompatActivity
        (tab as AppCompatActivity).supportFragmentManager.beginTransaction().add(android.R.id.content, MyFragment()).commitNow()
    }

    /**
     * Builds the activity class named by the started intent's component, so a test can open a
     * screen without referring to its class. The cast is unchecked.
     */
    private fun open(row: Int): Activity {
        tab.findViewById<View>(row)!!.performClick()
        val intent = shadowOf(tab).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * The user record keeps the profile under login.info, in the same shape as the login answer,
     * so checks against it show what the server stored.
     */
    private fun serverInfo(id: String) = BackendServer.get().find("users", "id", id).getAsJsonObject("login").getAsJsonObject("info")

    private fun rows(screen: Activity) = (screen.findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter as AddBeanAdapter).data

    /** Taps the profile row titled [title] and types [text] into the input dialog. */
    private fun edit(screen: Activity, title: String, text: String) {
        val list = screen.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Rows are found by title rather than position. If no title matches, indexOfFirst gives -1
        // and the view-holder lookup below fails.
        val row = rows(screen).indexOfFirst { it.name == title }
        // The row may be off screen. Scrolling and then idling the main looper lay it out, so a
        // view holder exists for it.
        list.scrollToPosition(row)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // The tap shows the input dialog synchronously, so the latest dialog is taken without
        // waiting.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.mEtContent)!!.setText(text)
        dialog.findViewById<View>(R.id.mTvConfirm)!!.performClick()
    }

    @Test
    fun profileEmailIsStoredAndShownOnReopening() {
        val screen = open(R.id.clAccount)
        edit(screen, "邮箱", "new@example.com")
        screen.findViewById<View>(R.id.fl_click)!!.performClick()
        // The stored login bean is updated asynchronously after the save, so it is polled.
        assertTrue(Screens.await({ RouteUtils.getLoginBean(AppConfig.fireLoginKey)!!.info.email == "new@example.com" }, 5000))
        assertEquals("new@example.com", serverInfo("1").get("email").asString)

        // A second instance is built from the same class and intent, and it shows the stored email
        // when it loads.
        val again = Robolectric.buildActivity(screen.javaClass, screen.intent).setup().get()
        assertEquals("new@example.com", rows(again).first { it.name == "邮箱" }.value)
    }

    @Test
    fun emptyNameIsRefusedWithItsMessage() {
        val screen = open(R.id.clAccount)
        // An empty name is refused on save with the toast, and the server keeps its earlier
        // username.
        edit(screen, "姓名", "")
        screen.findViewById<View>(R.id.fl_click)!!.performClick()
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals("张工", serverInfo("1").get("username").asString)
    }

    @Test
    fun switchingSmsNoticeOnStoresIt() {
        val screen = open(R.id.clAlarmNotice)
        val list = screen.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Child 0 is the SMS row.
        val sms = list.getChildAt(0)
        assertEquals("短信通知", sms.findViewById<TextView>(R.id.tvContent)!!.text.toString())
        val switch = sms.findViewById<SwitchButton>(R.id.recycler_item_sb)!!
        assertFalse(switch.isChecked)
        switch.performClick()
        // seeded with WeChat only (2): SMS (1) is added
        assertTrue(Screens.await({ RouteUtils.getLoginBean(AppConfig.fireLoginKey)!!.info.notices == 3 }, 5000))
        // The server's record holds the same notices value, whose string form is "3".
        assertEquals("3", serverInfo("1").get("notices").asString)
    }

    @Test
    fun customerScreenShowsTheOrganisationOverview() {
        val screen = open(R.id.clClient)
        // Waits until the organisation name is filled in, then reads the other fields that arrive
        // with it.
        assertTrue(Screens.await({ screen.findViewById<TextView>(R.id.tvOrgName)!!.text.isNotEmpty() }, 5000))
        assertEquals("小微物业", screen.findViewById<TextView>(R.id.tvOrgName)!!.text.toString())
        assertEquals("张工", screen.findViewById<TextView>(R.id.tvLinkman)!!.text.toString())
        assertEquals("杭州市西湖区文三路1号", screen.findViewById<TextView>(R.id.tvAddress)!!.text.toString())
        // The expected device number is counted from the server's records with org_id "1", not
        // fixed in the test.
        val devices = BackendServer.get().records("devices").count { it.asJsonObject.get("org_id").asString == "1" }
        assertEquals(devices.toString(), screen.findViewById<TextView>(R.id.tvDeviceNum)!!.text.toString())
    }
}
