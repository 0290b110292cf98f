/*
 * A dialog for choosing a start and an end bound, either as full date-times or as entries from a
 * weekday, day-of-month or hour list, depending on mType. Tapping either text field opens a
 * matching picker, whose callback stores the choice in a field and shows its label in that text
 * field. The confirm button checks that both bounds are set. It then either sends epoch seconds to
 * mListener or sends positions and labels to mDateListener, and dismisses; otherwise it shows a
 * toast and the dialog stays open. Because mType is read only when a field is tapped, callers can
 * set it and the listeners after construction.
 */
package com.ixmevex.firemodule.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The style is passed straight to Dialog; all views are inflated and wired in init.
 */
class HistoryLocationDialog(context: Context, style: Int) : Dialog(context, style) {

    companion object {
        interface HistoryLocationDialogListener {
            /**
             * Called only in date-time mode, with both bounds in epoch seconds.
             */
            fun time(start: Long, end: Long)
        }
        interface DataSelectListener {
            /**
             * Called in the list modes with the stored positions and the labels currently shown in
             * the two fields.
             */
            fun select(start: Int, end: Int, startName: String, endName: String)
        }
    }


    var mListener: HistoryLocationDialogListener? = null
    var mDateListener: DataSelectListener? = null

    // Selected start and end times
    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * 0 gives date-time pickers, 1 a weekday list, 2 a 28-day list and 3 an hour list; any other
     * value opens nothing and sends nothing on confirm.
     */
    var mType = 0
    // Selected positions in the week, day and hour pickers
    private var selectStartPosition = -1
    /**
     * -1 marks an unset bound; confirm requires both to be 0 or more.
     */
    private var selectEndPosition = -1
    /**
     * Passed to DialogFactory.create for every list picker.
     */
    var activity: Activity? = null


    init {
        // Inflated with no parent, so the findViewById lookups below resolve inside this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.fire_dialog_history_location, null)
        setContentView(view)

        // Start Time Picker
        findViewById<EditText>(R.id.fire_nicespinner).setOnClickListener {
            when (mType) {
                0 -> {
                    showTimerPicker(0)
                }
                1 -> {
                    val weekArray = context.resources.getStringArray(R.array.fire_week_date)
                    showWeekPickerTwo(0,weekArray)
                }
                2 -> {
                    // Labels are for days 1 to 28, and showWeekPicker stores index plus one, so
                    // picking the third label stores 3.
                    val dateArray = Array(28){"${it + 1}号"}
                    showWeekPicker(0,dateArray)
                }
                3 -> {
                    val dateArray = Array(24){"${it}点"}
                    // Picking a new start hour clears the end text and position, so any earlier
                    // end has to be chosen again against the new start.
                    showWeekPickerTwo(0,dateArray,context.getString(R.string.fire_select_time)){
                        findViewById<EditText>(R.id.fire_edittext).setText("")
                        selectEndPosition = -1
                    }
                }
            }

        }

        // End Time Picker
        findViewById<EditText>(R.id.fire_edittext).setOnClickListener {
            when (mType) {
                0 -> {
                    showTimerPicker(1)
                }
                1 -> {
                    val weekArray = context.resources.getStringArray(R.array.fire_week_date)
                    showWeekPickerTwo(1,weekArray)
                }
                2 -> {
                    val dateArray = Array(28){"${it + 1}号"}
                    showWeekPicker(1,dateArray)
                }
                3 ->{
                    val dateArray2 = arrayListOf<String>()
                    // End hours begin one past the chosen start, capped at 24; with start 5 the
                    // list is hours 6 to 24, and with no start it is 0 to 24.
                    var startPosition2: Int = if (selectStartPosition >= 0) selectStartPosition + 1 else 0
                    if (startPosition2 > 24) startPosition2 = 24
                    for (time in startPosition2..24) {
                        val position = time
                        val time2 = "${position}点"
                        dateArray2.add(time2)
                    }
                    val timeArray2 = dateArray2.toTypedArray() // convert to array
                    showWeekPickerTwo(1,timeArray2,context.getString(R.string.fire_select_time))
                }
            }

        }

        // Cancel button
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        // Confirm button
        findViewById<Button>(R.id.btnSure).setOnClickListener {
                when (mType) {
                    0 -> {
                        if (startDate != null && endDate != null) {
                            // Date.time is in milliseconds, so dividing by 1000 sends seconds, for
                            // example 1,500,000,000,000 becomes 1,500,000,000.
                            mListener?.time(startDate!!.time / 1000, endDate!!.time / 1000)
                        } else {
                            AppUtils.showToast(context, context.getString(R.string.fire_plz_select_time))
                            return@setOnClickListener
                        }
                    }
                    1,2,3 -> {
                        // Both positions must be set; the labels are read from the fields at
                        // confirm time rather than being stored separately.
                        if (selectStartPosition >= 0 && selectEndPosition >= 0) {
                            mDateListener?.select(
                                    selectStartPosition, selectEndPosition,findViewById<EditText>(
                                    R.id.fire_nicespinner).text.toString(),findViewById<EditText>(
                                    R.id.fire_edittext).text.toString()
                            )
                        } else {
                            AppUtils.showToast(context, context.getString(R.string.fire_plz_select_time))
                            return@setOnClickListener

                        }
                    }
                }

            // Reached only after a listener call, because both failure branches return early.
            dismiss()
        }

    }
    // Stores the chosen index plus one
    private fun showWeekPicker(mode: Int, array: Array<String>, title: String = context.getString(R.string.fire_select_date), action:() -> Unit = {}) {
        // The list picker is created fresh on each tap.
        val weekPicker = DialogFactory.create(2, activity)
        weekPicker.setTitle(title).setItems(array).setListener(object : SingleChoiceListener {
            override fun onSelected(which: Int) {
                when (mode) {
                    0 -> {
                        selectStartPosition = which + 1
                        // Focus moves to the other field after a start is chosen so the user
                        // continues with the end.
                        findViewById<EditText>(R.id.fire_nicespinner).setText(array[which])
                        findViewById<EditText>(R.id.fire_edittext).requestFocus()
                    }
                    1 -> {
                        selectEndPosition = which + 1
                        findViewById<EditText>(R.id.fire_edittext).setText(array[which])
                        findViewById<EditText>(R.id.fire_nicespinner).requestFocus()
                    }
                }
                // The optional action runs after the position and text are stored, so it can
                // override them, as the hour-mode start picker does.
                action.invoke()
            }
        }
        ).show()
    }
    // Stores the chosen index; an hour-mode end is counted from hour 0
    private fun showWeekPickerTwo(mode: Int, array: Array<String>, title: String = context.getString(R.string.fire_select_date), action:() -> Unit = {}) {
        val weekPicker = DialogFactory.create(2, activity)
        weekPicker.setTitle(title).setItems(array).setListener(object : SingleChoiceListener {
            override fun onSelected(which: Int) {
                when (mode) {
                    0 -> {
                        // The index is zero-based here, so the first weekday or hour 0 stores 0.
                        selectStartPosition = which
                        findViewById<EditText>(R.id.fire_nicespinner).setText(array[which])
                        findViewById<EditText>(R.id.fire_edittext).requestFocus()
                    }
                    1 -> {
                        // In hour mode the index is relative to the shortened list, so the first
                        // hour of that list is added back; with start 5 and choice 0 this stores 6.
                        // The listener receives both indices as stored, along with the shown text.
                        selectEndPosition = which + (if (mType == 3 && selectStartPosition >= 0) selectStartPosition + 1 else 0)
                        findViewById<EditText>(R.id.fire_edittext).setText(array[which])
                        findViewById<EditText>(R.id.fire_nicespinner).requestFocus()
                    }
                }
                action.invoke()
            }
        }
        ).show()
    }
    
