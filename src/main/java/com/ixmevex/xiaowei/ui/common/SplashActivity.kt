/*
 * Decides where the app goes at startup. It first requests location and storage permissions, then
 * checks for saved login info. If that info exists, it logs in again with the stored mobile and
 * password and routes by the reply; if not, it goes to the login screen after one second. All
 * navigation goes through MyHandler message codes: 1 opens LoginActivity, 2 opens MainActivity, 3
 * uses the ARouter path "/fire/MainActivity". Each one finishes the splash screen. The handler
 * holds the activity only weakly, so a delayed message that arrives after the activity is gone is
 * dropped.
 */
package com.ixmevex.xiaowei.ui.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.ArrayMap

import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.utils.LoginUserInfoUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.RxSchedulers
import com.ixmevex.xiaowei.R
import com.tbruyelle.rxpermissions2.RxPermissions

import java.lang.ref.WeakReference

class SplashActivity : BaseActivity() {
    /**
     * Created while the activity is constructed on the main thread, so the handler uses the main
     * looper.
     */
    private val myHandler = MyHandler(this@SplashActivity)

    @SuppressLint("CheckResult")
    override fun initData() {
        super.initData()

        // The callback ignores the granted result, so startup goes on whether or not the
        // permissions were given.
        RxPermissions(this).request(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
            .subscribe {
                var loginUserInfo = LoginUserInfoUtils.getLoginUserInfo(applicationContext, AppConfig.getFireLoginKey())
                if(loginUserInfo!=null){
                    login(loginUserInfo)
                }else{
                    myHandler.sendMessageDelayed(
                        myHandler.obtainMessage(1),
                        1000
                    )
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.xw_activity_splash
    }

    private fun login(bean: LoginBean) {
        compositeDisposable2.add((ApiServiceFactory.create(
            AppConfig.getBaseUrl(),
            "",
            BaseCommonApiService::class.java
        ) as BaseCommonApiService).login(
            ArrayMap<String, String?>().apply {
                put("mobile", bean.info!!.mobile)
                put("password", bean.info!!.password)
                put("type", "2")
                put("force", "1")
            }
        ).compose(RxSchedulers.mainThread())
            .subscribe({
                // A reply counts as success only when status is true and data is present; any
                // other reply goes straight to login with no delay.
                if (it.isStatus && it.data != null) {
                    // The reply's password is replaced with the stored one before saving, so the
                    // next launch can log in again.
                    it.data.info?.password = bean.info?.password
                    LoginUserInfoUtils.saveLoginUserInfo(applicationContext, AppConfig.getFireLoginKey(), it.data)
                    // Only orgattr "bjg" leads to MainActivity; any other value, including a null
                    // info, takes the ARouter route.
                    if (it.data.info?.orgattr == "bjg") {
                        myHandler.sendMessage(myHandler.obtainMessage(2))
                    } else {
                        myHandler.sendMessage(myHandler.obtainMessage(3))
                    }
                } else {
                    myHandler.sendMessage(myHandler.obtainMessage(1))
                }
            }, {
                // A network or parse error sends the user to login after 500 ms.
                myHandler.sendMessageDelayed(
                    myHandler.obtainMessage(1),
                    500
                )
            })
        )
    }

    private class MyHandler(activity: SplashActivity) : Handler() {
        private val activityRef: WeakReference<SplashActivity>

        init {
            activityRef = WeakReference<SplashActivity>(activity)
        }

        override fun handleMessage(msg: Message) {
            // Null once the activity has been collected; the message is then ignored.
            val activity = activityRef.get()
            if (activity != null) {
                when (msg.what) {
                    1 -> {
                        activity.startActivity(Intent(activity, LoginActivity::class.java))
                        activity.finish()
                    }
                    2 -> {
                        activity.startActivity(Intent(activity, MainActivity::class.java))
                        activity.finish()
                    }
                    3 -> {
                        ARouter.getInstance().build("/fire/MainActivity").navigation()
                        activity.finish()
                    }
                }
            }
        }
    }
}
