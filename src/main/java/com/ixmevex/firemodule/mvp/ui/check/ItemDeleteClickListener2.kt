/*
 * Deletes a row from the widget's adapter when that row's delete icon is tapped, then redraws the
 * whole list.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter

class ItemDeleteClickListener2(val widget: LinerLayoutWidget ,private val activity: CheckAddActivity) :
        BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Taps on any other child view match no branch and are ignored.
        when (view?.id) {
            R.id.iv_del -> {
                // position indexes widget.mAdapter's data; the adapter argument is not used.
                widget.mAdapter?.data?.removeAt(position)
                widget.mAdapter?.notifyDataSetChanged()
            }
        }
    }
}
