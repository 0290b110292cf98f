/*
 * Shows task groups and check results as a vertical stack of titled list widgets, built from
 * serializable fragment arguments. newInstance stores up to three optional arguments, onCreate
 * reads them back into fields, and onFragmentFirstVisible builds the sections, so no section
 * exists until the fragment is first shown. Each section is a LinerLayoutWidget appended to the
 * mScrollLinearLayout container with 8dp top and bottom margins. Check-result rows route to detail
 * or selection screens by status, and the gray-mode comparison decides whether plain item clicks
 * or child clicks respond.
 */
package com.ixmevex.firemodule.mvp.ui.base

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.view.EmptyView
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.TaskGroupAdapter
import com.ixmevex.firemodule.adapter.TaskReportAdapter
import com.ixmevex.firemodule.bean.CheckResult
import com.ixmevex.firemodule.bean.CheckResultList
import com.ixmevex.firemodule.bean.TaskBean
import com.ixmevex.firemodule.bean.TaskGroups
import com.draleno.library.adapter.base.BaseQuickAdapter

class BaseScrollFragment : BaseMvpLazyLoadFragment<EmptyPresenter>(), EmptyView {

    companion object {
        /**
         * A null argument is not put into the bundle, so the matching field stays null after
         * onCreate and its sections are skipped. The keys "type", "taskResult" and "beanId" must
         * match the ones read in onCreate.
         */
        fun newInstance(list: ArrayList<TaskGroups>?, checkResultList: CheckResultList? = null, beanId: TaskBean? = null): BaseScrollFragment {
            val fragment = BaseScrollFragment()
            val bundle = Bundle()
            list?.let {
                bundle.putSerializable("type", it)
            }
            checkResultList?.let {
                bundle.putSerializable("taskResult", it)
            }
            beanId?.let {
                bundle.putSerializable("beanId", it)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createPresenter(): EmptyPresenter {
        return EmptyPresenter(this)
    }

    override fun getLayoutId(): Int = R.layout.fire_fragment_base_scroll

    private var mList: ArrayList<TaskGroups>? = null
    private var mCheckResultList: CheckResultList? = null
    /**
     * Its status is passed to every TaskReportAdapter, and its id is forwarded as planId, with 0
     * when absent.
     */
    var mBeanId: TaskBean? = null
    /**
     * This is reassigned for each check-result section that gets added, so it ends up holding only
     * the adapter of the last section built.
     */
    var mTaskAdapter: TaskReportAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The safe cast turns a missing or differently typed value into null, which leaves
            // that part of the screen empty rather than crashing.
            mList = it.getSerializable("type") as? ArrayList<TaskGroups>
            mCheckResultList = it.getSerializable("taskResult") as? CheckResultList
            mBeanId = it.getSerializable("beanId") as? TaskBean
        }
    }

    override fun initView() {
    }

    override fun initEvent() {
    }

    /**
     * Group sections are appended before check-result sections, so when both arguments are present
     * the groups appear on top.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        mList?.let {
            setContent(it)
        }
        mCheckResultList?.let {
            setCheckResult(it)
        }
    }

    /**
     * This needs the view to exist, because requireView throws before the view is created and
     * after it is destroyed.
     */
    fun showEmpty() {
        requireView().findViewById<View>(R.id.emptyShow).visibility = View.VISIBLE
    }

    private fun setCheckResult(list : CheckResultList) {
        // A type of 0 picks the report titles and a type of 1 picks the plain category titles. Any
        // other type yields empty titles, but the when below then adds no section at all.
        val devicesTitle = when (list.type) {
            0 -> getString(R.string.fire_device_report)
            1 -> getString(R.string.fire_device)
            else -> ""
        }
        val facilitiesTitle = when (list.type) {
            0 -> getString(R.string.fire_installition_report)
            1 -> getString(R.string.fire_facilities)
            else -> ""
        }
        val orgsTitle = when (list.type) {
            0 -> getString(R.string.fire_org_report)
            1 -> getString(R.string.base_org)
            else -> ""
        }
        val pointsTitle = when (list.type) {
            0 -> getString(R.string.fire_point_report)
            1 -> getString(R.string.fire_inspection_site)
            else -> ""
        }
        // Type 1 prefixes each key with "plan", and the key decides both the item layout and what
        // the adapter receives. For example, "orgs" and "planOrgs" both get the _four layout.
        when (list.type) {
            0 -> {
                addCheckResultLayout("devices", list.devices, devicesTitle)
                addCheckResultLayout("facilities", list.facilities, facilitiesTitle)
                addCheckResultLayout("orgs", list.orgs, orgsTitle)
                addCheckResultLayout("points", list.points, pointsTitle)
            }
            1 -> {
                addCheckResultLayout("planDevices", list.devices, devicesTitle)
                addCheckResultLayout("planFacilities", list.facilities, facilitiesTitle)
                addCheckResultLayout("planOrgs", list.orgs, orgsTitle)
                addCheckResultLayout("planPoints", list.points, getString(R.string.fire_inspection_site))
            }
        }
    }

    /**
     * Each group becomes one widget, added in list order, and its type decides the item layout.
     * The fragment must be attached to an activity, and its view must already exist.
     */
    fun setContent(list: ArrayList<TaskGroups>) {
        list.forEach {
            val context = activity!!
            val linerLayoutWidget = LinerLayoutWidget(context, it.type)
            linerLayoutWidget.setTheTitle(it.title)
            linerLayoutWidget.setAddVisible(false)
            linerLayoutWidget.mRecyclerView.addItemDecoration(CommItemDecoration.createVertical(linerLayoutWidget.context,
                    0xFFCCCCCC.toInt(), ViewHelper.dip2px(linerLayoutWidget.context, 1f)))
            // For example, a group whose type is "orgs" uses the behavior constraint-layout item,
            // while "points" or any unlisted type uses the simple recyclerview item.
            val layoutId = when (it.type) {
                "devices", "facilities", "orgs" -> R.layout.base_item_behavior_constrainlayout
                else -> R.layout.base_item_simple_recyclerview
            }
            linerLayoutWidget.setAdapter(TaskGroupAdapter(layoutId, it.list, it.type))
            val linearLayout = requireView().findViewById<LinearLayout>(R.id.mScrollLinearLayout)
            linearLayout.addView(linerLayoutWidget)
            // addView gives a child without layout params LinearLayout.LayoutParams, so this cast
            // holds, and the margins are edited after the widget has been added.
            val layoutParams = linerLayoutWidget.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = ViewHelper.dip2px(getContext(), 8f)
            layoutParams.bottomMargin = ViewHelper.dip2px(getContext(), 8f)
        }
    }

    /**
     * A null or empty list adds nothing, so a category with no results gets no header either.
     */
    private fun addCheckResultLayout(type: String, list: ArrayList<CheckResult>?, title: String) {
        if (!list.isNullOrEmpty()) {
            val context = requireContext()
            val linerLayoutWidget = LinerLayoutWidget(context, "checkResult")
            linerLayoutWidget.setTheTitle(title)
            val layoutId = if (type in listOf("monitors", "orgs", "planOrgs")) {
                R.layout.fire_item_check_result_four
            } else {
                R.layout.fire_item_check_result_five
            }
            mTaskAdapter = TaskReportAdapter(layoutId, list, type, mBeanId?.status)
            // Opens the danger / warning detail for a reported item outside gray mode
            mTaskAdapter?.setOnItemClickListener { adapter, _, position ->
                if (AppConfig.grayServiceId == DictCodes.grayModeCode.publishKey) return@setOnItemClickListener
                when (adapter) {
                    is TaskReportAdapter -> {
                        // A null logid is sent as id 0.
                        val item = adapter.data[position] as CheckResult
                        // Statuses other than "danger" and "warning" produce no navigation.
                        when (item.status) {
                            "danger" -> {
                                ARouter.getInstance().build("/fire/other/detail")
                                        .withInt("id", item.logid?.toInt() ?: 0)
                                        .withString("type", "reportDanger")
                                        .navigation()
                            }
                            "warning" -> {
                                ARouter.getInstance().build("/fire/check/detail")
                                        .withInt("id", item.logid?.toInt() ?: 0)
                                        .withString("type", "hideDangeManage").navigation()
                            }
                        }
                    }
                }
            }
            mTaskAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // Child clicks do something only in the gray mode that the item-click listener
                    // returns early on.
                    if (AppConfig.grayServiceId == DictCodes.grayModeCode.publishKey) {
                        val item = (adapter as TaskReportAdapter).data[position] as CheckResult
                        // For example, a "warning" row opens CheckResultActivity with its rid (0
                        // when null). Any other status, including null, opens the check-type
                        // selection list instead.
                        val isAble = item.status in listOf("success", "danger", "warning")
                        if (isAble) {
                            ARouter.getInstance().build("/yiwu/CheckResultActivity")
                                    .withInt("rid", item.rid ?: 0)
                                    .navigation()
                        } else {
                            val loginBean = RouteUtils.getLoginBean(AppConfig.fireLoginKey)
                            // The lookup walks system, then other-data, then check-type. If any
                            // level is missing the result is null, and that null is passed on
                            // unchanged.
                            val checkTypeAuth = loginBean?.auth?.find { it.value == "system" }?.children?.find { it.value == "other-data" }?.children?.find { it.value == "check-type" }//巡检方式
                            ARouter.getInstance().build("/yiwu/DispatchListActivity")
                                    .withSerializable("auth", checkTypeAuth)
                                    .withString("type", "checkTypeSelect")
                                    .withInt("pointId", item.pointId ?: 0)
                                    .withInt("orgId", item.orgId ?: 0)
                                    .withString("title", getString(R.string.fire_select_check_type))
                                    .withString("pointName", item.name)
                                    .withInt("planId", mBeanId?.id ?: 0)
                                    .navigation()
                        }
                    }
                }
            })
            // The non-null assertion holds because mTaskAdapter was assigned just above on the
            // same thread.
            linerLayoutWidget.setAdapter(mTaskAdapter!!)
            val linearLayout = requireView().findViewById<LinearLayout>(R.id.mScrollLinearLayout)
            linearLayout.addView(linerLayoutWidget)
            val layoutParams = linerLayoutWidget.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = ViewHelper.dip2px(getContext(), 8f)
            layoutParams.bottomMargin = ViewHelper.dip2px(getContext(), 8f)
        }
    }
}
