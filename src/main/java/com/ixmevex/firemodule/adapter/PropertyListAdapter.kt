/*
 * Binds PropertyBean rows into one shared item layout, picking which fields fill the image and the
 * five text views by the mType string fixed at construction. The member and car entry logs load a
 * remote picture when one is given and fall back to a local drawable otherwise, while the property
 * fee mode always uses a fixed drawable and colours its status text. Any other mType binds
 * nothing.
 */
package com.ixmevex.firemodule.adapter

import android.graphics.Color
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.ixmevex.basemodule.utils.showOrNone
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.PropertyBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * mType is read on every convert call and never changed, so one adapter instance shows a single
 * kind of record; the list is passed to the base adapter as its data.
 */
class PropertyListAdapter(@LayoutRes layoutRes: Int, list: java.util.ArrayList<PropertyBean>, val mType: String) :
    BaseQuickAdapter<PropertyBean, BaseViewHolder>(layoutRes, list) {

    /**
     * Each text line is built as a localized label, a colon and a value, so a label of Time with a
     * value of 10:30 reads Time: 10:30; tvProperty alone gets the bare direction or status name.
     */
    override fun convert(helper: BaseViewHolder, item: PropertyBean) {
        when (mType) {
            "memberInout" -> {
                // A null, empty or whitespace-only img counts as having no picture.
                if (item.img.isNullOrBlank()) {
                    // Clearing first stops a Glide request started for this recycled holder from
                    // later replacing the placeholder drawable set next.
                    Glide.with(mContext).clear(helper.getView<ImageView>(R.id.image))
                    helper.setImageResource(R.id.image, R.drawable.fire_member_inout)
                } else {
                    Glide.with(mContext).load(item.img).into(helper.getView<ImageView>(R.id.image))
                }
                // In this mode tvName, tvPhone, tvSex and tvFour carry the member name, device,
                // village and time, whatever their ids suggest.
                helper.setText(R.id.tvName, String.format("%s: %s", mContext.getString(R.string.fire_member_name), item.memberName.showOrNone()))
                    .setText(R.id.tvPhone, String.format("%s: %s", mContext.getString(R.string.fire_monitoring_device), item.deviceName.showOrNone()))
                    .setText(R.id.tvSex, String.format("%s: %s", mContext.getString(R.string.fire_belong_villiage), item.villageName.showOrNone()))
                    .setText(R.id.tvFour, String.format("%s: %s", mContext.getString(R.string.base_time), item.time.showOrNone()))
                    .setText(R.id.tvProperty, item.directionName)
            }
            "carInout" -> {
                if (item.img.isNullOrBlank()) {
                    Glide.with(mContext).clear(helper.getView<ImageView>(R.id.image))
                    helper.setImageResource(R.id.image, R.drawable.fire_car_in_out)
                } else {
                    Glide.with(mContext).load(item.img).into(helper.getView<ImageView>(R.id.image))
                }
                // Same layout and image handling as the member case, with the car code in place of
                // the member name.
                helper.setText(R.id.tvName, String.format("%s: %s", mContext.getString(R.string.base_car_code), item.code.showOrNone()))
                    .setText(R.id.tvPhone, String.format("%s: %s", mContext.getString(R.string.fire_monitoring_device), item.deviceName.showOrNone()))
                    .setText(R.id.tvSex, String.format("%s: %s", mContext.getString(R.string.fire_belong_villiage), item.villageName.showOrNone()))
                    .setText(R.id.tvFour, String.format("%s: %s", mContext.getString(R.string.base_time), item.time.showOrNone()))
                    .setText(R.id.tvProperty, item.directionName)
            }
            "propertyFee" -> {
                // Fee rows use a fixed drawable and no Glide load; the status text gets the base
                // text colour only when status equals paid exactly, and any other value, null
                // included, turns it red.
                helper.setImageResource(R.id.image, R.drawable.fire_property_fee)
                    .setText(R.id.tvName, String.format("%s: %s", mContext.getString(R.string.base_room), item.roomName.showOrNone()))
                    .setText(R.id.tvPhone, String.format("%s: %s", mContext.getString(R.string.base_type), item.tName.showOrNone()))
                    .setText(R.id.tvSex, String.format("%s: %s", mContext.getString(R.string.fire_fee), item.fee.showOrNone()))
                    .setText(R.id.tvFour, String.format("%s: %s", mContext.getString(R.string.fire_period), item.period.showOrNone()))
                    .setText(R.id.tvProperty, item.statusName)
                    .setTextColor(R.id.tvProperty, if (item.status == "paid") ContextCompat.getColor(mContext, R.color.base_text_color) else Color.RED)
            }
        }
    }
}
