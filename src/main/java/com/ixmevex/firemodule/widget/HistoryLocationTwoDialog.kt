/*
 * Collects a start date, an end date and an interval in days, then passes them to a listener.
 * Tapping either date field opens a year-month-day picker. Its callback stores the chosen Date and
 * shows it formatted. Tapping the interval field opens a list of 1 to 365 days through
 * DialogFactory, which reads the activity field when the list opens. Confirm sends both dates as
 * epoch seconds plus the interval, or shows a toast if either date is unset.
 */
package com.ixmevex.firemodule.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import java.util.Calendar
import java.util.Date

class HistoryLocationTwoDialog(context: Context, style: Int) : Dialog(context, style) {
    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.fire_dialog_history_location_two, null))

        // Type 0 edits the start date and type 1 the end date; the type picks both the field that
        // is stored and the range the picker allows.
        findViewById<EditText>(R.id.fire_nicespinner).setOnClickListener {
            showTimerPicker(0)
        }
        findViewById<EditText>(R.id.fire_edittext).setOnClickListener {
            showTimerPicker(1)
        }

        findViewById<EditText>(R.id.fire_jiange).setOnClickListener {
            val typeLists = ArrayList<String>()
            // Labels run from 1天 to 365天, so list index i stands for an interval of i+1 days.
            for (i in 1..365) {
                typeLists.add(i.toString() + "天")
            }
            val strings = typeLists.toTypedArray()
            showWeekPicker(strings)
        }

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            this@HistoryLocationTwoDialog.dismiss()
        }

        findViewById<Button>(R.id.btnSure).setOnClickListener {
            if (startDate != null && endDate != null) {
                // Milliseconds are dropped by the division; the check covers only the dates, so
                // the interval is still -1 if none was chosen.
                mListener?.time(startDate!!.time / 1000, endDate!!.time / 1000, selectStartPosition)
                this@HistoryLocationTwoDialog.dismiss()
            } else {
                AppUtils.showToast(context,context.getString(R.string.fire_plz_select_time))
            }
        }

    }
    /**
     * Both dates stay null until picked and are kept between picker openings, so each picker can
     * bound the other.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * Holds 1 to 365 once an interval is chosen and -1 before that.
     */
    private var selectStartPosition = -1
    var activity: Activity? = null
    var mListener: HistoryLocationDialogListener? = null
    private fun showWeekPicker(strings: Array<String>) {
        DialogFactory.create(2,activity).setTitle(context.getString(R.string.fire_interval_day)).setItems(strings).
                setListener(object :SingleChoiceListener{
                    override fun onSelected(index: Int) {
                        // The list index is zero-based, so picking the first entry, 1天, gives 1.
                        selectStartPosition = index+1
                        findViewById<EditText>(R.id.fire_jiange).setText( String.format("%s%s",selectStartPosition,context.getString(R.string.fire_tian)))
                    }
                }) .show()
    }
    private fun showTimerPicker(type: Int) {
        val pvTime = TimePickerBuilder(context, OnTimeSelectListener { date, v ->
            if (type == 0) {
                startDate = date
                findViewById<EditText>(R.id.fire_nicespinner).setText(AppUtils.stampToDate2(date.time.toString()))
            } else {
                endDate = date
                findViewById<EditText>(R.id.fire_edittext).setText(AppUtils.stampToDate2(date.time.toString()))
            }
        })
        val startInstance = Calendar.getInstance()
        var endInstance: Calendar? = Calendar.getInstance()
        startInstance.time = Date()
        // For the start picker, the range begins now and ends at the chosen end date, or has no
        // end if none is set. For the end picker, the range begins at the chosen start date, or
        // now, and has no end. For example, once a start on the 10th is picked, the end picker
        // allows only the 10th onward.
        if (type == 0) {
            if (null != this.endDate) {
                endInstance!!.time = this.endDate
            }else{
                endInstance = null
            }
        }else if(type == 1){
            if (null != this.startDate) {
                startInstance.time = this.startDate
            }
            endInstance = null
        }
        // setType enables only year, month and day, so the hour, minute and second labels are
        // passed but not shown.
        pvTime.setRangDate(startInstance, endInstance)
                .setTitleText(context.getString(R.string.base_start_time))
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel(context.getString(R.string.pickerview_year),
                        context.getString(R.string.pickerview_month),
                        context.getString(R.string.pickerview_day),
                        context.getString(R.string.pickerview_hours),
                        context.getString(R.string.pickerview_minutes),
                        context.getString(R.string.pickerview_seconds))
                .isDialog(true).build().apply {
                    // The wheel always opens on today, whatever date was picked before.
                    val startCalendar = Calendar.getInstance()
                    startCalendar.time = Date()
                    setDate(startCalendar)
                    show()
                }
    }

    companion object {
        interface HistoryLocationDialogListener {
            fun time(start:Long, end:Long, interval:Int) //interval of days
        }
    }
}
