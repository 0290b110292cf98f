/*
 * Removes the row at the clicked position on any child click of that row, whatever view was
 * tapped. Nothing happens when the widget has no adapter.
 */
package com.ixmevex.firemodule.mvp.ui.person

import android.view.View
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.basemodule.widget.LinerLayoutWidget

/** The remove icon of a row in a form's list widget takes the row out. */
class LinerItemDeleteListener(private val widget: LinerLayoutWidget) : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        widget.mAdapter?.remove(position)
    }
}
