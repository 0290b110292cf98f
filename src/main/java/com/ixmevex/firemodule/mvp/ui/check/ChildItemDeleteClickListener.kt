/*
 * Deletes a row from the widget's list when that row's delete icon is tapped, then redraws the
 * list.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View

import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter

class ChildItemDeleteClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: CheckAddActivity
) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        // Only a click on iv_del does anything; any other child view, or a null view, is ignored.
        when (view?.id) {
            R.id.iv_del -> {
                // Works on the widget's adapter rather than the adapter argument, and does nothing
                // if that adapter or its data is null.
                widget.mAdapter?.data?.removeAt(
                    position
                )
                // A full refresh is needed because every row after the removed one moves up an
                // index: removing position 1 of three rows puts the old row 2 at position 1.
                widget.mAdapter?.notifyDataSetChanged()
            }
        }

    }
}
