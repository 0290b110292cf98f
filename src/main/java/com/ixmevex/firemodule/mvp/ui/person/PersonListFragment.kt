/*
 * Shows one of three lists, chosen by getListType(): "netcheckList", "myWork" or "acceptTask". The
 * base class calls these overrides to set up the list. initRightRecyclerView registers filter
 * keys, and filterHandle answers those same keys by loading dictionary options. initRecyclerSet
 * picks the row layout and divider for the list type. recyclerViewItemClick opens a detail screen
 * for work and task rows. The "netcheckList" type hides the search bar, gets no filters and
 * ignores clicks.
 */
package com.ixmevex.firemodule.mvp.ui.person

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.TaskBean
import com.ixmevex.firemodule.mvp.ui.base.BaseListFragment
import com.ixmevex.firemodule.mvp.ui.inspection.TaskDetailActivity
import com.tencent.bugly.Bugly
import java.io.Serializable

class PersonListFragment : BaseListFragment(){

    /**
     * Each key added here needs a matching case in filterHandle, or tapping that filter does
     * nothing; other list types register no filters.
     */
    override fun initRightRecyclerView() {
        when(getListType()){
            "myWork"->{
                addFilterItem(key = "workstatus", name = getString(R.string.fire_work_status))
                addFilterItem(key = "worktype", name = getString(R.string.fire_work_type))
                addFilterItem(key = "worklevel", name = getString(R.string.fire_work_level))
            }
            "acceptTask" -> {
                addFilterItem(key = "status",name = getString(R.string.fire_task_status))
            }
        }

    }

    override fun filterHandle(parameters: String, view: TextView) {
        // the numbers are the dictionary types whose options are loaded for each filter
        when(parameters){
            "workstatus"->{
                selectDict("31", parameters, view)
            }
            "worktype"->{
                selectDict("29", parameters, view)
            }
            "worklevel"->{
                selectDict("30", parameters, view)
            }
            "status"->{
                selectDict("13", parameters, view)
            }
        }
    }

    /**
     * The callback receives the divider thickness and colour: "netcheckList" and "myWork" pass 1dp
     * converted to pixels with light grey, while "acceptTask" passes -1 and 0 instead.
     */
    override fun initRecyclerSet(param: (Int, Int) -> Unit) {
        when(getListType()){
            "netcheckList"->{//监控网络列表
                // The non-null assertion on view means this must run after the fragment's view
                // exists, otherwise it throws.
                view!!.findViewById<AppBarLayout>(R.id.llSearch).visibility = View.GONE
                mAdapter =
                    FireCommonListAdapter(
                        R.layout.fire_item_member_constrainlayout,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                param.invoke(ViewHelper.dip2px(Bugly.applicationContext,1f),Color.LTGRAY)
            }

            "myWork"->{//我的工作
                // Search input for this list is tied to the "workno" key; the task list uses
                // "create_name" instead.
                setSearchKey("workno")
                view!!.findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE

                mAdapter =
                    FireCommonListAdapter(
                        R.layout.fire_item_check_result_four,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                param.invoke(ViewHelper.dip2px(Bugly.applicationContext,1f),Color.LTGRAY)
            }

            "acceptTask"->{//我的任务
                setSearchKey("create_name")
                view!!.findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE

                mAdapter =
                    FireCommonListAdapter(
                        R.layout.fire_item_task_list_recyclerview_new,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                param.invoke(-1,0)
            }


        }
    }

    /**
     * Types without a case here, such as "netcheckList", ignore taps.
     */
    override fun recyclerViewItemClick(bean: FireBean, position: Int) {
        when (getListType()) {
            "myWork"->{
                // The item is read from mAdapter.data at the position rather than from bean, and a
                // null id is sent as 0.
                ARouter.getInstance().build("/fire/person/detail")
                    .withSerializable("auth", getCurrentAuth() as Serializable?)
                    .withSerializable("bean", mAdapter.data[position] as Serializable)
                    .withInt("id",(mAdapter.data[position] as FireBean).id?:0)
                    .withString("type", getListType())
                    .navigation()

            }
            "acceptTask"->{//我的任务

                val intent = Intent(activity, TaskDetailActivity::class.java)
                intent.putExtra("id",bean.id as java.io.Serializable?)

                // A null id becomes 0 and a null name becomes an empty string, so the detail
                // screen never receives nulls for these fields.
                val bb = TaskBean(id = bean.id?:0,
                    name = bean.name?:"",
                    status = bean.status /*任务状态*/)


                intent.putExtra("bean",bb as Serializable)
                intent.putExtra("type",getListType())
                startActivity(intent)
            }

        }

    }
}
