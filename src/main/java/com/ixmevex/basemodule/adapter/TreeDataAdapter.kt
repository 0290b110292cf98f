/*
 * Shows a tree of BaseData nodes as a flat, expandable list through BaseMultiItemQuickAdapter.
 * setCount must register item types before rows of those types are shown, and it maps all of them
 * to the one layout. convert then indents each row by its level, shows the arrow only for nodes
 * with children, and toggles expansion when the arrow is clicked.
 */
package com.ixmevex.basemodule.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.BaseData
import com.ixmevex.basemodule.utils.ViewHelper
import com.draleno.library.adapter.base.BaseMultiItemQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.draleno.library.adapter.base.entity.MultiItemEntity

class TreeDataAdapter(val layoutId: Int,data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Registers types 1 through levelCount; a value of zero or less registers none.
     */
    fun setCount(levelCount: Int) {
        for (i in 1..levelCount) {
            addItemType(i, layoutId)
        }
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Items that are not BaseData throw ClassCastException here.
        val baseData = item as BaseData
        helper.setText(R.id.fire_textview, baseData.title ?: "")
        if (baseData.children != null && baseData.children!!.size > 0) {
            helper.setVisible(R.id.ivArrow, true)
        } else {
            helper.setVisible(R.id.ivArrow, false)
        }
        val level = baseData.level
        val holder = helper.itemView
        var margin = 0
        val params = holder.layoutParams as RecyclerView.LayoutParams
        if (level == 0) {

            margin = ViewHelper.dip2px(mContext, 3F)
            params.leftMargin = margin
        } else {
            // Level 1 gets 8dp, and each deeper level adds 6dp: level 3 is 8 + 6*2 = 20dp. Each
            // term is converted to pixels separately, so rounding may differ by a pixel.
            margin = ViewHelper.dip2px(mContext, 8F) + ViewHelper.dip2px(mContext, 6F) * (level - 1)
            params.leftMargin = margin
        }

        helper.setImageResource(R.id.ivArrow, if (baseData.isExpanded) R.drawable.base_arrow_b else R.drawable.base_arrow_r)
        holder.layoutParams = params

        helper.setOnClickListener(R.id.ivArrow, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads the position at click time rather than bind time, so it stays correct
                // after expand or collapse inserts or removes rows above.
                val pos = helper.adapterPosition

                if (baseData.isExpanded) {
                    collapse(pos)
                } else {
                    expand(pos)
                }


            }

        })
    }
}
