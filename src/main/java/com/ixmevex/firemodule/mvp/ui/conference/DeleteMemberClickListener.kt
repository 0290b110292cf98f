/*
 * Deletes a row from the invite-device list when its delete icon is tapped, then refreshes the
 * whole list.
 */
package com.ixmevex.firemodule.mvp.ui.conference

import android.view.View
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class DeleteMemberClickListener(private val widget: LinerLayoutWidget) :
    BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?, position: Int
    ) {
        // Other child views are ignored, and the row is removed from the widget's own adapter
        // instead of the adapter argument.
        if (view?.id == R.id.iv_del) {
            widget.mAdapter?.data?.removeAt(position)
            widget.mAdapter?.notifyDataSetChanged()
        }
    }
}
