/*
 * Checks the profile screen reached from the my tab: editing the password, and logging out.
 * openProfile repeats the login and stored-bean setup in each test. It then clicks the account row
 * and builds the profile activity from the intent that click started. The logout test then checks
 * the next cold start as well: after granting permissions it builds the splash screen and expects
 * it to open the login screen.
 */
package com.ixmevex.xiaowei.ui.my

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.mvp.ui.common.UserInfoActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.ui.common.LoginActivity
import com.ixmevex.xiaowei.ui.common.SplashActivity
import com.tencent.bugly.Bugly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stub.server.BackendServer

/** The profile screen of the my tab: a new password, and logout, then the next start of the app. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    /** Logs in and opens the profile screen from the my tab. */
    private fun openProfile(): UserInfoActivity {
        // Crash-reporter context, stub server and host are set up, then the login must answer
        // within 5000 ms.
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        var bean: LoginBean? = null
        HttpUtils.login("13800000001", "123456", 2, 1) { b, _, _ -> bean = b }
        assertTrue(Screens.await({ bean != null }, 5000))
        // Gives the stored bean a known password before it is saved.
        bean!!.info.password = "123456"
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, bean!!)

        val tab = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        tab.supportFragmentManager.beginTransaction().add(android.R.id.content, MyFragment()).commitNow()
        tab.findViewById<View>(R.id.clAccount)!!.performClick()
        // The profile activity is built by hand from the intent the account row started.
        return Robolectric.buildActivity(UserInfoActivity::class.java, shadowOf(tab).nextStartedActivity).setup().get()
    }

    @Test
    fun aNewPasswordTypedOnTheProfileIsNotWrittenToTheLog() {
        val profile = openProfile()
        val rows = profile.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The condition never holds, so this just lets the 50 ms timeout pass before the rows are
        // read.
        Screens.await({ false }, 50)
        val data = (rows.adapter as BaseQuickAdapter<*, *>).data
        // The password row is found by its tag, not by position.
        val password = data.indexOfFirst { (it as AddBean).tag == "password" }
        rows.findViewHolderForAdapterPosition(password)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.mEtContent)!!.setText("Zq7wx9secret")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm)!!.performClick()
        // The confirmed text must land in that row's bean.
        assertEquals("Zq7wx9secret", (data[password] as AddBean).value)
        // The typed password must appear in no captured log message.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("Zq7wx9secret") })
    }

    @Test
    fun logoutReturnsToLoginAndTheNextStartDoesNotLogInByItself() {
        val profile = openProfile()
        // Logout asks for confirmation, and the positive button accepts it.
        profile.findViewById<View>(R.id.btnLogOut)!!.performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The next screen is started on the application, so the wait is on the application's
        // started activities.
        assertTrue(Screens.await({ app.peekNextStartedActivity() != null }, 5000))
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // After logout, no login bean may remain stored.
        assertNull(RouteUtils.getLoginBean(AppConfig.fireLoginKey))

        // the next start of the app shows the login screen instead of logging in
        Screens.grantPermissions()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(Screens.await({ shadowOf(splash).peekNextStartedActivity() != null }, 5000))
        // With no bean stored, the splash screen must open the login screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