    fun setTheTitle(title:String){
        // Changes only the header text, not the title passed to the pickers.
        findViewById<TextView>(R.id.fire_textview15).text = title
    }

    // Date and time picker for the start (0) or end (1) time
    private fun showTimerPicker(mode:Int) {
        // The callback writes the chosen Date to startDate or endDate and shows it formatted to
        // the second.
        val timePickerBuilder = TimePickerBuilder(context,
                OnTimeSelectListener { date, v ->
                    if (mode==0){
                        startDate = date
                        findViewById<EditText>(R.id.fire_nicespinner).setText(AppUtils.transferLongToDate("yyyy-MM-dd HH:mm:ss", date.time))
                    }else {
                        endDate = date
                        findViewById<EditText>(R.id.fire_edittext).setText(AppUtils.transferLongToDate("yyyy-MM-dd HH:mm:ss", date.time))
                    }
                })
        val startInstance = Calendar.getInstance()
        var endInstance: Calendar? = Calendar.getInstance()
        // The default lower bound of the selectable range is this fixed parsed time.
        val date = AppUtils.string2Date("2017-01-01 00:00:00",
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()))
        startInstance.time = date
        when(mode){
            0 -> {
                // For the start picker the upper bound is the current end time if one exists;
                // otherwise the upper bound passed is null.
                if (endDate!=null) endInstance?.time = endDate
                else endInstance = null
            }
            1 -> {
                // For the end picker the lower bound becomes the chosen start if one exists, and
                // the upper bound is always null.
                if (startDate!=null) startInstance.time = startDate
                endInstance = null
            }
        }
        // All six fields from year to seconds are shown. The title text comes from the start-time
        // string for both modes.
        val pvTime: TimePickerView = timePickerBuilder.setRangDate(startInstance, endInstance)
                .setTitleText(context.getString(R.string.base_start_time))
                .setType(booleanArrayOf(true, true, true, true, true, true)).setLabel(context.getString(R.string.pickerview_year),
                        context.getString(R.string.pickerview_month),
                        context.getString(R.string.pickerview_day),
                        context.getString(R.string.pickerview_hours),
                        context.getString(R.string.pickerview_minutes),
                        context.getString(R.string.pickerview_seconds)).isDialog(true)

                .build();

        // The picker always opens on the current moment, whatever was selected before.
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        pvTime.setDate(calendar)
        pvTime.show()

    }

}
