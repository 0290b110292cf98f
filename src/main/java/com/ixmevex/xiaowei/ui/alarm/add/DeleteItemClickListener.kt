/*
 * Removes a row from the widget's adapter list when its iv_del child is tapped, then redraws the
 * list; taps on any other child view do nothing.
 */
package com.ixmevex.xiaowei.ui.alarm.add

import android.view.View
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.xiaowei.R
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class DeleteItemClickListener(private val widget: LinerLayoutWidget): BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        when (view?.id){
            R.id.iv_del->{
                // position is used directly as the data index, so it must match the adapter's
                // current order; with a null adapter or data nothing is removed.
                widget.mAdapter?.data?.removeAt(position)
                widget.mAdapter?.notifyDataSetChanged()
            }
        }
    }
}
