/*
 * Removes the tapped row from the grid widget's adapter data when that row's close icon is
 * clicked, then redraws the list.
 */
package com.ixmevex.firemodule.mvp.ui.alarm

import android.view.View
import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter

internal class GridItemRemoveListener(
    private val widget: GridLayoutWidget
): BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // A null view or any other child id matches no branch, so nothing changes.
        when(view?.getId()){
            R.id.main_ivClose -> {
                widget.mAdapter?.getData()?.removeAt(position)
                widget.mAdapter?.notifyDataSetChanged();
            }
        }
    }
}
