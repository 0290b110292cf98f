/*
 * Builds the device screen: a header sized to clear the status bar, a three-page banner pager that
 * rotates on a timer, and a four-tab pager of device list fragments. initView fills the page lists
 * held in lazily created fields and attaches the adapters. initEvent links banner page changes to
 * the dot indicator and wires the tab listener and add button. The rotation timer starts in
 * onFragmentFirstVisible. Every child fragment is made by a file-level helper that packs key-value
 * pairs into its arguments bundle.
 */
package com.ixmevex.xiaowei.ui.device

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.adapter.FragmentAdapter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.net.RxSchedulers
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.adapter.TabLayoutFragmentAdapter
import com.ixmevex.xiaowei.bean.WeatherBean
import com.ixmevex.xiaowei.ui.device.list.DeviceListFragment
import com.tencent.bugly.Bugly
import io.reactivex.Observable
import kotlinx.android.synthetic.main.xw_fragment_device.*
import java.io.Serializable
import java.util.concurrent.TimeUnit

class DeviceFragment : BaseMvpLazyLoadFragment<DeviceFragmentPresenter>(), DeviceFragmentView,
    View.OnClickListener {
    private lateinit var mDeviceAdapter: TabLayoutFragmentAdapter

    private val mFragments by lazy {
        ArrayList<Fragment>()
    }

    private val mDeviceFragments by lazy {
        ArrayList<Fragment>()
    }

    override fun createPresenter(): DeviceFragmentPresenter {
        return DeviceFragmentPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.xw_fragment_device
    }


    /**
     * The header height is 48dp plus the system status bar height. For example, at density 3 with
     * a 72px status bar, it is 144 + 72 = 216px.
     */
    override fun initView() {
        val statusBarHeight = resources.getDimensionPixelSize(
            resources.getIdentifier(
                "status_bar_height", "dimen", "android"
            )
        )
        val lp = clHead.layoutParams
        lp.height = ViewHelper.dip2px(Bugly.applicationContext, 48f) + statusBarHeight
        mFragments.add(DeviceFragmentOne())
        mFragments.add(context!!.newFragment<DeviceBannerFragment>("img" to R.drawable.xw_banner2))
        mFragments.add(context!!.newFragment<DeviceBannerFragment>("img" to R.drawable.xw_banner3))
        // The three empty titles match the three banner pages one for one.
        mViewPager.adapter = FragmentAdapter(
            childFragmentManager,mFragments, arrayListOf("","","")
        )
        setDotPosition(0)

        // The limit is above the page count, so every banner page stays alive instead of being
        // destroyed when it scrolls out of view.
        mViewPager.offscreenPageLimit = 10

        // Each list fragment gets a type key and a relative url whose category query picks which
        // devices it loads. Their order must match the titles and selector icons passed to the tab
        // adapter below, index by index.
        mDeviceFragments.apply {
            add(
                context!!.newFragment<DeviceListFragment>(
                    "type" to "xf",
                    "url" to "device/device/index?category=alarm"
                )
            )
            add(
                context!!.newFragment<DeviceListFragment>(
                    "type" to "af",
                    "url" to "device/device/index?category=video&sub_category=videoin"
                )
            )
            add( //智能感知
                context!!.newFragment<DeviceListFragment>(
                    "type" to "senseList",
                    "url" to "device/device/index?category=sense"
                )
            )
            add( //智能服务器
                context!!.newFragment<DeviceListFragment>(
                    "type" to "matrixList",
                    "url" to "device/device/index?category=server"
                )
            )
        }

        mDeviceAdapter =
            TabLayoutFragmentAdapter(

                context!!,
                mDeviceFragments,
                arrayListOf(
                    getString(R.string.xw_xf),
                    getString(R.string.xw_af),
                    getString(R.string.xw_zn),
                    getString(R.string.xw_qt)
                ),
                arrayListOf(
                    R.drawable.xw_selector_xf,
                    R.drawable.xw_selector_af,
                    R.drawable.xw_selector_zn,
                    R.drawable.xw_selector_qt
                ),
                childFragmentManager

            )

        // Six is more than the four tabs, so every list fragment is kept alive while the user
        // switches tabs.
        mDevicePager.offscreenPageLimit = 6

        mDevicePager.adapter = mDeviceAdapter
        mDevicePager.currentItem = 0
        tabLayout.setupWithViewPager(mDevicePager)

        // This must run after setupWithViewPager, because setup rebuilds the tabs from the adapter
        // and would drop custom views set earlier.
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            tab?.customView = mDeviceAdapter.getTabView(i)
        }
    }


    override fun initEvent() {
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Fires for manual swipes and for timer-driven changes, keeping the dots in step with
            // the shown page.
            override fun onPageSelected(position: Int) {
                setDotPosition(position)
            }

        })
        tabLayout.addOnTabSelectedListener(TabSelectedListener())
        tvAdd.setOnClickListener(this)
    }

    override fun getWeatherSucceed(city: String?, weatherBean: WeatherBean) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the add-device screen through ARouter's path-based navigation.
            R.id.tvAdd -> ARouter.getInstance().build("/xw/device/add").navigation()
        }
    }

    /**
     * For positions 0 to 2, exactly one dot is selected. Any other position clears all three.
     */
    private fun setDotPosition(position: Int) {
        dot1.isSelected = (position == 0)
        dot2.isSelected = (position == 1)
        dot3.isSelected = (position == 2)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The counter starts at 1 because page 0 is already showing. The first tick after 5
        // seconds moves to page 1.
        var time = 1
        // Rotate the banner pages every 5 seconds
        disposables.add(
            Observable.interval(5, 5, TimeUnit.SECONDS)
                .compose(RxSchedulers.ioToMain())
                .subscribe {
                    // Wraps the counter after the last banner index. Successive ticks show pages
                    // 1, 2, 0, 1, 2, 0, and so on.
                    if (time > 2) {
                        time = 0
                    }
                    mViewPager.currentItem = time
                    setDotPosition(time)

                    time++
                }
        )
    }

    /**
     * All three callbacks are empty, so selecting a tab does nothing beyond the page switch that
     * setupWithViewPager already provides.
     */
    private class TabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }
    }
}

// Creates a fragment of type T whose arguments bundle holds the given pairs.
private inline fun <reified T : Fragment> Context.newFragment(vararg args: Pair<String, Any?>): T {
    // Values are sorted by runtime type. A String matches its own branch before the Serializable
    // branch. A null value, or a value that is none of the listed types, is skipped and its key is
    // left out of the bundle.
    val bundle = Bundle()
    for (arg in args) {
        when (arg.second) {
            is String -> bundle.putString(arg.first, arg.second as String)
            is Serializable -> bundle.putSerializable(arg.first, arg.second as Serializable)
            is Int -> bundle.putInt(arg.first, arg.second as Int)
        }
    }
    // The reified T supplies the class name, and the result is cast back to T for the caller.
    return Fragment.instantiate(this, T::class.java.name, bundle) as T
}
