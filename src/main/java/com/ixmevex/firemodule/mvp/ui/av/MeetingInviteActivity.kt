/*
 * Lets the user pick devices to invite to a meeting from tabbed lists and returns the checked ones
 * to the caller. initView builds the tab titles and a fragment list in the same order, so title i
 * and page i belong together. Both depend on the onlyPerson extra: there are four tabs normally
 * and two when it is true. Each fragment loads from the same endpoint, filtered by one
 * sub_category. On invite, onClick gathers the checked items from every fragment's adapter, sets
 * them as the result and finishes.
 */
package com.ixmevex.firemodule.mvp.ui.av

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.adapter.FragmentAdapter
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity

@Route(path = "/fire/MeetingInviteActivity")
class MeetingInviteActivity: FireBaseActivity(), View.OnClickListener {
    private val fragments = ArrayList<MeetingSelectListFragment>()
    /**
     * Read once on first access; it is false when the launching intent lacks the extra, which
     * gives all four tabs.
     */
    private val onlyPerson: Boolean by lazy { intent.getBooleanExtra("onlyPerson", false) }
    override fun getLayoutId(): Int {
        return R.layout.fire_activity_meeting_invite
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_invited_join)
        val titles = if (onlyPerson) {
            arrayOf(getString(R.string.fire_computer), getString(R.string.fire_mobile))
        }else{
            arrayOf(getString(R.string.fire_matrix), getString(R.string.fire_gateway), getString(R.string.fire_computer), getString(R.string.fire_mobile))
        }
        // There are at most four titles here, so this always picks fixed mode.
        findViewById<TabLayout>(R.id.mTabLayout).tabMode = if (titles.size > 4) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
        for (title1 in titles) {
            findViewById<TabLayout>(R.id.mTabLayout).addTab(findViewById<TabLayout>(R.id.mTabLayout).newTab().setText(title1))
        }
        findViewById<TabLayout>(R.id.mTabLayout).setTabTextColors(Color.parseColor("#444444"), resources.getColor(R.color.base_colorPrimary))
        // A limit of 4 covers every page, since the farthest page is at most three away, so
        // switching tabs never drops a page's view.
        findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = 4
        findViewById<TabLayout>(R.id.mTabLayout).setSelectedTabIndicatorColor(resources.getColor(R.color.base_colorPrimary))
        findViewById<TabLayout>(R.id.mTabLayout).setSelectedTabIndicatorHeight(ViewHelper.dip2px(applicationContext, 3f))
        // The add order must match the titles array: matrix, gateway, computer, mobile, or just
        // computer and mobile when onlyPerson is true.
        fragments.apply {
            // matrix and gateway devices are only offered when not limited to persons
            if (!onlyPerson){
                add(MeetingSelectListFragment.newInstance("meetingMatrix","broad/broad/getGlobalBroadDevice", hashMapOf("sub_category" to "matrix"), null))
                add(MeetingSelectListFragment.newInstance("meetingGateway","broad/broad/getGlobalBroadDevice", hashMapOf("sub_category" to "gateway"), null))
            }
            add(MeetingSelectListFragment.newInstance("meetingCompute","broad/broad/getGlobalBroadDevice", hashMapOf("sub_category" to "computer"), null))
            add(MeetingSelectListFragment.newInstance("meetingMobile","broad/broad/getGlobalBroadDevice", hashMapOf("sub_category" to "mobile"), null))
        }
        // The adapter pairs fragments and titles by index, so both lists must have the same length
        // and order.
        findViewById<ViewPager>(R.id.mViewPager).adapter = FragmentAdapter(
                supportFragmentManager,
                fragments as ArrayList<Fragment>,
                titles.toCollection(ArrayList())
        )

        // setupWithViewPager rebuilds the tabs from the adapter's page titles, replacing the tabs
        // added in the loop above.
        findViewById<TabLayout>(R.id.mTabLayout).setupWithViewPager(findViewById(R.id.mViewPager))
    }

    override fun initEvent() {
        super.initEvent()
        // Both clickable views share one PreventShakeListener built with this activity as its
        // click listener.
        val listener = PreventShakeListener(this)
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(listener)
        findViewById<AppCompatButton>(R.id.btnInvite).setOnClickListener(listener)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> onBackPressed()
            R.id.btnInvite -> {
                val list = ArrayList<MonitorDevice>()
                for (fragment in fragments) {
                    // Only items whose check flag is set are taken; for example, two checked in
                    // matrix and one in mobile give a list of three.
                    list.addAll(fragment.mAdapter.data.filter { it.check })
                }
                // When nothing is checked no result is set, so the caller gets the default
                // canceled result; finish runs either way.
                if (list.isNotEmpty()){
                    Intent().also {
                        // The extra key "bean" carries the checked MonitorDevice list to the
                        // caller.
                        it.putParcelableArrayListExtra("bean", list)
                        setResult(RESULT_OK,it)
                    }
                }
                finish()
            }
        }
    }
}
