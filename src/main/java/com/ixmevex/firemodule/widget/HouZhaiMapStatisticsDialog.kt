/*
 * Shows a statistics summary built from a map of counts: four text lines with highlighted numbers,
 * four percentage rings and a total. setData fills every view in one pass and returns the dialog,
 * so a caller can chain show() after it.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.widget.TextView
import com.ixmevex.firemodule.R

class HouZhaiMapStatisticsDialog(context: Context, style: Int) : Dialog(context, style) {
    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.fire_dialog_houzhai_statictics, null))
    }


    fun setData(tongji:HashMap<String, Int>):HouZhaiMapStatisticsDialog{
        // Each count goes into an HTML fragment, so the number renders large and green after the
        // localized label.
        findViewById<TextView>(R.id.mTvTop).text =  Html.fromHtml(context.getString(R.string.fire_routine_inspection) + " <font color='#14ce9e'><big>" + tongji["check"] + "</big></font> 个")
        findViewById<TextView>(R.id.mTvCenter).text =  Html.fromHtml(context.getString(R.string.fire_reporting_problem) + " <font color='#14ce9e'><big>" + tongji["problem"] + "</big></font> 个")
        findViewById<TextView>(R.id.mTvThird).text =  Html.fromHtml(context.getString(R.string.fire_dredging_cleaning) + " <font color='#14ce9e'><big>" + tongji["ql"] + "</big></font> 个")
        findViewById<TextView>(R.id.mTvBottom).text =  Html.fromHtml(context.getString(R.string.fire_repair_replace) + " <font color='#14ce9e'><big>" + tongji["wx"] + "</big></font> 个")
        // The yc, total and delay keys must be present; the !! operator throws
        // NullPointerException if one is missing.
        val yc = tongji["yc"]!!
        val total = tongji["total"]!!
        val total_f = total.toFloat()
        // This is a percentage of the total; for example, yc=3 and total=12 give 25.0.
        val yc_precession =  (yc*100f/total_f)
        val delay_precession =  (tongji["delay"]!!*100f/total_f)
        // Each pair of rings adds up to 100: rounding 25.0 gives 25 for abnormal and 75 for
        // normal. The delay pair is split the same way.
        findViewById<RoundPercentView>(R.id.wb1).setConfig(100-Math.round(yc_precession), Color.parseColor("#00dba2"),context.getString(R.string.base_normal))
        findViewById<RoundPercentView>(R.id.wb2).setConfig(Math.round(yc_precession), Color.parseColor("#b23631"),context.getString(R.string.fire_unusual))
        findViewById<RoundPercentView>(R.id.wb3).setConfig(100- Math.round(delay_precession), Color.parseColor("#00dba2"),context.getString(R.string.fire_no_leak_detection))
        findViewById<RoundPercentView>(R.id.wb4).setConfig(Math.round(delay_precession), Color.parseColor("#d09f3c"),context.getString(R.string.fire_leak_detection))
        findViewById<RoundShowView>(R.id.mWbTop).setConfig(total)
        return this
    }
}
