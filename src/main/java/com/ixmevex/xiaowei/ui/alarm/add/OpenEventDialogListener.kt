/*
 * Opens an AddResponseEventDialog and turns each event the user adds into a new row of the
 * widget's adapter list. The dialog is first stored on AlarmAddActivity through
 * setAddResponseEventDialog and then shown through getAddResponseEventDialog, so the activity
 * holds the same instance that is displayed. When the dialog asks for a device, a
 * DispatchListActivity is started for a result. Its list is filtered to the videoin sub-category
 * and the activity's current org_id. The returned result goes to one of two handlers, chosen by
 * the root auth's url_value.
 */
package com.ixmevex.xiaowei.ui.alarm.add

import android.view.View
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.widget.AddResponseEventDialog
import org.jetbrains.anko.intentFor

class OpenEventDialogListener(private val widget: LinerLayoutWidget,
                              private val activity:AlarmAddActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = AddResponseEventDialog(activity, R.style.Dialog)
        dialog.mListener = object :AddResponseEventDialog.AddResponseEventDialogListener{
            override fun addEvent(event: MainDict, destination: String, value: String?) {
                when (event.code){
                    // "openWindow" events keep the chosen value instead of the destination
                    "openWindow" ->{
                        // The event code falls back to an empty string when null, and the label
                        // still names both the event and the destination.
                        widget.mAdapter?.data?.add(BaseCommonBean(event.code?:"","事件:${event.name}  目标: $destination",null,value))
                    } else ->{
                        widget.mAdapter?.data?.add(BaseCommonBean(event.code?:"","事件:${event.name}  目标: $destination",null,destination))
                    }
                }
                // Added rows are appended to any existing ones; the whole list is redrawn after
                // each addition.
                widget.mAdapter?.notifyDataSetChanged()
            }

            override fun requestDevice() {
                // The auth's children come from the login bean's "org" entry, then its "device"
                // child; if either is missing, children is null.
                activity.startActivityForResult(activity.intentFor<DispatchListActivity>(Pair("filter", hashMapOf("sub_category" to "videoin",
                        "org_id" to AlarmAddActivity.getRequestMap(activity)["org_id"]?.value)),Pair("auth", Auth(title = activity.getString(R.string.fire_select_f_device),
                        url_value = "device/device/index",
                        value = "deviceSelect",
                        module = "org",
                        children = AlarmAddActivity.getLoginBean(activity).auth?.find { it.value == "org" }?.children?.find { it.value == "device" }?.children))), null){
                    // Only the two linkage url_values send the result to handleOtherResult; every
                    // other url_value goes to handleResult with Itype "p_flag".
                    var exec = true
                    when(AlarmAddActivity.getRootAuth(activity).url_value){
                        "alarm/alarm/editalarmlinkage",
                        "alarm/alarm/setalarmlinkage"->{ exec = false}
                    }
                    if (exec){
                        activity.handleResult(it, Itype = "p_flag")
                    }else{
                        AlarmAddActivity.handleOtherResult(activity, it)
                    }
                }
            }

        }
        // Storing the dialog before showing it lets the activity reach the dialog that is on
        // screen.
        AlarmAddActivity.setAddResponseEventDialog(activity,dialog)
        AlarmAddActivity.getAddResponseEventDialog(activity)?.show()
    }
}
