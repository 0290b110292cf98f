/*
 * Shows three data fragments (chart, multi-time and multi-data) as pages of a ViewPager linked to
 * a TabLayout. The screen title comes from the launching intent's "title" extra. initView builds
 * the fragment list and hands it, with the tab labels, to setTabLayout, which installs the adapter
 * and then styles and links the tabs. The header back view routes through PreventShakeListener to
 * onClick, which calls onBackPressed.
 */
package com.ixmevex.firemodule.mvp.ui.data

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.adapter.FragmentAdapter
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.presenter.SenseDataPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.callback.SenseDataView
import kotlinx.android.synthetic.main.fire_activity_sense_data.*

/**
 * 感知数据
 */
class SenseDataActivity : FireBaseMvpActivity<SenseDataPresenter>(), View.OnClickListener, SenseDataView {

    private val mFragments: ArrayList<Fragment> by lazy { ArrayList<Fragment>() }

    override fun createPresenter() = SenseDataPresenter(this)
    override fun getLayoutId(): Int {
        return R.layout.fire_activity_sense_data
    }

    override fun initView() {
        super.initView()
        // If the intent has no "title" extra, getStringExtra returns null and the title shows
        // empty.
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        // A limit of 20 is above the three pages, so every page is kept alive once created instead
        // of being destroyed when off screen.
        mViewPager.offscreenPageLimit = 20

        mFragments.apply {
            add(SenseDataChartFragment())
            add(SenseDataMultiTimeFragment())
            add(SenseDataMultiDataFragment())
        }

        // Labels pair with fragments by position, so label i names fragment i.
        setTabLayout(
            arrayOf(
                getString(R.string.fire_get_charts),
                getString(R.string.fire_multi_tine),
                getString(R.string.fire_multi_data)
            ), mFragments
        )

    }

    private fun setTabLayout(
        s: Array<String>,
        fragments: ArrayList<Fragment>
    ) {
        mViewPager.adapter = FragmentAdapter(supportFragmentManager, fragments, s.toCollection(ArrayList()))
        // Three labels give MODE_FIXED; only more than four would scroll.
        tabLayout.tabMode =
            if (s.size <= 4) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        for (str in s) {
            tabLayout.addTab(
                tabLayout.newTab().setText(str)
            )
        }
        tabLayout.setTabTextColors(
            resources.getColor(R.color.base_pickerview_bgColor_overlay),
            resources.getColor(R.color.base_colorPrimary)
        )
        tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.base_colorPrimary))
        tabLayout.setSelectedTabIndicatorHeight(ViewHelper.dip2px(applicationContext, 2f))
        // setupWithViewPager rebuilds the tabs from the pager adapter, so the tabs added in the
        // loop above are replaced.
        tabLayout.setupWithViewPager(mViewPager)
        // With a single page the tab bar is hidden.
        if (s.size == 1) {
            tabLayout.visibility = View.GONE
        }
    }

    override fun initEvent() {
        super.initEvent()
        // PreventShakeListener receives this activity as its listener, so clicks end up in
        // onClick.
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
    }

    override fun onClick(v: View?) {
        // Only the header back view is handled; a null view or any other id does nothing.
        when(v?.id) {
            R.id.mainHeadBack -> this.onBackPressed()
        }
    }
}
