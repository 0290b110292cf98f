/*
 * Binds each SelectBean's title and isSelect flag onto the single text view of its row.
 */
package com.ixmevex.firemodule.adapter

import android.widget.TextView
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.SelectBean

/**
 * The choices of a map filter (layers, device kinds, states); a chosen one is shown selected.
 */
class MapSelectAdapter(layoutResId: Int, data: ArrayList<SelectBean>) :
        BaseQuickAdapter<SelectBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: SelectBean) {
        helper.getView<TextView>(R.id.tvContent).apply {
            text = item.title
            // Selection is read from the item on each bind, so a changed isSelect shows only after
            // that row is bound again.
            isSelected = item.isSelect
        }
    }
}
