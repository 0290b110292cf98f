/*
 * Shows AlarmBean rows for one of two screens, chosen by the type string fixed at construction.
 * convert passes every row to convertAlarm, which sets the icon, texts and visible controls for
 * that type. The type is "alarmLog" for alarm log rows or "alarmLink" for alarm link rows, and any
 * other string sets nothing on the row.
 */
package com.ixmevex.xiaowei.adapter

import androidx.annotation.LayoutRes
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.bean.AlarmBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class AlarmListAdapter (@LayoutRes private val layoutId: Int, private val list: ArrayList<AlarmBean>, private val mType: String) :
    BaseQuickAdapter<AlarmBean, BaseViewHolder>(layoutId, list){
    override fun convert(helper: BaseViewHolder, item: AlarmBean) {
        convertAlarm(helper, item)
    }

    protected fun convertAlarm(
        helper: BaseViewHolder,
        item: AlarmBean
    ) {
        when(mType) {
            "alarmLog" -> {
                // Log rows show the device name and a time. Link rows show fullname instead and
                // never set the time text.
                helper.setImageResource(R.id.ivIcon,R.drawable.xw_alarm_log)
                    .setText(R.id.tvTitle,item.deviceName)
                    .setText(R.id.tvContent,item.eventName)
                    .setText(R.id.tvTime,item.time)
            }
            "alarmLink" -> {
                // Link rows hide the play icon and show delete and modify, which log rows never
                // show or register.
                helper.setImageResource(R.id.ivIcon,R.drawable.xw_alarm_link)
                    .setText(R.id.tvTitle, item.fullname)
                    .setText(R.id.tvContent, item.eventName)
                    .setVisible(R.id.ivPlay, false)
                    .setVisible(R.id.tvModify, true).setVisible(R.id.tvDelete, true)
                    .addOnClickListener(R.id.tvDelete, R.id.tvModify)
            }
        }
    }
}
