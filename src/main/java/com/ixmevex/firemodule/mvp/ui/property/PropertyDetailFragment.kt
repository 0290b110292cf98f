/*
 * Shows a detail page as a list of AddBean rows, filled by PropertyDetailFragmentPresenter through
 * setData. The adapter is only created when mType is "list". In that case tapping a row with a
 * non-blank tag hands the tag to the host BaseDetailActivity.
 */
package com.ixmevex.firemodule.mvp.ui.property

import com.ixmevex.basemodule.adapter.AddBeanAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.mvp.ui.base.BaseDetailActivity
import com.ixmevex.basemodule.mvp.ui.base.BaseDetailFragment
import com.ixmevex.basemodule.mvp.ui.common.BaseDetailFragmentView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.presenter.PropertyDetailFragmentPresenter

class PropertyDetailFragment : BaseDetailFragment<BaseDetailFragmentView, PropertyDetailFragmentPresenter>(), BaseDetailFragmentView {

    override fun setData(mDataList: ArrayList<AddBean>) {
        // Rows are appended, not replaced, so calling this twice shows both batches.
        if (mAdapter is AddBeanAdapter) {
            (mAdapter as AddBeanAdapter).data.addAll(mDataList)
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun initAdapter() {
        // For any other mType no adapter is assigned here.
        if (mType == "list") {
            mAdapter = AddBeanAdapter(R.layout.base_item_user_info_recyclerview_show, ArrayList())

            AppUtils.setLayoutManager(
                activity!!,mRecyclerView)
        }
    }

    override fun initEvent() {
        if(mAdapter is AddBeanAdapter){
            val addBeanAdapter = mAdapter as AddBeanAdapter
            addBeanAdapter.setOnItemClickListener { adapter, view, position ->
                val url = addBeanAdapter.data[position].tag
                // A null or blank tag is ignored. Otherwise the host activity must be a
                // BaseDetailActivity, or the cast throws.
                if (url?.isNotBlank() == true) {
                    (activity as BaseDetailActivity<*, *>).handleTag(addBeanAdapter.data[position].tag)
                }
            }
        }

    }

    override fun createPresenter(): PropertyDetailFragmentPresenter {
        return PropertyDetailFragmentPresenter(
            this
        )
    }
}
