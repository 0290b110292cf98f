/*
 * Binds one statistics row, splitting a total into alarm and normal shares and drawing each as a
 * percentage view. The alarm share is drawn in red and the normal share in a fixed green-yellow.
 */
package com.ixmevex.firemodule.adapter

import android.graphics.Color
import androidx.annotation.LayoutRes
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FoTangTJBean
import com.ixmevex.firemodule.widget.RoundPercentView
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * 佛塘统计列表适配器。
 */
class FoTangStatisticsAdapter(
    @LayoutRes layoutResId: Int,
    data: List<FoTangTJBean>
) : BaseQuickAdapter<FoTangTJBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Adapter callback; delegates all work to bindStatistics.
     */
    override fun convert(holder: BaseViewHolder, item: FoTangTJBean) {
        bindStatistics(holder, item)
    }

    protected fun bindStatistics(helper: BaseViewHolder, item: FoTangTJBean) {
        // The row title is shown as is.
        helper.setText(R.id.mWbTop, item.title)
        val wbRed = helper.getView<RoundPercentView>(R.id.wb1)
        val wbGreen = helper.getView<RoundPercentView>(R.id.wb2)
        // Null counts count as zero, e.g. alarm 3 and normal null give total 3.
        val total = (item.alarm ?: 0) + (item.normal ?: 0)
        // Guards the divisions below; with no data both views get 0 percent and a count of 0.
        if (total == 0) {
            wbRed.setConfig(
                0,
                Color.RED,
                mContext.getString(R.string.base_alarm),
                0
            )
            wbGreen.setConfig(
                0,
                Color.parseColor("#C5DB30"),
                mContext.getString(R.string.base_normal),
                0
            )
        } else {
            // Integer percentage truncates: alarm 1, normal 2 gives total 3, so 100/3 = 33 here
            // and 200/3 = 66 below, which sum to 99 rather than 100.
            wbRed.setConfig(
                (item.alarm ?: 0) * 100 / total,
                Color.RED,
                mContext.getString(R.string.base_alarm),
                item.alarm ?: 0
            )
            // Same formula for the normal share; the last argument is the raw count, not the
            // percentage.
            wbGreen.setConfig(
                (item.normal ?: 0) * 100 / total,
                Color.parseColor("#C5DB30"),
                mContext.getString(R.string.base_normal),
                item.normal ?: 0
            )
        }
    }
}
