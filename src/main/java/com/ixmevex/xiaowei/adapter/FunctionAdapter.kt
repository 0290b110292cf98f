/*
 * Binds AddBean entries to the function page's grid, using the layout the caller passes in.
 */
package com.ixmevex.xiaowei.adapter

import androidx.annotation.LayoutRes
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.xiaowei.R

/**
 * 功能页的功能入口: 每项显示图标和名称
 */
class FunctionAdapter(@LayoutRes layoutId: Int, list: List<AddBean>) :
    BaseQuickAdapter<AddBean, BaseViewHolder>(layoutId, list) {
    override fun convert(helper: BaseViewHolder, item: AddBean) {
        helper.setText(R.id.tvName, item.name)
        // A null icon leaves the image view untouched, so that cell shows only its name.
        item.icon?.let { helper.setImageResource(R.id.ivIcon, it) }
    }
}
