/*
 * Fills each row with a detail item's name and value, and decides on every bind whether the row
 * takes any space.
 */
package com.ixmevex.firemodule.adapter

import android.view.View
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.widget.MapMarkerMsgDialog.MapMarkerDetail.MapDetailItem

/**
 * The rows of a map detail: each item's name and value; an item with a blank value is hidden
 * unless it is to be shown always.
 */
class MemberDetailAdapter(layoutResId: Int, data: ArrayList<MapDetailItem>) :
        BaseQuickAdapter<MapDetailItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MapDetailItem) {
        helper.setText(R.id.tvName, item.name)
                .setText(R.id.tvValue, item.value ?: "")
        // GONE rather than INVISIBLE, so hidden rows take no space; e.g. value " " with alwaysShow
        // false hides the row, while value null with alwaysShow true shows it with an empty value.
        helper.itemView.visibility = if (item.alwaysShow || !item.value.isNullOrBlank()) View.VISIBLE else View.GONE
    }
}
