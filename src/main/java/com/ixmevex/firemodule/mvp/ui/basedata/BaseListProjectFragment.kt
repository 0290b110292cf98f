/*
 * Sets up a list screen whose row layout and click behavior depend on getListType(). Select-style
 * types return the tapped row's name and id to the calling activity, the multiple-select type
 * toggles a check in place, and every other type opens a detail page through ARouter with the
 * current auth and the row.
 */
package com.ixmevex.firemodule.mvp.ui.basedata

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseListFragment
import com.tencent.bugly.Bugly

class BaseListProjectFragment : BaseListFragment(){
    override fun initRecyclerSet(param: (weight: Int, color: Int) -> Unit) {
        // A list type that matches no branch gets no adapter from this method.
        when(getListType()){
            "microFirehouse","riverLake","fire","wgSelect","meshingMultipleSelect","meshing","envirList","xfSelect"->{
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_user_recyclerview, ArrayList(),getListType()))
            }
            "person"->{
                // Only the person list shows the filter button and passes a divider style to
                // param.
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_check_result_four, ArrayList(),getListType()))
                // One dp converted to pixels for the screen density, paired with light gray below.
                val weight = ViewHelper.dip2px(Bugly.applicationContext, 1F)
                val color = Color.LTGRAY
                param(weight,color)
            }
            "lkSelect","repair","gov","wbSelect","xzSelect","tenant"->{
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_member_constrainlayout, ArrayList(),getListType()))
            }
        }
    }


    override fun filterHandle(parameters: String, view: TextView) {

    }

    override fun initRightRecyclerView() {

    }

    override fun recyclerViewItemClick(
        bean: FireBean,
        position: Int) {
        when(getListType()){
            "wgSelect","wbSelect","lkSelect","xfSelect","xzSelect"->{
                val activity = activity
                if (activity != null) {
                    val intent = Intent()
                    // Name and id are read from the adapter's data at position, and a null id is
                    // returned as an empty string.
                    intent.putExtra("selectName", mAdapter.data[position].name)
                    intent.putExtra("select", mAdapter.data[position].id?.toString() ?: "")
                    activity.setResult(Activity.RESULT_OK, intent)
                }
                // The activity finishes after the result is set, which returns control to the
                // caller.
                this.activity?.finish()
            }
            "meshingMultipleSelect"->{
                // Flips this row's check in place and redraws the whole list, so several rows can
                // stay checked at once.
                bean.customCheck = !bean.customCheck
                mAdapter.notifyDataSetChanged()
            }
            else->{
                // The detail route is built from getModuleName(), e.g. "/fire/x/detail" when it is
                // "x"; a null id is sent as 0.
                val arouter = ARouter.getInstance().build("/fire/${getModuleName()}/detail")
                    .withSerializable("auth", getCurrentAuth())
                    .withSerializable("bean", bean)
                    .withInt("id", bean.id?:0)
                    .withString("type",getListType())
                arouter.navigation()
            }
        }
    }
}
