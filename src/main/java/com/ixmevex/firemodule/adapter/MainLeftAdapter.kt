/*
 * Binds each Auth entry into a one-label row and draws its selection from the entry's check flag
 * every time the row is bound.
 */
package com.ixmevex.firemodule.adapter

import android.widget.TextView
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * The first-level menus of the main screen: each row shows the entry's title, and the checked
 * entry is drawn selected.
 */
class MainLeftAdapter(layoutResId: Int, data: ArrayList<Auth>) : BaseQuickAdapter<Auth, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Auth) {
        // Falls back from title to name, then to an empty string when both are null.
        helper.setText(R.id.tvName, item.title ?: item.name ?: "")
        helper.getView<TextView>(R.id.tvName).isSelected = item.check
        // Both the label and the row get the selected state, so either one can carry the selected
        // look.
        helper.itemView.isSelected = item.check
    }
}
