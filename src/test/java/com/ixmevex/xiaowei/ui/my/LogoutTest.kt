/*
 * Checks that logging out from the profile screen clears the saved login and sends the app to
 * LoginActivity. It also checks that a later start from SplashActivity goes to login instead of
 * into the app. The test logs in through HttpUtils against BackendServer, stores the answer with
 * its password filled in, and hosts MyFragment in a bare activity. Each started screen is followed
 * by building it from the recorded intent.
 */
package com.ixmevex.xiaowei.ui.my

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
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
import stub.server.BackendServer

/** Logout from the profile screen of the my tab, then the next start of the app. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @Test
    fun logoutReturnsToLoginAndTheNextStartDoesNotLogInByItself() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        var bean: LoginBean? = null
        HttpUtils.login("13800000001", "123456", 2, 1) { b, _, _ -> bean = b }
        assertTrue(Screens.await({ bean != null }, 5000))
        // The password is put into the stored bean before saving, so the saved login holds
        // credentials a start could reuse. The end of the test shows that, after logout, they are
        // not reused.
        bean!!.info.password = "123456"
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, bean!!)

        val tab = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        tab.supportFragmentManager.beginTransaction().add(android.R.id.content, MyFragment()).commitNow()
        tab.findViewById<View>(R.id.clAccount)!!.performClick()
        // Tapping clAccount only records the intent; UserInfoActivity is built from it so the
        // profile gets the same extras.
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java, shadowOf(tab).nextStartedActivity).setup().get()
        // Logging out asks for confirmation first; the latest dialog's positive button gives it.
        profile.findViewById<View>(R.id.btnLogOut)!!.performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The login screen is looked for among the application's started activities, polled for up
        // to 5000 ms.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(Screens.await({ app.peekNextStartedActivity() != null }, 5000))
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // After logout, no login bean remains under fireLoginKey.
        assertNull(RouteUtils.getLoginBean(AppConfig.fireLoginKey))

        // the next start of the app shows the login screen instead of logging in
        Screens.grantPermissions()
        // A fresh SplashActivity starts its next screen asynchronously, so the started activity is
        // polled before it is read.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(Screens.await({ shadowOf(splash).peekNextStartedActivity() != null }, 5000))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
