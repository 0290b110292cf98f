/*
 * Removes a row from the list widget only when the clicked child view is the iv_del icon. Other
 * child clicks in the row are ignored, and nothing happens when the widget has no adapter.
 */
package com.ixmevex.firemodule.mvp.ui.person

import android.view.View
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity

/** A tap on a row's remove icon in the networks list of the clock-in form removes that network. */
class LinerItemChildClickListener(private val widget: LinerLayoutWidget, private val activity: BaseAddActivity) :
        BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (view?.id == R.id.iv_del) widget.mAdapter?.remove(position)
    }
}
