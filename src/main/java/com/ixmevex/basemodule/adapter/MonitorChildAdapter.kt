/*
 * Binds a MonitorDevice's name and online state. MonitorDeviceAdapter also uses this adapter for
 * the nested list inside an open group.
 */
package com.ixmevex.basemodule.adapter

import android.graphics.Color
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.MonitorDevice

/**
 * 视频设备或通道列表：名称与在线状态
 */
class MonitorChildAdapter(layoutResId: Int, data: ArrayList<MonitorDevice>) :
        BaseQuickAdapter<MonitorDevice, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MonitorDevice) {
        helper.setText(R.id.tv_name, item.name)
        // Only isonline 1 counts as online; 0 or any other value shows offline.
        helper.setText(R.id.tv_state, if (item.isonline == 1) R.string.av_video_online else R.string.av_video_offline)
        // Green for online, gray otherwise. The color is set on every bind so a recycled row does
        // not keep the other state's color.
        helper.setTextColor(R.id.tv_state, Color.parseColor(if (item.isonline == 1) "#2E9E4F" else "#999999"))
    }
}
