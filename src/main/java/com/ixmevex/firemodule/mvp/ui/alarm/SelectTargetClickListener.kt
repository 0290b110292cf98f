/*
 * Opens a dialog for adding response events to an alarm and routes the dialog's callbacks into the
 * linear widget and the host activity. Picking an event appends a labelled row to the widget's
 * data. Requests for devices or members open DispatchListActivity, filtered by the activity's
 * org_id, and pass its result back to the activity.
 */
package com.ixmevex.firemodule.mvp.ui.alarm

import android.view.View
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.widget.AddResponseEventDialog
import org.jetbrains.anko.intentFor

internal class SelectTargetClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: AlarmAddActivity
): View.OnClickListener {
    override fun onClick(v: View?) {
        val a1 = AddResponseEventDialog(activity, R.style.Dialog)
        a1.mListener = object:AddResponseEventDialog.AddResponseEventDialogListener{
            override fun addEvent(mainDict: MainDict, name: String, value: String?) {
                // For pushWx and openWindow, the row keeps the dialog's value as its fourth
                // argument. Every other code stores the target name there instead. A null code
                // becomes an empty string.
                when(mainDict.code) {
                    "pushWx", "openWindow" -> {
                        widget.mAdapter?.getData()?.add(BaseCommonBean(mainDict.code?:"", "事件:" + mainDict.name + "  目标: " + name, null, value, null, null));
                    }
                    else -> {
                        widget.mAdapter?.getData()?.add(BaseCommonBean(mainDict.code?:"", "事件:" + mainDict.name + "  目标: " + name, null, name, null, null));
                    }
                }
                widget.mAdapter?.notifyDataSetChanged();
            }

            override fun requestDevice() {
                // Restricts the device list to sub_category videoin within the form's current
                // org_id. The org_id is null when itemMap has no org_id entry.
                val childMap = hashMapOf("sub_category" to "videoin", "org_id" to activity.itemMap["org_id"]?.value);
                // The Auth children come from the first "org" entry of the login auth list and
                // then from its first "device" child. If either level is missing, the children are
                // null.
                activity.startActivityForResult(activity.intentFor<DispatchListActivity>("filter" to childMap, "auth" to Auth(activity.getString(R.string.fire_select_f_device), module = "org", url_value = "device/device/index", value = "deviceSelect", children = activity.loginBean.auth?.filter { it.value == "org" }?.getOrNull(0)?.children?.filter { it.value == "device" }?.getOrNull(0)?.children)), null) {
                    // linkage pages take the selected devices directly, other pages store them under "p_flag"
                    when (activity.pageAuth.url_value) {
                        "alarm/alarm/setalarmlinkage", "alarm/alarm/editalarmlinkage" -> activity.onLinkageDeviceResult(it)
                        else -> activity.onDeviceResult(it, "p_flag")
                    }
                }
            }

            override fun requestPerson(value: Int) {
                super.requestPerson(value)
                val childMap: HashMap<String, String?> = hashMapOf()
                childMap["org_id"] = activity.itemMap["org_id"]?.value
                // Any positive value adds bindwx=1 to the filter. Zero or a negative value leaves
                // it out.
                if (value > 0) {
                    childMap["bindwx"] = "1";
                }
                // Works like the device request but takes the userManage branch of the org auth
                // entry. Every result goes to onPersonResult.
                activity.startActivityForResult(activity.intentFor<DispatchListActivity>("filter" to childMap, "auth" to Auth(activity.getString(R.string.base_select_member), module = "org", url_value = "user/user/index", value = "userMultipleManage", children = activity.loginBean.auth?.filter { it.value == "org" }?.getOrNull(0)?.children?.filter { it.value == "userManage" }?.getOrNull(0)?.children)), null) {
                    activity.onPersonResult(it)
                }
            }
        }
        // The listener is set before the dialog is handed to the activity, so its callbacks are in
        // place by the time it appears.
        activity.handleDialog(a1);
        activity.getPickerWidget()?.show()
    }
}
