/*
 * Removes the picture at the clicked position from the grid's adapter on any child click of an
 * item, without checking which view was tapped. Nothing happens when the grid has no adapter.
 */
package com.ixmevex.firemodule.mvp.ui.person

import android.view.View
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.basemodule.widget.GridLayoutWidget

/** The remove icon of a picture in a form's picture grid takes it out. */
class GridItemChildClickListener(private val widget: GridLayoutWidget) : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        widget.mAdapter?.remove(position)
    }
}
