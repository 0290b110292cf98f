/*
 * Shows each MeetingMembers entry as a row with a fixed device icon, tinted in the primary theme
 * color, and the member's u_name as its name.
 */
package com.ixmevex.firemodule.adapter

import android.widget.ImageView
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.MeetingMembers
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class MeetingDeviceAdapter(layoutInt: Int, data: ArrayList<MeetingMembers>, val mType:String) :
    BaseQuickAdapter<MeetingMembers, BaseViewHolder>(layoutInt,data) {
    override fun convert(helper: BaseViewHolder, item: MeetingMembers) {
        bindItem(helper, item as MeetingMembers)


    }

    protected fun bindItem(helper: BaseViewHolder,item: MeetingMembers ){
        val iv= helper.getView<ImageView>(R.id.mImage)
        // Every row gets the same drawable and tint, so reused rows carry nothing over from
        // earlier items.
        iv.setImageResource(R.drawable.fire_device)
            iv.setColorFilter(mContext.resources.getColor(R.color.base_colorPrimary))

        helper.setText(R.id.tvName,item.u_name)
    }
}
