/*
 * Deletes a row from a linear list widget when that row's delete icon is tapped, then redraws the
 * whole list.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View

import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class ChildItemDeleteListener(val widget: LinerLayoutWidget, val activity: CheckAddActivity) :
    BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View?,
        position: Int
    ) {
        // Clicks on any other child view of the row are ignored.
        if (view?.id == R.id.iv_del) {
            // The row is picked by the adapter position, and a null adapter or data list skips
            // both steps.
            widget.mAdapter?.data?.removeAt(position)
            widget.mAdapter?.notifyDataSetChanged()
        }
    }

}
