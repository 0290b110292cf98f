/*
 * Items are path or URL strings. The literal "add" entry gets the fixed add drawable instead of a
 * Glide load, and it never shows the remove or play marker.
 */
package com.ixmevex.basemodule.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.R

/**
 * The pictures of a GridLayoutWidget (paths or URLs). The entry "add" is the add button. Type 0
 * is an editable grid: each picture has a remove button (main_ivClose); showPlay marks videos.
 */
class GridLayoutAdapter(layoutResId: Int, data: MutableList<String>, val type: Int, val showPlay: Boolean = false) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        val image = helper.getView<ImageView>(R.id.main_image)
        // Compared by value, so any string equal to "add" is drawn as the add button.
        if (item == "add") {
            image.setImageResource(R.drawable.base_add_image)
        } else {
            // Glide replaces whatever image a recycled cell held with the one at item.
            Glide.with(mContext).load(item).into(image)
        }
        // For example, a type 1 grid never shows remove icons. The click on main_ivClose is
        // registered for every row, but it is visible only on pictures of a type 0 grid.
        helper.setVisible(R.id.main_ivClose, type == 0 && item != "add")
                .setVisible(R.id.main_ivPlay, showPlay && item != "add")
                .addOnClickListener(R.id.main_ivClose)
    }
}
