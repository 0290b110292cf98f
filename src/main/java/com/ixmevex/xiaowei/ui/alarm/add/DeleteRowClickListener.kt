/*
 * Handles taps on a row's delete icon in a LinerLayoutWidget list by removing that row from the
 * widget's own adapter data and then redrawing the whole list.
 */
package com.ixmevex.xiaowei.ui.alarm.add

import android.view.View
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.xiaowei.R
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class DeleteRowClickListener(private val widget: LinerLayoutWidget) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_del -> {
                // Nothing is removed if mAdapter or its data is null, and a null view matches no
                // branch.
                widget.mAdapter?.data?.removeAt(position)
                widget.mAdapter?.notifyDataSetChanged()
            }
        }
    }

}
