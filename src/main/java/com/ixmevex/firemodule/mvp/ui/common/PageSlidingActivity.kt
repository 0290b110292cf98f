/*
 * Builds a tabbed screen from one permission node passed in the launching intent. Each child of
 * that node becomes a list page, and nested children flagged as actions become entries in a header
 * menu. initView walks the children and picks a fragment class and argument bundle from each
 * child's module and value. It then hands the matching fragment and title lists to setTabLayout,
 * which binds them to a ViewPager and TabLayout. initMenu fills mMenuList, which onClick shows in
 * a choice dialog and uses to route to add or meeting screens, with mModule deciding the add
 * route.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.Fragment.instantiate
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.adapter.FragmentAdapter
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.mvp.ui.common.TreeDataFragment
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.alarm.AlarmListFragment
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.firemodule.mvp.ui.conference.ConferenceListFragment
import com.ixmevex.firemodule.mvp.ui.org.OrgListFragment
import com.ixmevex.firemodule.mvp.ui.other.OtherListFragment
import com.ixmevex.firemodule.mvp.ui.person.PersonListFragment
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import java.io.Serializable

/**
 * Registered with ARouter under this path; callers must supply an Auth under the extra "bean".
 */
@Route(path = "/fire/PageSlidingActivity")
class PageSlidingActivity : FireBaseActivity(), View.OnClickListener {

    /**
     * Read once on first access. A missing extra, or one of another type, makes the cast throw, so
     * every step that touches bean fails without it.
     */
    private val bean: Auth by lazy {
        intent.getSerializableExtra("bean") as Auth
    }

    /**
     * Intent extra "module" wins, and a null or blank one falls back to the node's module. Read
     * only to build the add route in onClick.
     */
    private var mModule: String? = null
    /**
     * Filled through initMenu and read by the menu dialog; dialog item indices match indices in
     * this list.
     */
    private lateinit var mMenuList: ArrayList<Auth>

    override fun getLayoutId(): Int {
        return R.layout.fire_activity_pagesliding
    }

    override fun initData() {
        val mViewPager = findViewById<ViewPager>(R.id.mViewPager)
        // A high limit keeps up to 20 pages on each side of the current one alive, so switching
        // tabs does not recreate list fragments.
        mViewPager.setOffscreenPageLimit(20)
        findViewById<TextView>(R.id.tvTitle).text = this.bean.title
        mModule = intent.getStringExtra("module")
        if (mModule.isNullOrBlank()) {
            this.mModule = this.bean.module
        }
        // 0 is the default when the extra is absent, so a color value of 0 counts as no override
        // and the layout's own background stays.
        val colorHead = intent.getIntExtra("headColor", 0)
        if (colorHead != 0) {
            findViewById<View>(R.id.rl_head_main)?.setBackgroundColor(colorHead)
        }
    }

    override fun initEvent() {
        // The back arrow and the menu button are each wrapped in PreventShakeListener, with this
        // activity as the inner listener.
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
        findViewById<View>(R.id.fl_click).setOnClickListener(PreventShakeListener(this))
    }

