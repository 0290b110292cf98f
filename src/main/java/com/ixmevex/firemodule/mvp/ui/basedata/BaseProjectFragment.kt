/*
 * Detail fragment that picks its adapter from mType, fills the unit_show list through setData, and
 * forwards taps on AddBeanAdapter rows to the host activity as the row's tag.
 */
package com.ixmevex.firemodule.mvp.ui.basedata

import com.ixmevex.basemodule.adapter.AddBeanAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.mvp.ui.base.BaseDetailFragment
import com.ixmevex.basemodule.mvp.ui.common.BaseDetailFragmentView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.AdminAreaAdapter
import com.ixmevex.firemodule.mvp.presenter.BaseDetailFragmentPresenter

class BaseProjectFragment : BaseDetailFragment<BaseDetailFragmentView, BaseDetailFragmentPresenter>(), BaseDetailFragmentView {
    override fun createPresenter(): BaseDetailFragmentPresenter {
        return BaseDetailFragmentPresenter(this)
    }

    /**
     * Appends to the existing rows without clearing them, and does nothing unless mAdapter is an
     * AddBeanAdapter.
     */
    override fun setData(mDataList: ArrayList<AddBean>) {
        if (mAdapter is AddBeanAdapter) {
            (mAdapter as AddBeanAdapter).data.addAll(mDataList)
            (mAdapter as AddBeanAdapter).notifyDataSetChanged()
        }
    }

    override fun initAdapter() {
        when (mType) {
            "adminArea"-> {
                val list = ArrayList<AddBean>()
                // For adminArea, mDataList must be non-null here, and the adapter gets a copy of
                // it.
                list.addAll(mDataList!!)
                mAdapter = AdminAreaAdapter(R.layout.base_item_buid_flow_recyclerview, list)
                // Because of activity!!, the fragment must be attached when initAdapter runs.
                AppUtils.setLayoutManager(activity!!, mRecyclerView)
            }
            "unit_show"->{
                // unit_show starts empty and gets its rows later from setData.
                mAdapter = AddBeanAdapter(R.layout.base_item_user_info_recyclerview_show, ArrayList())
                AppUtils.setLayoutManager(activity!!, mRecyclerView)
            }
        }
    }

    override fun initEvent() {
        // The host must be a BaseDataDetailActivity, or the cast in the click listener fails.
        if (mAdapter is AddBeanAdapter) {
            (mAdapter as AddBeanAdapter).setOnItemClickListener { _, view, position ->
                val value = (mAdapter as AddBeanAdapter).data[position].tag
                (activity as BaseDataDetailActivity).itemClick(value)
            }
        }

    }
}
