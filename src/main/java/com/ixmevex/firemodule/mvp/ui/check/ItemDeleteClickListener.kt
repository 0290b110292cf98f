/*
 * Removes a row from the widget's list when that row's delete icon is tapped, then refreshes the
 * whole list.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View

import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter

class ItemDeleteClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: CheckAddActivity
) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        // Only the iv_del child reacts; clicks on other children or a null view have no effect.
        when (view?.id) {
            R.id.iv_del -> {
                // Uses the widget's adapter instead of the adapter argument, and skips the removal
                // if that adapter or its data is null.
                widget.mAdapter?.data?.removeAt(
                    position
                )
                // The whole list is redrawn so that rows after the deleted one show at their
                // shifted, one-lower positions.
                widget.mAdapter?.notifyDataSetChanged()
            }
        }

    }
}
