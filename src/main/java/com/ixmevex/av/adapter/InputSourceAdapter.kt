/*
 * Each row shows the source's name and a current label, and taps on the name go to the adapter's
 * child-click listener.
 */
package com.ixmevex.av.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.av.R
import entity.MeetingDevice

/**
 * The video or audio input sources of a meeting; the current one is marked, a tap on a row picks it.
 */
class InputSourceAdapter(layoutResId: Int, data: MutableList<MeetingDevice>) :
    BaseQuickAdapter<MeetingDevice, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MeetingDevice) {
        helper.setText(R.id.tv_name, item.deviceName)
        // Written as an empty string for non-current rows so a recycled row drops the label of the
        // row it showed before.
        helper.setText(R.id.tv_current, if (item.current) mContext.getString(R.string.av_current_input) else "")
        helper.addOnClickListener(R.id.tv_name)
    }
}
