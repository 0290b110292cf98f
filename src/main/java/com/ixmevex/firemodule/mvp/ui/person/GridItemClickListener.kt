/*
 * Handles taps on a form's picture grid, reading the grid adapter's data. Position 0 asks the
 * activity to choose more pictures and passes the current item count. Any other position opens the
 * preview with every entry except the "add" placeholder. Nothing happens when the grid has no
 * adapter.
 */
package com.ixmevex.firemodule.mvp.ui.person

import android.content.Intent
import android.view.View
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.basemodule.mvp.ui.common.ImageViewPreviewActivity
import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity

/**
 * A tap in a form's picture grid: the add tile (position 0) picks more pictures, a picture opens
 * the preview of the grid's pictures.
 */
class GridItemClickListener(private val widget: GridLayoutWidget, private val activity: BaseAddActivity) :
        BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val data = widget.mAdapter?.data ?: return
        if (position == 0) {
            activity.choosePicture(true, data.size)
        } else {
            activity.startActivity(Intent(activity, ImageViewPreviewActivity::class.java)
                    .putExtra("source", ArrayList(data.filter { it != "add" })))
        }
    }
}
