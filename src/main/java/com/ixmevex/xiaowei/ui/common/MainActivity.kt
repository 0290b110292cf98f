/*
 * Hosts the main screen, where a bottom navigation bar swaps among four lazily built fragments in
 * one frame by hiding the previous one and showing or adding the next. During setup it asks for
 * location and storage permissions and calls AppUtils to start a service once the request emits.
 * It also binds PgService and, on connection, logs in through the binder using the stored login
 * bean. Back and other key presses send the task to the background instead of finishing the
 * activity. onDestroy releases the binding made in initEvent.
 */
package com.ixmevex.xiaowei.ui.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.service.PgService
import com.ixmevex.basemodule.service.PgServiceInterface
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.newFragment
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.UltimateBar
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.ui.alarm.AlarmFragment
import com.ixmevex.xiaowei.ui.device.DeviceFragment
import com.ixmevex.xiaowei.ui.function.FunctionFragment
import com.ixmevex.xiaowei.ui.my.MyFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.xw_activity_main.*

@Route(path = "/xw/MainActivity")
class MainActivity : BaseActivity() {


    // Fragment currently on screen; null until the first switchContent call, which then adds
    // without hiding anything.
    private var mContent: Fragment? = null

    // Position matters, because the tab handlers and initView pick by index: 0 device, 1 alarm, 2
    // function, 3 my.
    private val mFragments by lazy {
        val list = ArrayList<Fragment>()
        list.add(newFragment<DeviceFragment>())
        list.add(newFragment<AlarmFragment>())
        list.add(newFragment<FunctionFragment>())
        list.add(newFragment<MyFragment>())
        return@lazy list
    }


    override fun getLayoutId(): Int = R.layout.xw_activity_main

    @SuppressLint("CheckResult")
    override fun initEvent() {
        super.initEvent()
        // Each tab id maps to a fragment index; an unmatched id switches nothing but still returns
        // true, so the item is shown as selected.
        mBottomNavigationView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.tab_alarm -> {
                    switchContent(mContent, mFragments[1])
                }

                R.id.tab_device -> {
                    switchContent(mContent, mFragments[0])
                }

                R.id.tab_func -> {
                    switchContent(mContent, mFragments[2])
                }

                R.id.tab_wode -> {
                    switchContent(mContent, mFragments[3])
                }
            }
            return@setOnNavigationItemSelectedListener true
        }
        // The subscriber ignores the emitted result, so the service is started whatever the user
        // grants.
        RxPermissions(this)
            .request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .subscribe {
                AppUtils.startFireService(this.applicationContext)
            }
        //绑定服务
        bindService(Intent(this, PgService::class.java), mMyPrServiceConnection, Context.BIND_AUTO_CREATE)
        //沉浸式状态栏
        UltimateBar.newImmersionBuilder()
            .applyNav(false)
            .build(this)
            .apply()
    }

    override fun initView() {
        super.initView()
        // Opens on the device tab; with mContent still null this takes the add-only branch.
        switchContent(mContent, mFragments[0])
    }

    // Example: the first switch from device to alarm hides device and adds alarm; returning to
    // device later hides alarm and only shows device, so each fragment keeps its views. If to is
    // already mContent, nothing is committed. commitAllowingStateLoss lets the commit run even
    // after state has been saved.
    private fun switchContent(from: Fragment?, to: Fragment) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        if (mContent != to) {
            mContent = to
            if (!to.isAdded) {
                if (from == null) {
                    transaction.add(R.id.mFrameLayout, to).commitAllowingStateLoss()
                } else {
                    transaction.hide(from).add(R.id.mFrameLayout, to).commitAllowingStateLoss()
                }
            } else {
                if (from == null) {
                    transaction.show(to).commitAllowingStateLoss()
                } else {
                    transaction.hide(from).show(to).commitAllowingStateLoss()
                }
            }
        }
    }

    // Consumes every key, not only back, by moving the task to the background; returning true
    // skips the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        moveTaskToBack(true)
        return true
    }

    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    // Unbinds before calling super, pairing with the bindService call in initEvent.
    override fun onDestroy() {
        unbindService(mMyPrServiceConnection)
        super.onDestroy()
    }

    //PR服务
    private val mMyPrServiceConnection by lazy {
        return@lazy MyPrServiceConnection()
    }

    private inner class MyPrServiceConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        /**
         * Login arguments are, in order: a "_DEV_" prefix plus uuid, a display name built from
         * username, host and port from AppConfig, 15000 ms, orgcode or empty, p2ptrans or a fixed
         * address when blank, and 0x80 when requestOnly is set, otherwise 1.
         */
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val loginInfo = RouteUtils.getLoginBean(AppConfig.getFireLoginKey())!!
            // The cast holds only if PgService returns a binder that implements
            // PgServiceInterface.
            val binder = service as PgServiceInterface
            binder.login(
                "_DEV_${loginInfo.info.uuid}",
                "${loginInfo.info!!.username}的移动设备",
                AppConfig.getP2pHost(),
                AppConfig.getP2pPort(),
                15 * 1000L,
                loginInfo.info?.orgcode ?: "",
                if (loginInfo.info?.p2ptrans.isNullOrBlank()) "203.0.113.10:9000" else loginInfo.info?.p2ptrans!!,
                if (loginInfo.info.requestOnly) 0x80 else 1
            )
        }

    }

}
