/*
 * Layout and list come from the caller. The checkbox is reset from MonitorDevice.check on each
 * bind, so a recycled row never carries another device's tick, and a pick must be written to check
 * before the rows rebind.
 */
package com.ixmevex.av.adapter

import android.widget.CheckBox
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.av.R
import com.ixmevex.basemodule.bean.MonitorDevice

/**
 * The inputs or outputs of a device to pick from (name and check), in the source dialogs of
 * meetings and broadcasts.
 */
class SourceSelectAdapter(layoutResId: Int, data: ArrayList<MonitorDevice>) :
    BaseQuickAdapter<MonitorDevice, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MonitorDevice) {
        helper.setText(R.id.tv_name, item.name)
        helper.getView<CheckBox>(R.id.checkbox).isChecked = item.check
    }
}
