/*
 * Login helpers shared by the tests. fireUserLogin logs in through HttpUtils and stores the result
 * with RouteUtils. page searches that result's permission tree. loginAs logs in through the real
 * splash and login screens instead, and relies on Screens.follow to build each activity the
 * previous one starts.
 */
package com.ixmevex.xiaowei

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.xiaowei.ui.common.SplashActivity
import com.tencent.bugly.Bugly
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stub.server.BackendServer

/** Starts the backend stand-in and logs the fire user (13800000002) in, saved under the fire module's key. */
fun fireUserLogin(): LoginBean {
    Bugly.applicationContext = RuntimeEnvironment.getApplication()
    BackendServer.start()
    AppUtils.changeHost(16)
    Screens.grantPermissions()
    var bean: LoginBean? = null
    HttpUtils.login("13800000002", "654321", 2, 1) { b, _, _ -> bean = b }
    // Screens.await runs the main looper while it polls, so a callback posted there can set bean.
    // After 5000 ms the test fails here rather than at the !! below.
    assertTrue("no answer in time", Screens.await({ bean != null }, 5000))
    RouteUtils.saveLoginBean(AppConfig.fireLoginKey, bean!!)
    return bean!!
}

/** The node of the login's permission tree whose value is value (a menu page), at any depth. */
fun LoginBean.page(value: String): Auth {
    // The search is depth-first and in list order: a matching node is returned before its children
    // are searched. If nothing matches, find returns null and the !! below throws.
    fun find(nodes: List<Auth>?): Auth? = nodes?.firstNotNullOfOrNull { if (it.value == value) it else find(it.children) }
    return find(auth)!!
}

/** Starts the program (SplashActivity), logs in on its login screen and returns the screen it opens. */
fun loginAs(mobile: String, password: String): Activity {
    val login = Screens.follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), 5000)
    login.findViewById<EditText>(R.id.etAccount)!!.setText(mobile)
    login.findViewById<EditText>(R.id.etPwd)!!.setText(password)
    login.findViewById<View>(R.id.btnLogin)!!.performClick()
    return Screens.follow(login, 8000)
}
