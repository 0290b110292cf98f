/*
 * Each row is bound from one ChoiceItem, and no state is kept between rows.
 */
package com.ixmevex.basemodule.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.R

/**
 * A list of choices (e.g. the picture qualities of a video cell): each row shows the label of its
 * item in tv_name, and its icon on the left when it has one.
 */
class FunctionAdapter(layoutResId: Int, data: ArrayList<ChoiceItem>, private val type: Int) :
        BaseQuickAdapter<ChoiceItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ChoiceItem) {
        helper.setText(R.id.tv_name, item.name)
        // Set on every bind, both ways, because a recycled row keeps the enabled state of the item
        // it showed before.
        helper.itemView.isEnabled = item.enabled
        // A null icon passes 0, which clears the left drawable, so a recycled row drops an earlier
        // item's icon.
        helper.getView<android.widget.TextView>(R.id.tv_name)
                .setCompoundDrawablesWithIntrinsicBounds(item.icon ?: 0, 0, 0, 0)
    }
}
