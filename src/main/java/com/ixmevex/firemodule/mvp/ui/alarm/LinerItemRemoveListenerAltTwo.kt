/*
 * Handles a click on a row's delete icon in a linear widget by removing the entry at that position
 * from the adapter data list.
 */
package com.ixmevex.firemodule.mvp.ui.alarm

import android.view.View
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter

internal class LinerItemRemoveListenerAltTwo(
    private val widget: LinerLayoutWidget
): BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        when(view?.getId()){
            R.id.iv_del -> {
                widget.mAdapter?.getData()?.removeAt(position)
                // This call is needed after the removal, because changing the data list alone does
                // not update the views.
                widget.mAdapter?.notifyDataSetChanged();
            }
        }
    }

}
