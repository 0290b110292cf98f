/*
 * Hosts two AlarmListFragment children under a two-tab TabLayout and switches between them inside
 * one child frame by hiding the current child and showing or adding the next. initView creates
 * both children with their "type" and "url" arguments, adds the tabs, shows the first list, hides
 * the add button and makes the header taller by the status bar height. initEvent then wires tab
 * selection and the add button. The tab handler reads mFragments by index, so it depends on
 * initView having filled it. mContent records the child on screen and is shared by every call to
 * switchContent.
 */
package com.ixmevex.xiaowei.ui.alarm

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.view.EmptyView
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.ui.alarm.add.AlarmAddActivity

/**
 * 预警日志和预警联动Fragment
 */
class AlarmFragment : BaseMvpLazyLoadFragment<EmptyPresenter>(), View.OnClickListener, EmptyView {

    /**
     * Holds the two lists in tab order: index 0 is the alarm log and index 1 is the alarm linkage
     * list.
     */
    private val mFragments: ArrayList<Fragment> by lazy { arrayListOf<Fragment>() }
    /**
     * Stays null until the first switchContent call, after which it always holds the child
     * currently shown.
     */
    private var mContent: Fragment? = null

    override fun createPresenter(): EmptyPresenter {
        return EmptyPresenter(this)
    }

    override fun getLayoutId(): Int {
       return R.layout.xw_fragment_alarm
    }

    override fun initView() {
        val titles = arrayListOf(
            getString(R.string.xw_alarm_log),
            getString(R.string.xw_alarm_link)
        )
        // The Bundle becomes the child's arguments, so each AlarmListFragment instance gets its
        // own list type and request path.
        mFragments.add(Fragment.instantiate(context!!, AlarmListFragment::class.java.name, Bundle().apply {
            putString("type", "alarmLog")
            putString("url", "count/alarmcount/getalarmlist")
        }) as AlarmListFragment)
        mFragments.add(Fragment.instantiate(context!!, AlarmListFragment::class.java.name, Bundle().apply {
            putString("type", "alarmLink")
            putString("url", "alarm/alarm/getalarmlinkagelist")
        }) as AlarmListFragment)
        val tab = requireView().findViewById<TabLayout>(R.id.tabLayout)
        titles.forEach {
            tab.addTab(tab.newTab().setText(it))
        }
        // With the two titles here, size is 2, so the tabs use MODE_FIXED.
        tab.tabMode = if (titles.size > 4) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED

        // mContent is still null here, so the first list is added without hiding anything.
        switchContent(mContent, mFragments[0]) //默认首次切换

        val btnAdd = requireView().findViewById<AppCompatImageButton>(R.id.btnAdd)
        // Starts hidden because the first tab, the log, has no add action, which matches
        // setBtnAddVisible(false) for that tab.
        btnAdd.visibility = View.GONE
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        //获取状态栏高度
        val statusBarHeight = resources.getDimensionPixelSize(resourceId)
        val clHead = requireView().findViewById<ConstraintLayout>(R.id.clHead)
        // The header height is 48dp in pixels plus the status bar height, so the bar content sits
        // below the status bar.
        clHead.layoutParams.height = ViewHelper.dip2px(context, 48f) + statusBarHeight
    }

    override fun initEvent() {

        // Clicks are routed through PreventShakeListener and then to this fragment's onClick.
        val listener = PreventShakeListener(this)

        requireView().findViewById<AppCompatImageButton>(R.id.btnAdd).setOnClickListener(listener)

        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

                // Matches on the tab text against the same string resources used for the titles,
                // so both places must stay in sync. Text that matches neither string does nothing.
                when (tab?.text) {
                    getString(R.string.xw_alarm_log) -> {
                        switchContent(mContent, mFragments[0])
                        setBtnAddVisible(false)
                    }
                    getString(R.string.xw_alarm_link) -> {
                        switchContent(mContent, mFragments[1])
                        setBtnAddVisible(true)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * Only the linkage tab shows the add button.
     */
    private fun setBtnAddVisible(visible : Boolean) {
        requireView().findViewById<AppCompatImageButton>(R.id.btnAdd).visibility = if (visible) View.VISIBLE
            else View.GONE
    }


    /**
     * Does nothing when to is already shown. Otherwise it adds to on first use or shows it again,
     * and hides from when it is non-null. commitAllowingStateLoss lets the switch run even after
     * state has been saved.
     */
    private fun switchContent(from: Fragment?, to: Fragment) {
        // The lists sit in this fragment's own manager, as their container is in its view.
        val transaction = childFragmentManager.beginTransaction()
        if (mContent != to) {
            mContent = to
            if (!to.isAdded) {
                if (from == null) {
                    transaction.add(R.id.mChildFrameLayoutAlarm, to).commitAllowingStateLoss()
                } else {
                    transaction.hide(from).add(R.id.mChildFrameLayoutAlarm, to).commitAllowingStateLoss()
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

    /**
     * Only btnAdd is handled; it opens AlarmAddActivity.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnAdd -> {
                val intent = Intent(activity, AlarmAddActivity::class.java)
                // The Auth passes a title, the linkage save path and the "add" action to the add
                // screen.
                intent.putExtra(
                    "auth", Auth(
                        name = getString(R.string.xw_add_alarm_linker),
                        url_value = "alarm/alarm/setalarmlinkage",
                        value = "add"
                    )
                )
                intent.putExtra("headColor", ContextCompat.getColor(context!!, R.color.xw_colorPrimary))
                startActivity(intent)
            }
        }
    }

}
