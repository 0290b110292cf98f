/*
 * Binds one log entry per list row, choosing labels and fields by the entry's type string. convert
 * hands each row to bindLog, which runs in two stages. The first stage fills five text rows and
 * tints the header value blue. The second stage then shows the entry's images, or a no-picture
 * label when there are none. The holder is reused between rows, so each stage sets every view it
 * owns on each bind.
 */
package com.ixmevex.firemodule.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.annotation.LayoutRes
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FoTangLog
import com.ixmevex.firemodule.widget.MyNineGridLayout
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * 佛塘日志列表适配器。
 */
class FoTangLogAdapter(
    @LayoutRes layoutRes: Int,
    data: List<FoTangLog>
) : BaseQuickAdapter<FoTangLog, BaseViewHolder>(layoutRes, data) {

    /**
     * Adapter callback for each visible row; all binding work is delegated to bindLog so it can be
     * called from the adapter's own code paths too.
     */
    override fun convert(holder: BaseViewHolder, item: FoTangLog) {
        bindLog(holder, item)
    }

    /**
     * Builds the text for the row, then binds the images. Every line is a string resource label, a
     * colon and a space, then one field of the item, formed with "%s: %s".
     */
    protected fun bindLog(helper: BaseViewHolder, item: FoTangLog) {
        // Only "work", "alarm" and "check" set the five text views; any other type leaves them
        // untouched and goes straight to the image stage.
        when (item.type) {
            "work" -> {
                // Header line for a work entry: the object label followed by the item's name, e.g.
                // "<label>: Pump A".
                val top = String.format(
                    "%s: %s",
                    mContext.getString(R.string.fire_touch_obj),
                    item.name
                )
                // A SpannableString is needed so part of the header can carry a colour while the
                // rest keeps the view's default.
                val mSpan = SpannableString(top)
                // Colours from index 4 to the end; with a two-character label, "XX: Pump A" has
                // the label at 0–1, ": " at 2–3, so index 4 is where the name starts. 0xFF0000FF
                // is opaque blue in ARGB and needs toInt() because the literal is a Long.
                mSpan.setSpan(
                    ForegroundColorSpan(0xFF0000FF.toInt()),
                    4,
                    top.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                // Work rows show event, work number, description and time in the second to fifth
                // views; the chained setText calls return the same holder.
                helper.setText(R.id.tvTop, mSpan)
                    .setText(
                        R.id.tvSecond,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.fire_event),
                            item.event
                        )
                    )
                    .setText(
                        R.id.tvThird,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.fire_work_no),
                            item.workno
                        )
                    )
                    .setText(
                        R.id.tvFour,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.base_describe),
                            item.desc
                        )
                    )
                    .setText(
                        R.id.tvFive,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.fire_work_time),
                            item.time
                        )
                    )
            }

            "alarm" -> {
                // Alarm header uses the alarm-object label but the same name field as the other
                // types.
                val top = String.format(
                    "%s: %s",
                    mContext.getString(R.string.fire_alarm_obj),
                    item.name
                )
                // Same span treatment as the work header, so the same index-4 rule applies to the
                // alarm label.
                val mSpan = SpannableString(top)
                // Same range and colour as the work header.
                mSpan.setSpan(
                    ForegroundColorSpan(0xFF0000FF.toInt()),
                    4,
                    top.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                // Alarm rows put the address second and the alarm event third, unlike work rows,
                // so tvSecond and tvThird carry different fields per type.
                helper.setText(R.id.tvTop, mSpan)
                    .setText(
                        R.id.tvSecond,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.base_address),
                            item.address
                        )
                    )
                    .setText(
                        R.id.tvThird,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.fire_alarm_event),
                            item.event
                        )
                    )
                    .setText(
                        R.id.tvFour,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.base_describe),
                            item.desc
                        )
                    )
                    .setText(
                        R.id.tvFive,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.fire_alarm_time),
                            item.time
                        )
                    )
            }

            "check" -> {
                // Check header uses the check-object label with the item's name.
                val top = String.format(
                    "%s: %s",
                    mContext.getString(R.string.fire_check_obj),
                    item.name
                )
                // Same span handling as the other two headers.
                val mSpan = SpannableString(top)
                // Same range and colour as the other two headers.
                mSpan.setSpan(
                    ForegroundColorSpan(0xFF0000FF.toInt()),
                    4,
                    top.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                // Check rows show the checker's name, the result, the description and the check
                // time.
                helper.setText(R.id.tvTop, mSpan)
                    .setText(
                        R.id.tvSecond,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.base_check_man),
                            item.checker_name
                        )
                    )
                    .setText(
                        R.id.tvThird,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.fire_check_result),
                            item.result
                        )
                    )
                    .setText(
                        R.id.tvFour,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.base_describe),
                            item.desc
                        )
                    )
                    .setText(
                        R.id.tvFive,
                        String.format(
                            "%s: %s",
                            mContext.getString(R.string.base_check_time),
                            item.time
                        )
                    )
            }
        }

        // The image stage runs for every type, including ones the when block skipped.
        val nineGridLayout = helper.getView<MyNineGridLayout>(R.id.fire_imageview3)
        // Reset on each bind so a recycled grid does not keep a previous row's setting.
        nineGridLayout.setIsShowAll(false)
        // A null list and an empty list are both treated as "no pictures" below.
        val urls = item.imgs
        // Also smart-casts urls to non-null for the branch below.
        if (!urls.isNullOrEmpty()) {
            // Visible grid and hidden tvNoPic are set together so exactly one of them shows.
            nineGridLayout.visibility = View.VISIBLE
            // Converts the item's image collection to a List before passing it to the grid.
            nineGridLayout.setUrlList(urls.toList())
            helper.setVisible(R.id.tvNoPic, false)
        } else {
            // INVISIBLE rather than GONE keeps the grid's space in the layout, so rows with and
            // without images keep the same layout.
            nineGridLayout.visibility = View.INVISIBLE
            // The placeholder text takes the grid's place when there are no image URLs.
            helper.setVisible(R.id.tvNoPic, true)
        }
    }
}
