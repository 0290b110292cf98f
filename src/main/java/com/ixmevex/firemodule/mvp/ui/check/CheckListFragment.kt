/*
 * Adapts a shared list screen to several list kinds picked by the string from getListType().
 * initRightRecyclerView registers filter keys for the current kind, and filterHandle matches those
 * same key strings to open an organisation or sewer-cover selector, a dictionary picker or a time
 * picker. initRecyclerSet chooses the item layout, search key, filter button or search bar
 * visibility, and the two values passed to param. recyclerViewItemClick sends a tapped row to
 * TaskDetailActivity or to an ARouter detail route built from a permission node.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.TaskBean
import com.ixmevex.firemodule.mvp.ui.base.BaseListFragment
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.mvp.ui.inspection.TaskDetailActivity
import com.tencent.bugly.Bugly

/**
 * Each override branches on the list type with a when that has no else, so an unlisted type adds
 * no filters, sets no adapter and gets only the else route on click.
 */
class CheckListFragment : BaseListFragment() {
    override fun initRightRecyclerView() {
        // The repairLogChild and SewerCoverLog kinds add no filters here; initRecyclerSet hides
        // their search bar instead.
        when (getListType()) {
            "checkPlan" -> {
                // These keys are the strings filterHandle switches on, so a new key here needs a
                // matching branch there or tapping it does nothing.
                addFilterItem("status", getString(R.string.fire_task_status))
                addFilterItem("checktype", getString(R.string.fire_task_type))
                addFilterItem("org_id", getString(R.string.base_org))
            }
            "hideDangeManage" -> {
                addFilterItem("org_id", getString(R.string.base_belong_org))
                addFilterItem("level", getString(R.string.fire_danger_level))
                addFilterItem("cat", getString(R.string.fire_danger_type))
                addFilterItem("status", getString(R.string.fire_danger_status))
                addFilterItem("starttime", getString(R.string.fire_begin_time))
                addFilterItem("endtime", getString(R.string.base_end_time))
            }
            "cycleTask" -> {
                addFilterItem("org_id", getString(R.string.base_belong_org))
                addFilterItem("datetype", getString(R.string.fire_task_date_type))
            }
            "repairLog" -> {
                addFilterItem("sewercover_id", getString(R.string.fire_select_sewer_cover))
                addFilterItem("t", getString(R.string.fire_handle_type))
            }
            "sewerCoverCheckLog" -> {
                addFilterItem("sewercover_id", getString(R.string.fire_select_sewer_cover))

            }
            "workList" -> {
                addFilterItem("workstatus", getString(R.string.fire_work_status))
                addFilterItem("worktype", getString(R.string.fire_work_type))
                addFilterItem("worklevel", getString(R.string.fire_work_level))
            }
        }
    }

    /**
     * parameters is the filter key registered in initRightRecyclerView, and view is that item's
     * TextView, passed on so the dictionary and time pickers can work with it.
     */
    override fun filterHandle(parameters: String, view: TextView) {
        when (parameters) {
            "org_id" -> {
                // The children list is read from the login bean's permission tree. If the login
                // bean, the org node or the unitManage node is missing, the chain yields null
                // children rather than failing.
                startActivityForResult<DispatchListActivity>(
                    "auth" to
                            Auth(
                                title = getString(R.string.base_select_belong_org),
                                url_value = "user/org/index",
                                value = "unitManageSelect",
                                module = "org",
                                // entries of the org -> unitManage permission node
                                children = getLoginBean()?.auth?.find { it.value == "org" }
                                    ?.children?.find { it.value == "unitManage" }?.children
                            )
                ) {
                    // The selector's result is handed back under the same key that opened it, so
                    // it lands on the org_id filter.
                    handleSelectResult(it, "org_id")
                }
            }
            "datetype" -> selectDict("28", parameters, view)
            "checktype" -> selectDict("12", parameters, view)
            "level" -> selectDict("4", parameters, view)
            "worktype" -> selectDict("29", parameters, view)
            "worklevel" -> selectDict("30", parameters, view)
            "workstatus" -> selectDict("31", parameters, view)
            "status" -> {
                // The status key is registered by both checkPlan and hideDangeManage, so the list
                // type decides which dictionary id is requested.
                if (getListType() != "checkPlan") {
                    selectDict("5", parameters, view)
                } else {
                    selectDict("13", parameters, view)
                }

            }
            "t" -> selectDict("38", parameters, view)
            "cat" -> selectDict("11", parameters, view)
            "starttime" -> {
                // Both time keys open the same picker, and the key passed along tells it which
                // bound is being set.
                showTimePicker(view, parameters)
            }
            "endtime" -> {
                showTimePicker(view, parameters)
            }
            "sewercover_id" -> {
                // This selector follows the org_id pattern but uses a different endpoint and reads
                // children from the org to sewerCover node.
                startActivityForResult<DispatchListActivity>(
                    "auth" to
                            Auth(
                                title = getString(R.string.fire_select_sewer_cover),
                                url_value = "pipeline/pipeline/getSewerCoverList",
                                value = "sewerCoverListSelect",
                                module = "org",
                                // entries of the org -> sewerCover permission node
                                children = getLoginBean()?.auth?.find { it.value == "org" }
                                    ?.children?.find { it.value == "sewerCover" }?.children
                            )
                ) {
                    handleSelectResult(it, "sewercover_id")
                }
            }
        }
    }

