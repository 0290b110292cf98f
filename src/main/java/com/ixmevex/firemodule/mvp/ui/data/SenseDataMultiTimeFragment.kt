/*
 * Replaces the start/end range with a list of single days. Each start-button pick adds a day not
 * already in the list, and create sends one request per day through the parent's request and adds
 * one row for each. A row holds the day, the average of its numeric readings to one decimal place,
 * and how many readings were used.
 */
package com.ixmevex.firemodule.mvp.ui.data

import android.view.View
import android.widget.TextView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R

/**
 * 多时段: one data source on several days side by side, each day's average reading and count.
 */
class SenseDataMultiTimeFragment : SenseDataChartFragment() {

    private val days = ArrayList<Long>()

    override fun initView() {
        super.initView()
        // Days are added one by one instead of a range.
        requireView().findViewById<View>(R.id.endBtn).visibility = View.GONE
        requireView().findViewById<View>(R.id.tvEndTime).visibility = View.GONE
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.startBtn) {
            pickDate {
                if (!days.contains(it)) days.add(it)
                requireView().findViewById<TextView>(R.id.tvStartTime).text =
                    days.joinToString(" ") { day -> AppUtils.transferLongToDate("MM-dd", day) }
            }
        } else {
            super.onClick(v)
        }
    }

    override fun create() {
        if (source == null) {
            AppUtils.showToast(context, getString(R.string.fire_select_data_source))
            return
        }
        if (days.isEmpty()) {
            AppUtils.showToast(context, getString(R.string.fire_plz_select_begin_time))
            return
        }
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        // All requests go out together, so rows are appended in the order the replies arrive, not
        // in the order of the days. Picked days are never cleared here.
        days.forEach { day ->
            request(day, day) { list, msg ->
                val values = list.orEmpty().mapNotNull { it.sense[source?.t]?.toDoubleOrNull() }
                // Missing or non-numeric values are dropped. For example, readings 20, 22 and "x"
                // give "21.0 (2)", and no usable readings give "- (0)".
                val average = if (values.isEmpty()) "-" else String.format("%.1f", values.average())
                mAdapter.data.add(Pair(AppUtils.transferLongToDate("yyyy-MM-dd", day), "$average (${values.size})"))
                mAdapter.notifyDataSetChanged()
                showEmpty(false, msg)
            }
        }
    }
}
