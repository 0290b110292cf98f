/*
 * Lays out the chart as plain text views in one vertical column. The name view is added first in
 * init, so it stays on top. initChart then appends a legend row for every series, followed by one
 * row per data point. setName only changes the name text and works before or after initChart.
 */
package com.ixmevex.firemodule.widget

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.MultiDataBean

/**
 * The comparison chart of several data sources: its name (the time range) over one legend row per
 * series ("device:sensor"), each followed by its points ("time  value").
 */
class StatisticalCustomChartView(context: Context) : LinearLayout(context) {

    private val tvName = TextView(context)

    init {
        orientation = VERTICAL
        tvName.textSize = 16f
        tvName.setTextColor(ContextCompat.getColor(context, R.color.base_colorPrimary))
        addView(tvName)
    }

    /**
     * Appends and never clears, so calling it twice lists every series twice.
     */
    fun initChart(data: ArrayList<MultiDataBean>) {
        data.forEach {
            val row = TextView(context)
            // The 6 dp top padding separates each legend row from the points above it.
            row.setPadding(0, ViewHelper.dip2px(context, 6f), 0, 0)
            // The legend falls back from fullName to uuid, and a null tName leaves the part after
            // the colon empty.
            row.text = "${it.fullName ?: it.uuid}:${it.tName ?: ""}"
            addView(row)
            it.data.forEach { point ->
                val item = TextView(context)
                // timestamp is in seconds and is scaled to milliseconds for the date format, so 90
                // becomes 90000. A null value shows as empty.
                item.text = "${AppUtils.transferLongToDate("yyyy-MM-dd HH:mm", point.timestamp * 1000)}  ${point.value ?: ""}"
                addView(item)
            }
        }
    }

    fun setName(name: String) {
        tvName.text = name
    }
}
