/*
 * Shows selectable device tiles for the fast-broadcast screen. Each tile gets a name, an icon
 * looked up by sub_category, and a background that reflects the item's isCheck flag.
 */
package com.ixmevex.firemodule.adapter

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FastBroadInAndOut
import com.ixmevex.firemodule.icon.MapIconProvider
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class FastBroadOutAdapter
    (layoutInt: Int, data: ArrayList<FastBroadInAndOut> = ArrayList(), private val mType: Int = 0) :
    BaseQuickAdapter<FastBroadInAndOut, BaseViewHolder>(layoutInt, data) {

    override fun convert(helper: BaseViewHolder, item: FastBroadInAndOut) {
        // Only type 0, which is also the default, binds anything. For any other type, convert
        // leaves the row's views untouched.
        if (mType == 0) {
            helper.setText(R.id.tvName, item.name)
            var deviceIcon = MapIconProvider.getIconByString("fire_device_"+item.sub_category,mContext)
            // Only a null lookup result falls back to the default video-input icon. Unlike
            // AlarmPointDeviceAdapter, a returned 0 is passed through unchanged.
            helper.setImageResource(R.id.imageView,deviceIcon ?: R.drawable.fire_device_videoin)
            // The selection state is read from the item on every bind, so toggling isCheck and
            // rebinding the row updates its border.
            if (item.isCheck) {
                helper.setBackgroundRes(R.id.mRelativeLayout,R.drawable.fire_fast_broad_device_background)
            } else {
                helper.setBackgroundRes(R.id.mRelativeLayout, R.drawable.fire_fast_broad_device_none)
            }
        }
    }
}
