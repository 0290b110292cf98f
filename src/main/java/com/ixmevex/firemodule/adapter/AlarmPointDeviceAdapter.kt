/*
 * Binds each FireBean row to a name and a device icon. The icon is looked up by a resource name
 * built from the item's category and sub_category, with a generic device drawable used whenever
 * the lookup finds nothing.
 */
package com.ixmevex.firemodule.adapter

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.icon.MapIconProvider
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class AlarmPointDeviceAdapter
    (layoutInt: Int, data: java.util.ArrayList<FireBean>) :
    BaseQuickAdapter<FireBean, BaseViewHolder>(layoutInt, data) {

    override fun convert(helper: BaseViewHolder, item: FireBean) {
        // Items in the "sense" category use a different name prefix. Everything else shares the
        // "fire_device_" prefix.
        var deviceIcon:Int? = when (item.category) {
            "sense" -> {
                // No underscore separates the prefix from sub_category, so sub_category "x" yields
                // "fire_device_sensex".
                MapIconProvider.getIconByString("fire_device_sense"+item.sub_category,mContext)
            }
            else -> {
                MapIconProvider.getIconByString("fire_device_"+item.sub_category,mContext)
            }
        }
        // A null result and a zero result are both treated as "not found", so the view never
        // receives an invalid resource id.
        if ((deviceIcon == null || deviceIcon == 0)) deviceIcon = R.drawable.fire_device_device
        // A null fullname shows as blank text rather than the string "null".
        helper.setText(R.id.tv_name, item.fullname ?: "").setImageResource(R.id.iv_icon,deviceIcon!!)

    }
}
