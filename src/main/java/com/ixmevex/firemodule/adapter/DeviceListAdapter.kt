/*
 * Binds each MainDict into tvContent with its title, or its name when it has none, and marks the
 * tab selected while it is checked.
 */
package com.ixmevex.firemodule.adapter

import android.widget.TextView
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.firemodule.R

/** The device kind tabs of a device list: each tab's title, highlighted while it is checked. */
class DeviceListAdapter(layoutResId: Int, data: ArrayList<MainDict>) : BaseQuickAdapter<MainDict, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MainDict) {
        helper.getView<TextView>(R.id.tvContent).apply {
            text = item.title ?: item.name
            // isSelected drives the selector state of tvContent's drawables and colours, so the
            // tab's look follows isCheck after each notify.
            isSelected = item.isCheck
        }
    }
}
