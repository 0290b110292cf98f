/*
 * A list adapter that binds title and content pairs into the device detail's info rows.
 */
package com.ixmevex.xiaowei.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.xiaowei.R

/** One info row of the device detail. */
class DeviceMsgItem {
    /**
     * Both fields may stay null, and a null value is handed to setText as it is.
     */
    var title: String? = null
    var content: String? = null
}

/** The info rows of the device detail. */
class DeviceMsgAdapter : BaseQuickAdapter<DeviceMsgItem, BaseViewHolder>(R.layout.xw_item_device_msg) {
    /**
     * Each bind rewrites both texts, so a recycled row keeps nothing from its last item.
     */
    override fun convert(helper: BaseViewHolder, item: DeviceMsgItem) {
        helper.setText(R.id.tvTitle, item.title).setText(R.id.tvContent, item.content)
    }
}