    /**
     * The branches that call param pass two ints, and repairLog and sewerCoverCheckLog are the
     * only ones that change the filter button or search bar without calling param the same way,
     * since repairLog never calls it at all.
     */
    override fun initRecyclerSet(param: (swdp: Int, swco: Int) -> Unit) {
        when (getListType()) {
            "repairLog" -> {
                // Only repairLog, workList and repairLogChild set a search key.
                setSearchKey("code")
                // requireView throws IllegalStateException if the fragment's view does not exist
                // yet, so this setup must run after the view is created.
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_behavior_constrainlayout,
                        ArrayList(),
                        getListType()
                    )
                )
            }
            "sewerCoverCheckLog" -> {
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_item_check_result_four,
                        ArrayList(),
                        getListType()
                    )
                )
                // The first value is 1 dp converted to pixels through the Bugly application
                // context, and the second is a colour parsed from a hex string.
                param(ViewHelper.dip2px(Bugly.applicationContext, 1f), Color.parseColor("#ededed"))
            }
            "checkPlan" -> {
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_item_task_list_recyclerview_new,
                        ArrayList(),
                        getListType()
                    )
                )
                // checkPlan passes -1 and 0, unlike every other branch that calls param.
                param(-1, 0)
            }
            "cycleTask" -> {
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_item_member_constrainlayout,
                        ArrayList(),
                        getListType()
                    )
                )
                // The second value is a raw int literal, and the same literal is used by workList,
                // repairLogChild and SewerCoverLog.
                param(ViewHelper.dip2px(Bugly.applicationContext, 1f), -(0x333334))
            }
            "workList" -> {
                setSearchKey("workno")
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_item_check_result_four,
                        ArrayList(),
                        getListType()
                    )
                )
                // Here the first value is a raw 1 with no dip2px conversion, so it does not scale
                // with screen density as the cycleTask value does.
                param(1, -(0x333334))
            }
            "hideDangeManage" -> {
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_item_member_constrainlayout,
                        ArrayList(),
                        getListType()
                    )
                )
                param(ViewHelper.dip2px(Bugly.applicationContext, 1f), Color.parseColor("#ededed"))
            }
            "repairLogChild" -> {
                setSearchKey("code")
                // The child lists hide the whole search app bar and never show the filter button.
                requireView().findViewById<AppBarLayout>(R.id.llSearch).visibility = View.GONE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_behavior_constrainlayout,
                        ArrayList(),
                        getListType()
                    )
                )
                param(1, -(0x333334))
            }
            "SewerCoverLog" -> {
                requireView().findViewById<AppBarLayout>(R.id.llSearch).visibility = View.GONE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_behavior_constrainlayout,
                        ArrayList(),
                        getListType()
                    )
                )
                param(1, -(0x333334))
            }
        }
    }

    /**
     * The cycleTask and checkPlan kinds open an explicit activity, the two log kinds route through
     * a fixed permission node, and every other kind routes through the current auth.
     */
    override fun recyclerViewItemClick(bean: FireBean, position: Int) {
        when (getListType()) {
            "cycleTask", "checkPlan" -> {
                val intent = Intent(activity, TaskDetailActivity::class.java)
                intent.putExtra("id", bean.id)
                // The id is sent twice, once as an extra and once inside TaskBean. A null id
                // becomes 0 and a null name becomes an empty string.
                intent.putExtra("bean", TaskBean(bean.id ?: 0, bean.name ?: ""))
                intent.putExtra("type", getListType())
                startActivity(intent)
            }
            "SewerCoverLog" -> {
                // If the check to sewerCoverCheckLog node is missing, let is skipped and the tap
                // does nothing. The bean is read from mAdapter.data at position rather than taken
                // from the bean parameter.
                getLoginBean()?.auth?.find { it.value == "check" }?.children?.find { it.value == "sewerCoverCheckLog" }
                    ?.let {
                        ARouter.getInstance().build("/fire/${it.module}/detail")
                            .withSerializable("auth", it)
                            .withSerializable("bean", mAdapter.data[position])
                            .withInt("id", mAdapter.data[position].id ?: 0)
                            .withString("type", "sewerCoverCheckLog")
                            .navigation()
                    }
            }
            "repairLogChild" -> {
                // Because find matched on value, the type sent below is always the string
                // repairLog.
                getLoginBean()?.auth?.find { it.value == "check" }?.children?.find { it.value == "repairLog" }
                    ?.let {
                        ARouter.getInstance().build("/fire/${it.module}/detail")
                            .withSerializable("auth", it)
                            .withSerializable("bean", mAdapter.data[position])
                            .withInt("id", mAdapter.data[position].id ?: 0)
                            .withString("type", it.value)
                            .navigation()
                    }
            }
            else -> {
                // Here the route module comes from getModuleName() instead of the auth node, and
                // the type is the list type itself.
                ARouter.getInstance().build("/fire/${getModuleName()}/detail")
                    .withSerializable("auth", getCurrentAuth())
                    .withSerializable("bean", bean)
                    .withInt("id", bean.id ?: 0)
                    .withString("type", getListType())
                    .navigation()
            }
        }
    }
}
