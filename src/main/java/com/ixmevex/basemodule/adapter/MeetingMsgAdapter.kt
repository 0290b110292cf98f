/*
 * Each invite row is text plus a join button. The join tap reaches the adapter's item-child
 * listener with the row position, from which the MeetingMsgBean is found.
 */
package com.ixmevex.basemodule.adapter

import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.MeetingMsgBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * The meetings the user is invited to: who invites, and a join button (an item child click).
 */
class MeetingMsgAdapter(layoutResId: Int, data: ArrayList<MeetingMsgBean>) :
    BaseQuickAdapter<MeetingMsgBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MeetingMsgBean) {
        // A null creator name is formatted as an empty string, so the text never shows "null".
        helper.setText(R.id.tvContent, mContext.getString(R.string.base_meeting_invite_you, item.createrName ?: ""))
        helper.addOnClickListener(R.id.btnJoin)
    }
}
