/*
 * Defines the item type and adapter for the device detail's action grid. Each cell shows the
 * item's name and icon, and value tells click handlers which action was picked.
 */
package com.ixmevex.xiaowei.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.xiaowei.R

/** One action of the device detail grid: value is its key, name and icon what the cell shows. */
class DeviceFunctionItem(val value: String, val name: String, val icon: Int)

/** The action grid of the device detail. */
class DeviceFunctionAdapter : BaseQuickAdapter<DeviceFunctionItem, BaseViewHolder>(R.layout.xw_item_device_function) {
    /**
     * Both views are set on every bind, so a recycled cell never keeps the old item's text or
     * icon.
     */
    override fun convert(helper: BaseViewHolder, item: DeviceFunctionItem) {
        helper.setText(R.id.tvName, item.name).setImageResource(R.id.ivIcon, item.icon)
    }
}
