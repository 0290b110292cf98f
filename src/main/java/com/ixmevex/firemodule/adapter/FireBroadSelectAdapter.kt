/*
 * Lists monitor devices with a name and a checkbox mirroring each device's check flag. The
 * checkbox is hidden for certain adapter types.
 */
package com.ixmevex.firemodule.adapter

import android.view.View
import android.widget.CheckBox
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class FireBroadSelectAdapter
(layoutInt: Int,data: ArrayList<MonitorDevice>,private val mType:Int) :
    BaseQuickAdapter<MonitorDevice, BaseViewHolder>(layoutInt, data) {

    override fun convert(helper: BaseViewHolder, item: MonitorDevice) {
        helper.setText(R.id.tv_name,item.name)
        var checkbox = helper.getView<CheckBox>(R.id.checkbox)
        // The checkbox is set from the model on each bind, so the item's check field is the source
        // of truth for recycled rows.
        checkbox.isChecked = item.check
        // Types 6 and 7 hide the checkbox entirely. Every other type shows it.
        checkbox.visibility = if (intArrayOf(6,7).contains(mType)) View.GONE else View.VISIBLE
    }
}
