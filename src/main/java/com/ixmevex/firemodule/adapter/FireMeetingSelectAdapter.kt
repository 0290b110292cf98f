/*
 * Binds each MonitorDevice in a meeting-participant picker to a row that shows its name, an icon,
 * and a checkbox reflecting item.check. The icon is chosen from the meetingType fixed when the
 * adapter is built, so every row in one list gets the same icon.
 */
package com.ixmevex.firemodule.adapter

import android.widget.CheckBox

import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 *参会设备人员 选择列表简单适配器。
 */
class FireMeetingSelectAdapter(layoutInt: Int, data: ArrayList<MonitorDevice>, private val meetingType: String) :
    BaseQuickAdapter<MonitorDevice, BaseViewHolder>(layoutInt, data) {

    override fun convert(helper: BaseViewHolder, item: MonitorDevice) {
        bindDeviceItem(helper, item)
    }

    protected fun bindDeviceItem(helper: BaseViewHolder, item: MonitorDevice) {
        // Any meetingType that matches none of the three named cases gets the matrix icon.
        helper.setText(R.id.tvName, item.name)
            .setImageResource(
                R.id.ivImage, when (meetingType) {
                    "meetingMobile" -> R.drawable.fire_device_mobile//移动终端
                    "meetingCompute" -> R.drawable.fire_device_computer//电脑
                    "meetingGateway" -> R.drawable.fire_device_gateway//网关
                    else -> R.drawable.fire_device_matrix//矩阵
                }
            )

        // No listener is attached here, so the checkbox shows only the bean's check value at bind
        // time.
        helper.getView<CheckBox>(R.id.mCheckBox).isChecked = item.check
    }
}
