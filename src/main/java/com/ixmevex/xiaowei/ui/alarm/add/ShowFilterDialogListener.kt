/*
 * Offers a multi-choice dialog of response events that fit the devices already selected, and
 * replaces the widget's rows with the events picked. It collects the distinct, non-blank category
 * and sub_category values from the device layout's rows, then requests type-1 dictionaries; the
 * request is added to the activity's disposables. On success it narrows the dictionary entries by
 * those values and builds the dialog. Checked items gather in randList until the confirm button
 * copies them into the widget.
 */
package com.ixmevex.xiaowei.ui.alarm.add

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.data.DictRepository.DictRequester

class ShowFilterDialogListener(private val widget: LinerLayoutWidget,
                               private val activity:AlarmAddActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        // The device layout and its adapter are assumed non-null here; if either is null, this
        // line throws before any check runs.
        val filters  = AlarmAddActivity.getDeviceLayout(activity)!!.mAdapter!!.data
        if (filters.isEmpty()) {
            AppUtils.showToast(
                    activity.applicationContext,
                    activity.getString(R.string.xw_plz_select_device_firest)
            )
            return
        }
        // Both lists keep first-seen order and skip duplicates, so their sizes count distinct
        // values.
        val cList = ArrayList<String>()
        val subList = ArrayList<String>()
        for (item in filters) {
            val mC = item.category
            if(!mC.isNullOrBlank() && !cList.contains(mC!!)){
                cList.add(mC)
            }
            val mSubC = item.sub_category
            if(!mSubC.isNullOrBlank() && !subList.contains(mSubC!!)){
                subList.add(mSubC)
            }
        }
        AlarmAddActivity.getDisposables(activity).add(DictRequester.requestDicts(dictType = 1,
                onSuccess = {
                    val randList = ArrayList<MainDict>()
                    // Offer only events matching a single selected category / sub-category, or generic ones
                    var list = if(cList.size == 1){
                        // Example: two devices both in category A give cList [A], so entries with
                        // c equal to A or "all" are kept. Devices in A and B give a size of 2, so
                        // only "all" entries remain.
                        it.filter { it.c == cList[0] || it.c == "all" }
                    }else{
                        it.filter { it.c == "all" }
                    }
                    list = if(subList.size == 1){
                        list.filter { it.sub_c == subList[0] || it.sub_c == "all" }
                    }else{
                        list.filter { it.sub_c == "all"}
                    }
                    val builer = AlertDialog.Builder(activity).setTitle(
                            activity.getString(R.string.xw_response_event)
                    )
                    val multiItems = list.map { it.name }.toTypedArray()
                    builer.setMultiChoiceItems(
                            multiItems,
                            null,
                            object : DialogInterface.OnMultiChoiceClickListener {
                                override fun onClick(
                                        dialogInterface: DialogInterface?,
                                        i: Int,
                                        b: Boolean
                                ) {
                                    // i indexes the same list the names came from, so list[i] is
                                    // the toggled event; unchecking removes its first equal entry
                                    // from randList.
                                    if (b)
                                        randList.add(list[i])
                                    else
                                        randList.remove(list[i])
                                }
                            })
                    builer.setPositiveButton(
                            activity.getString(R.string.sure),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(p0: DialogInterface?, p1: Int) {
                                    p0!!.dismiss()
                                    // Confirming replaces earlier rows rather than appending. Each
                                    // picked event becomes a row with an empty code, its name as
                                    // the label (empty if null), and its code as the value.
                                    widget.mAdapter?.data?.clear()
                                    widget.mAdapter?.data?.addAll(randList.map { BaseCommonBean("",it.name?:"",null,it.code) })
                                    widget.mAdapter?.notifyDataSetChanged()
                                }
                            })
                    builer.create().show()
                }
        ))
    }
}
