/*
 * Comes with its own empty list and fixed row layout; devices are added to it later, and each row
 * shows only MonitorDevice.name.
 */
package com.ixmevex.av.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.av.R
import com.ixmevex.basemodule.bean.MonitorDevice

/** The devices invited to a new meeting, by name. */
class MeetingInviteMemberAdapter : BaseQuickAdapter<MonitorDevice, BaseViewHolder>(R.layout.av_item_meeting_member, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: MonitorDevice) {
        helper.setText(R.id.tvName, item.name)
    }
}
