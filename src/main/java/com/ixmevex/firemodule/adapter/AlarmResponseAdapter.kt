/*
 * Renders one row per response plan, showing its name and its destinations joined into a single
 * comma-separated line. Both values are prefixed by localized labels.
 */
package com.ixmevex.firemodule.adapter

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.ResponseBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class AlarmResponseAdapter
    (layoutInt: Int, data: java.util.ArrayList<ResponseBean>, private val mType: String) :
    BaseQuickAdapter<ResponseBean, BaseViewHolder>(layoutInt, data) {

    override fun convert(helper: BaseViewHolder, item: ResponseBean) {
        val dts = item.destination
        var desc = StringBuffer()
        // With a null or empty destination list, the zone line shows only the label, followed by
        // ": " and nothing else.
        if (dts != null && !dts.isEmpty()) {

            // A comma is appended after every name except the last, so destinations A, B and C
            // produce "A,B,C" with no trailing separator.
            for ((i, v) in dts.withIndex()) {

                if (i == dts.size - 1) {
                    desc.append(v.name)
                } else {
                    desc.append(v.name).append(",")
                }
            }
        }
        // Every row uses the same fixed image, so nothing about the item changes the icon.
        helper.setImageResource(R.id.mImage, R.drawable.base_common)
            .setText(R.id.tvName, String.format("%s: %s", mContext.getString(R.string.fire_response_event), item.response_name))
            .setText(R.id.tvZone, String.format("%s: %s", mContext.getString(R.string.fire_response_destination), desc.toString()))
    }
}
