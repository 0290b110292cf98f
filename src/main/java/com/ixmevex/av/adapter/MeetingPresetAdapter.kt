/*
 * Each row shows name, the type label t_name and a checkbox. The checkbox is set from check on
 * every bind, so the pick lives in the data, not in the view.
 */
package com.ixmevex.av.adapter

import android.widget.CheckBox
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.av.R
import com.ixmevex.av.bean.MeetingMode

/** The saved meeting templates to start a meeting from: name, type and the pick. */
class MeetingPresetAdapter : BaseQuickAdapter<MeetingMode, BaseViewHolder>(R.layout.av_item_meeting_preset, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: MeetingMode) {
        helper.setText(R.id.tvName, item.name)
        helper.setText(R.id.tvType, item.t_name)
        helper.getView<CheckBox>(R.id.checkbox).isChecked = item.check
    }
}
