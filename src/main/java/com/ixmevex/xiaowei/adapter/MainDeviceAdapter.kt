/*
 * Binds DeviceBean items as device tiles. The icon is looked up by a drawable name built from
 * category and subcategory, with a default sense drawable when none is found. An offline label
 * shows when isOnline is 0, and an alarming device gets a red title with a blinking icon and
 * title. Each bind either starts the blink or clears it and resets the colour, because recycled
 * views would otherwise keep a previous row's alarm state.
 */
package com.ixmevex.xiaowei.adapter

import android.graphics.Color
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.bean.DeviceBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class MainDeviceAdapter(@LayoutRes layoutId: Int, list: ArrayList<DeviceBean>):
    BaseQuickAdapter<DeviceBean, BaseViewHolder>(layoutId,list) {
    override fun convert(helper: BaseViewHolder, item: DeviceBean) {
        convertDevice(helper,item)
    }

    protected fun convertDevice(helper: BaseViewHolder, item: DeviceBean) {
        // For example, category 2 and subCategory 5 give the name "xw_2_5".
        val iconString = "xw_${item.category}_${item.subCategory}"
        var iconRes = AppUtils.getIconByString(iconString, mContext)
        // A result of 0 is treated as no drawable by that name.
        if(iconRes == 0) {
            iconRes = R.drawable.xw_sense_1
        }
        helper
            .setText(R.id.tvTypeName, item.name)
            .setText(R.id.tvName, item.subCategoryName)
            .setImageResource(R.id.ivIcon, iconRes!!)
        val tvOffline = helper.getView<TextView>(R.id.tvOffline)
        tvOffline.visibility = if(item.isOnline == 0) View.VISIBLE else View.GONE
        val icon = helper.getView<ImageView>(R.id.ivIcon)
        val title = helper.getView<TextView>(R.id.tvTypeName)
        // Fades from transparent to opaque in 600 ms and then back, repeating forever, so one
        // blink takes 1200 ms.
        val alphaAnimation = AlphaAnimation(0f, 1f)
        alphaAnimation.interpolator = LinearInterpolator()
            alphaAnimation.repeatCount = Animation.INFINITE
        alphaAnimation.duration = 600
        alphaAnimation.repeatMode = Animation.REVERSE
        if (item.isAlarm == 1) {
            title.setTextColor(Color.RED)
            icon.startAnimation(alphaAnimation)
            title.startAnimation(alphaAnimation)
        } else {
            // Clearing is needed because this holder may have blinked for an alarming item before.
            icon.clearAnimation()
            title.setTextColor(ContextCompat.getColor(mContext, R.color.xw_colorPrimary))
            title.clearAnimation()
        }
    }
}
