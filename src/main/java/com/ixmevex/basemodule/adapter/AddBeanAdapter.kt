/*
 * Binds AddBean rows into a RecyclerView through BaseQuickAdapter, choosing what to bind by each
 * row's type. Type 0 shows a field with an optional red required marker, a placeholder for blank
 * values, computed colors and two clickable icons. Type 1 reuses the clear icon as an arrow. Rows
 * of both types share recycled views, so type 1 saves the icon's original drawable in the view's
 * tag and type 0 puts it back.
 */
package com.ixmevex.basemodule.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.AddBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class AddBeanAdapter(layoutResId: Int, data: List<AddBean>?) :
        BaseQuickAdapter<AddBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: AddBean) {
        item.also { addBean ->
            when (addBean.type) {
                0 -> {
                    if (!addBean.isMust) {
                        helper.setText(R.id.tvTitle, addBean.name)
                    } else {
                        // The span 0..1 covers only the leading asterisk, so a name "Phone" shows
                        // "* Phone" with just the asterisk red.
                        val span = SpannableString("* " + addBean.name)
                        val colorSpan = ForegroundColorSpan(Color.RED)
                        span.setSpan(colorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        helper.setText(R.id.tvTitle, span)
                    }

                    // The value gets the first color only when done is true and showGray is false;
                    // any other combination gets the second color.
                    helper.setText(R.id.tvValue, if (addBean.value.isBlank()) mContext.getString(R.string.base_none) else addBean.value)
                            .setTextColor(R.id.tvValue, if (addBean.done&&!addBean.showGray) Color.parseColor("#222222") else Color.parseColor("#b3b3b3"))
                            .addOnClickListener(R.id.baseIvClear)
                            .addOnClickListener(R.id.baseIvMsg)
                            .setVisible(R.id.baseIvClear, addBean.showX)
                            .setVisible(R.id.baseIvMsg, addBean.showMsg)


                    // Restores the drawable that type 1 stored in the tag, undoing the arrow image
                    // on a recycled view; if the view never showed type 1, the tag is null and the
                    // image stays as it is.
                    val ivClear = helper.getView<ImageView>(R.id.baseIvClear)
                    (ivClear.tag as? Drawable)?.let { ivClear.setImageDrawable(it) }

                    // Zero means no override; any other textColor replaces the color set above.
                    if (addBean.textColor != 0) {
                        helper.setTextColor(R.id.tvValue, addBean.textColor)
                    }
                }
                1 -> {
                    val ivClear = helper.getView<ImageView>(R.id.baseIvClear)
                    // Only the first bind stores the drawable, so later binds never store the
                    // arrow that replaced it.
                    if (ivClear.tag == null) ivClear.tag = ivClear.drawable
                    helper.setText(R.id.tvTitle, addBean.name)
                            .setText(R.id.tvValue, addBean.value)
                            .setVisible(R.id.baseIvClear, true)
                            .setImageResource(R.id.baseIvClear, R.drawable.base_right_arrow)
                }
            }
        }
    }
}
