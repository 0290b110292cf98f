/*
 * Shows danger statistics as four swipeable tabs and fills three of them from one network request.
 * initView builds the fragment list and passes it, with one title per fragment, to setTabLayout,
 * which wires the pager and tab strip together. initData then posts the request, splits its result
 * by list and pushes each part into a fragment chosen by its position in mFragments. The order
 * built in initView must therefore match the indexes and casts used in initData. The request's
 * subscription is held in compositeDisposable2.
 */
package com.ixmevex.firemodule.mvp.ui.data

import android.view.View
import android.widget.TextView
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.adapter.FragmentAdapter
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.CountDangerStatus
import com.ixmevex.firemodule.mvp.ui.base.BaseRecyclerFragment
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import kotlinx.android.synthetic.main.fire_activity_unit_detail_new.*

class DangerStatisticsActivity : FireBaseActivity() {

    // Position decides each fragment's role: 0 is overall statistics, 1 the rectify charts, and 2
    // and 3 the two rank lists. initData casts by these indexes, so reordering the adds breaks it.
    private val mFragments: ArrayList<Fragment> by lazy { ArrayList<Fragment>() }
    override fun getLayoutId(): Int {
        return R.layout.fire_activity_unit_detail_new
    }

    override fun initView() {
        super.initView()
        // Twenty is above the four pages, so the pager keeps every page's fragment in place
        // instead of destroying the ones that are off screen.
        mViewPager.offscreenPageLimit = 20
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        mFragments.add(StatisticsFragment())
        mFragments.add(DangerRectifyFragment())
        // Both rank tabs use the same fragment class, and only the "type" argument tells them
        // apart.
        mFragments.add(
            Fragment.instantiate(
                this,
                BaseRecyclerFragment::class.java.name,
                Bundle().apply { putString("type", "dangerRank") }
            ) as BaseRecyclerFragment
        )

        mFragments.add(
            Fragment.instantiate(
                this,
                BaseRecyclerFragment::class.java.name,
                Bundle().apply { putString("type", "dangerRankZg") }
            ) as BaseRecyclerFragment
        )
        // Titles line up with mFragments by index, one title per fragment.
        setTabLayout(
            arrayOf(
                getString(R.string.fire_danger_statistics),
                getString(R.string.fire_danger_zg),
                getString(R.string.fire_find_danger_rank),
                getString(R.string.fire_danger_zg_rank)
            ),
            mFragments
        )

    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener {
            onBackPressed()
        }
    }

    /*
     * 设置标签页
     */
    private fun setTabLayout(ss: Array<String>, fragments: ArrayList<Fragment>) {
        mViewPager.adapter = FragmentAdapter(supportFragmentManager, fragments, ArrayList<String>().also {
            it.addAll(ss)
        })

        // With the four titles here the count is at most four, so the tabs share the width evenly;
        // a fifth title would switch the strip to scrolling.
        tabLayout.tabMode = if (ss.size <= 4)
            TabLayout.MODE_FIXED
        else
            TabLayout.MODE_SCROLLABLE
        ss.forEach {
            tabLayout.addTab(tabLayout.newTab().setText(it))
        }
        tabLayout.setTabTextColors(
            resources.getColor(R.color.base_pickerview_bgColor_overlay),
            resources.getColor(R.color.base_colorPrimary)
        )
        tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.base_colorPrimary))
        // The indicator height is 2dp, converted to pixels for the screen density.
        tabLayout.setSelectedTabIndicatorHeight(
            ViewHelper.dip2px(applicationContext, 2f)
        )
        // The pager is linked last, after the styling, so swipes and tab taps stay in step.
        tabLayout.setupWithViewPager(mViewPager)
        // A single title hides the strip, while the four titles here keep it shown.
        if (ss.size == 1) {
            tabLayout.visibility = View.GONE
        }
    }


    // Only tabs 1 to 3 get data here, and the statistics tab at index 0 is not touched by this
    // request.
    override fun initData() {
        super.initData()
        // Every outcome, including a failed status, null data and a network error, ends with each
        // of the three data tabs either filled or set to empty, so none is left waiting. The
        // request goes out once the pager has built the tabs, which a fast answer would miss.
        mViewPager.post { compositeDisposable2.add(
            ApiServiceFactory.getStatisticsService()
                .countDangerStatus()
                .compose(RxSchedulers.ioToMain())
                .subscribe({ ret: HttpResult<CountDangerStatus> ->
                    if (ret.isStatus && ret.data != null) {
                        val item = ret.data
                        val rankOrg = item.findcnt
                        // A list that is present but empty counts as missing and shows the empty
                        // view.
                        if (rankOrg != null && rankOrg.size > 0) {

                            (mFragments[2] as BaseRecyclerFragment).setRankOrg(rankOrg)
                        } else {
                            (mFragments[2] as BaseRecyclerFragment).showEmptyView()
                        }
                        val rankOrg2 = item.dealcnt
                        if (rankOrg2 != null && rankOrg2.size > 0) {

                            (mFragments[3] as BaseRecyclerFragment).setRankOrg(rankOrg2)
                        } else {
                            (mFragments[3] as BaseRecyclerFragment).showEmptyView()
                        }
                        // Year and month counts are checked separately, so tab 1 can show one
                        // chart while the other reads empty.
                        val e = item.yearcnt
                        if (e != null && e.size > 0) {
                            (mFragments[1] as DangerRectifyFragment).setYearData(e)
                        } else {
                            (mFragments[1] as DangerRectifyFragment).setYearEmpty()
                        }
                        val e2 = item.monthcnt
                        if (e2 != null && e2.size > 0) {
                            (mFragments[1] as DangerRectifyFragment).setMonthData(e2)
                        } else {
                            (mFragments[1] as DangerRectifyFragment).setMonthEmpty()
                        }
                    } else {
                        (mFragments[2] as BaseRecyclerFragment).showEmptyView()
                        (mFragments[3] as BaseRecyclerFragment).showEmptyView()
                        (mFragments[1] as DangerRectifyFragment).setMonthEmpty()
                        (mFragments[1] as DangerRectifyFragment).setYearEmpty()
                    }
                }) {
                    (mFragments[2] as BaseRecyclerFragment).showEmptyView()
                    (mFragments[3] as BaseRecyclerFragment).showEmptyView()
                    (mFragments[1] as DangerRectifyFragment).setMonthEmpty()
                    (mFragments[1] as DangerRectifyFragment).setYearEmpty()

                }) }
    }
}
