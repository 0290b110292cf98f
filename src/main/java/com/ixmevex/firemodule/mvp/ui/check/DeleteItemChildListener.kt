/*
 * Removes a row from the widget's adapter list when that row's delete icon is tapped, then redraws
 * the list.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter

class DeleteItemChildListener(
    private val widget: LinerLayoutWidget,
    private val activity: CheckAddActivity
) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int) {
        // A null view or any other child id does nothing.
        if (view?.id == R.id.iv_del) {
            widget.mAdapter?.data?.removeAt(position)
            // A full refresh makes every later row move up one position.
            widget.mAdapter?.notifyDataSetChanged()
        }
    }
}
