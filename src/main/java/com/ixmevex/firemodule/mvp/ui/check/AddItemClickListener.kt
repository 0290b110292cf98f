/*
 * Opens picture selection on the activity when the tapped grid cell holds the string "add"; taps
 * on any other cell do nothing.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View

import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class AddItemClickListener(val widget: GridLayoutWidget, val activity: CheckAddActivity) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        // The !! on the data list throws if the widget's adapter is null.
        if (widget.mAdapter?.data!![position] == "add") {
            activity.selectPicture(false, 77)
        }
    }

}
