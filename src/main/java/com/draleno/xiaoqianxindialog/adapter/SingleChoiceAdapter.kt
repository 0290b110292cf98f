/*
 * Draws each row from its SingleChoiceItem alone, so which row looks chosen depends only on the
 * items' checked flags. To move the mark, a caller changes the flags and lets the rows bind again.
 */
package com.draleno.xiaoqianxindialog.adapter

import android.graphics.Color
import android.widget.RadioButton
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.draleno.xiaoqianxindialog.DialogConfig
import com.draleno.xiaoqianxindialog.R
import com.draleno.xiaoqianxindialog.domain.SingleChoiceItem

/**
 * Rows of a SingleChoiceDialog: the name, and a radio mark that is on for the checked row, drawn
 * in the theme colour.
 */
class SingleChoiceAdapter(layoutResId: Int, data: List<SingleChoiceItem>?) :
    BaseQuickAdapter<SingleChoiceItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: SingleChoiceItem) {
        // The checked row's title colour is read from DialogConfig.themeColor at bind time, so a
        // later setThemeColor shows only on rows bound after it; other rows get a fixed colour.
        helper.setText(R.id.md_title, item.name)
            .setTextColor(R.id.md_title, if (item.checked) DialogConfig.themeColor else Color.parseColor("#333333"))
        // Set on every bind, so a recycled row never keeps the previous item's mark.
        helper.getView<RadioButton>(R.id.md_control).isChecked = item.checked
    }
}