    /**
     * Pages are built only when the node has children; otherwise no adapter is set and only the
     * menu visibility below runs.
     */
    override fun initView() {
        val list = this.bean.children
        // Assigned before the children check so the visibility checks below and onClick can read
        // it even when the node has no children.
        mMenuList = arrayListOf()
        if (list != null) {
            initMenu(list)
            // A title is taken only for a child that added a fragment, and a null title throws.
            // Fragments and titles are appended in the same loop order, and the adapter pairs each
            // fragment with the title at the same index.
            val pageTitle = arrayListOf<String>()
            val pageCount = arrayListOf<Fragment>()
            for (bean in list) {
                // Example: url_value "a/list" with ext "k=1" gives "a/list?k=1"; an empty or null
                // ext leaves the url as it is.
                var urlV = bean.url_value
                if (!TextUtils.isEmpty(bean.ext)) {
                    urlV += "?" + bean.ext
                }
                // A null module lands in the else branch. A child whose branch adds nothing
                // produces no page: an unknown resource value, a base value outside the four
                // listed, or an unknown conference value.
                when (bean.module) {
                    //人员
                    "person" -> {
                        // Person pages get the child's value as type, plus the caller's filter and
                        // loadMore extras; loadMore defaults to true when absent.
                        pageCount.add(
                            instantiate(
                                this,
                                PersonListFragment::class.java.name,
                                listOf(
                                    "type" to bean.value,
                                    "url" to urlV,
                                    "filter" to intent.getSerializableExtra("filter"),
                                    "loadMore" to intent.getBooleanExtra("loadMore", true)
                                ).toBundle()
                            ) as PersonListFragment
                        )
                    }
                    //资源
                    "resource" -> {
                        // A null value skips the child through continue, before the title step
                        // below runs.
                        when (bean.value ?: continue) {
                            //设备组织列表
                            "device-group" -> {
                                // The tree page uses a fixed tree url and fixed add and detail
                                // routes rather than the child's url.
                                pageCount.add(
                                    instantiate(
                                        this, TreeDataFragment::class.java.name,
                                        listOf(
                                            "type" to "device-group",
                                            "auth" to bean,
                                            "url" to "device/device/getDeviceGroupTree",
                                            "module" to AppConfig.fireLoginKey,
                                            "addPath" to "/fire/org/add",
                                            "detailPath" to "/fire/org/detail"
                                        ).toBundle()
                                    ) as TreeDataFragment
                                )
                            }
                            //设备列表
                            "device-list" -> {
                                // project 1 is passed as a boxed Int, which toBundle stores as a
                                // Serializable.
                                pageCount.add(
                                    instantiate(
                                        this,
                                        OrgListFragment::class.java.name,
                                        listOf(
                                            "auth" to bean,
                                            "type" to "device",
                                            "module" to "org",
                                            "url" to urlV,
                                            "filter" to intent.getSerializableExtra("filter"),
                                            "loadMore" to intent.getBooleanExtra("loadMore", true),
                                            "project" to 1
                                        ).toBundle()
                                    ) as OrgListFragment
                                )
                            }
                            //报警日志
                            "alarm-log" -> {
                                pageCount.add(
                                    instantiate(
                                        this, AlarmListFragment::class.java.name,
                                        listOf(
                                            "auth" to bean,
                                            "type" to "alarmLog",
                                            "module" to "alarm",
                                            "url" to urlV,
                                            "filter" to intent.getSerializableExtra("filter"),
                                            "loadMore" to intent.getBooleanExtra("loadMore", true)
                                        ).toBundle()
                                    ) as AlarmListFragment
                                )
                            }
                            //响应规则
                            "device-linkage", "alarm-linkage" -> {
                                // Both linkage values open the same alarm list with type
                                // alarmLinkage.
                                pageCount.add(
                                    instantiate(
                                        this, AlarmListFragment::class.java.name,
                                        listOf(
                                            "auth" to bean,
                                            "type" to "alarmLinkage",
                                            "module" to "alarm",
                                            "url" to urlV,
                                            "filter" to intent.getSerializableExtra("filter"),
                                            "loadMore" to intent.getBooleanExtra("loadMore", true)
                                        ).toBundle()
                                    ) as AlarmListFragment
                                )
                            }
                        }
                    }
                    //基础
                    "base" -> {
                        //楼栋楼层、组织
                        if (bean.value in listOf("village", "build", "floor", "room")) {
                            // The child's own value (village, build, floor or room) becomes the
                            // type argument.
                            pageCount.add(
                                instantiate(
                                    this, OtherListFragment::class.java.name, listOf(
                                        "auth" to bean,
                                        "type" to bean.value,
                                        "url" to urlV,
                                        "filter" to intent.getSerializableExtra("filter"),
                                        "loadMore" to intent.getBooleanExtra("loadMore", true)
                                    ).toBundle()
                                ) as OtherListFragment
                            )
                        }
                    }
                    //会议
                    "layout", "conference" -> {
                        // A null value skips this child without adding a page or a title.
                        when (bean.value ?: continue) {
                            //会议列表
                            "conference", "conferenceList" -> {
                                pageCount.add(instantiate(
                                    this,
                                    ConferenceListFragment::class.java.name,
                                    listOf(
                                        "type" to "conferenceList",
                                        "url" to urlV,
                                        "module" to "conference",
                                        "auth" to bean,
                                        "filter" to intent.getSerializableExtra("filter"),
                                        "loadMore" to intent.getBooleanExtra("loadMore", true)
                                    ).toBundle()
                                ) as ConferenceListFragment)
                            }
                            //预约会议列表
                            "preference", "preConferenceList" -> {
                                pageCount.add(instantiate(
                                    this,
                                    ConferenceListFragment::class.java.name,
                                    listOf(
                                        "type" to "preConferenceList",
                                        "url" to urlV,
                                        "module" to "conference",
                                        "auth" to bean,
                                        "filter" to intent.getSerializableExtra("filter"),
                                        "loadMore" to intent.getBooleanExtra("loadMore", true)
                                    ).toBundle()
                                ) as ConferenceListFragment)
                            }
                        }
                    }
                    else -> {
                        // Fallback pages receive the whole child as source and get no filter or
                        // loadMore keys at all.
                        pageCount.add(
                            instantiate(
                                this, PersonListFragment::class.java.name,
                                listOf(
                                    "type" to bean.value,
                                    "url" to urlV,
                                    "source" to bean
                                ).toBundle()
                            ) as PersonListFragment
                        )
                    }
                }
                // Each pass adds at most one fragment, so a larger page count means this child
                // just added one. Example: children person "A", resource with value "x" and base
                // "build" "B" give two pages and titles ["A", "B"].
                if (pageCount.size > pageTitle.size) pageTitle.add(bean.title!!)
            }
            // Fragment i and title i come from the same child, so the two lists stay aligned when
            // handed over.
            setTabLayout(pageTitle.toTypedArray(), pageCount)
        }

        // The write icon and its click area show only when initMenu found at least one action.
        findViewById<View>(R.id.iv_write).visibility =
            if (mMenuList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.fl_click).visibility =
            if (mMenuList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Depth-first walk over the whole subtree, each parent before its children, so action nodes
     * are found at any depth and keep tree order.
     */
    private fun initMenu(mutableList: ArrayList<Auth>) {
        for (bean in mutableList) {
            // Only nodes with ismenu equal to 0 and a value of add or startConference count.
            // Top-level children are checked too, so one node can yield both a page and a menu
            // entry.
            if (bean.ismenu == 0 && bean.value in listOf("add", "startConference")) {
                mMenuList.add(bean)
            }
            if (!bean.children.isNullOrEmpty()) {
                initMenu(bean.children!!)
            }
        }
    }

    private fun setTabLayout(pageTitle: Array<String>, pageCount: ArrayList<Fragment>) {
        val mViewPager = findViewById<ViewPager>(R.id.mViewPager)
        // The adapter gets the fragments and titles in the same order, so page i shows title i.
        mViewPager.adapter =
            FragmentAdapter(supportFragmentManager, pageCount, pageTitle.toCollection(ArrayList()))
        val mTab: TabLayout = findViewById(R.id.tabLayout)
        // Up to four tabs share the width equally; five or more scroll horizontally.
        mTab.tabMode = if (pageTitle.size <= 4) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        //添加tab的title
        pageTitle.forEach { title ->
            mTab.addTab(mTab.newTab().setText(title))
        }

        mTab.setTabTextColors(
            resources.getColor(R.color.base_pickerview_bgColor_overlay),
            resources.getColor(R.color.base_colorPrimary)
        )
        mTab.setSelectedTabIndicatorColor(resources.getColor(R.color.base_colorPrimary))
        mTab.setSelectedTabIndicatorHeight(ViewHelper.dip2px(applicationContext, 2f))
        // Links tab selection and page swipes in both directions; the colors and indicator height
        // set above apply to this strip.
        mTab.setupWithViewPager(mViewPager)
        //若一项则隐藏
        if (pageTitle.size == 1) {
            // Only exactly one page hides the strip; with zero pages it stays visible.
            mTab.visibility = View.GONE
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mainHeadBack -> onBackPressed()

            // The dialog lists menu titles in mMenuList order, so the selected index i points back
            // at the same Auth node.
            R.id.fl_click -> DialogFactory.create(
                2,
                this
            )
                .setTitle(getString(R.string.base_selecting_operation))
                .setItems(mMenuList.map { it.title }.toTypedArray())
                .setListener(object : SingleChoiceListener {
                    override fun onSelected(i: Int) {
                        // A null value ends the handler with no navigation, and a value other than
                        // the two below does nothing.
                        when (mMenuList[i].value ?: return) {
                            //添加
                            "add" -> {
                                // A url_value containing "alarm" goes to the alarm add route.
                                // Otherwise mModule fills the path, so "person" gives
                                // "/fire/person/add". The chosen node travels along as "auth".
                                ARouter.getInstance().build(
                                    if (mMenuList[i].url_value?.contains("alarm") == true) "/fire/alarm/add" else "/fire/$mModule/add"
                                ).withSerializable("auth", mMenuList[i]).navigation()
                            }
                            //开启会议
                            "startConference" -> ARouter.getInstance()
                                .build("/av/CreateMeetingActivity")
                                .withString("key", AppConfig.fireLoginKey)
                                .withString("selectPath", "/fire/FireBroadSelectActivity")
                                .navigation()
                        }
                    }
                }).show()
        }
    }
}

// Puts each pair into a bundle by the type of its value; other values are skipped.
private fun List<Pair<String, Any?>>.toBundle(): Bundle {
    // Empty input gives an empty bundle.
    val bundle = Bundle()
    for (pair in this) {
        // String is tested first because it is also Serializable. Boxed Int and Boolean values are
        // Serializable too, so they are stored by putSerializable. A null matches no branch and
        // its key is left out, as happens for an absent filter extra.
        when (val value = pair.second) {
            is String -> bundle.putString(pair.first, value)
            is Serializable -> bundle.putSerializable(pair.first, value)
            is Int -> bundle.putInt(pair.first, value)
        }
    }
    return bundle
}
