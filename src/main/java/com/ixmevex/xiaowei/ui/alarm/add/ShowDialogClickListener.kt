/*
 * Opens a dialog for adding response events to an alarm and appends each chosen event as a row in
 * the widget's list. Each click builds a new AddResponseEventDialog, stores it through
 * AlarmAddActivity's companion helpers, attaches a listener and then shows it. The listener adds
 * rows itself. When the dialog asks for a device or for people, it launches DispatchListActivity
 * filtered by the request's org_id and hands the picked items back to the activity's result
 * handlers.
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
import com.ixmevex.xiaowei.ui.alarm.add.AlarmAddActivity.Companion.getAddResponseEventDialog
import com.ixmevex.xiaowei.ui.alarm.add.AlarmAddActivity.Companion.getLoginBean
import com.ixmevex.xiaowei.ui.alarm.add.AlarmAddActivity.Companion.getRequestMap
import com.ixmevex.xiaowei.ui.alarm.add.AlarmAddActivity.Companion.getRootAuth
import com.ixmevex.xiaowei.ui.alarm.add.AlarmAddActivity.Companion.handleOtherResult
import com.ixmevex.xiaowei.ui.alarm.add.AlarmAddActivity.Companion.handlePersonsResult
import com.ixmevex.xiaowei.ui.alarm.add.AlarmAddActivity.Companion.setAddResponseEventDialog
import com.ixmevex.xiaowei.widget.AddResponseEventDialog
import org.jetbrains.anko.intentFor

//联动事件
class ShowDialogClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: AlarmAddActivity
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // A new dialog replaces any stored one on every click, so the listener below attaches to
        // the dialog that is about to be shown.
        setAddResponseEventDialog(activity, AddResponseEventDialog(activity, R.style.Dialog))
        getAddResponseEventDialog(activity)?.mListener = object : AddResponseEventDialog.AddResponseEventDialogListener {
            override fun addEvent(event: MainDict, destination: String, detail: String?) {
                // For these two codes the row's flag holds the detail text, and for any other code
                // it holds the destination. For example, pushWx with a null detail gives a null
                // flag.
                if (event.code == "pushWx" || event.code == "openWindow") {
                    // The label joins the event name and the destination, and a null code becomes
                    // an empty key.
                    widget.mAdapter?.data?.add(BaseCommonBean(event.code ?: "", "事件:${event.name}  目标: $destination", flag = detail))
                } else {
                    widget.mAdapter?.data?.add(BaseCommonBean(event.code ?: "", "事件:${event.name}  目标: $destination", flag = destination))
                }
                widget.mAdapter?.notifyDataSetChanged()
            }

            override fun requestDevice() {
                // Only video-input devices are listed, scoped to the current request's org_id,
                // which is null if that key is absent.
                var filter = HashMap<String, String?>()
                filter["sub_category"] = "videoin"
                filter["org_id"] = getRequestMap(activity)["org_id"]?.value
                val select = activity.getString(R.string.fire_select_f_device)
                // The picker's menu comes from the login auth tree, org then device, and is null
                // if either node is missing.
                val list =
                    (getLoginBean(activity).auth?.find { it.value == "org" }?.children?.find { it.value == "device" }?.children)
                activity.startActivityForResult(
                    activity.intentFor<DispatchListActivity>(
                        "filter" to filter,
                        "auth" to Auth(
                            url_value = "device/device/index", name = select, value = "deviceSelect",
                            children = list, module = "org"
                        )
                    ), null
                ) {
                    // The two linkage pages route the picked device through handleOtherResult, and
                    // every other page stores it under p_flag.
                    val urlValue = getRootAuth(activity).url_value
                    if (urlValue == "alarm/alarm/setalarmlinkage" ||
                        urlValue == "alarm/alarm/editalarmlinkage"
                    )
                        handleOtherResult(activity, it)
                    else
                        activity.handleResult(it, "p_flag")
                }
            }

            override fun requestPerson(code: Int) {
                // Runs the interface's default body before building the request.
                super.requestPerson(code)
                var filter = HashMap<String, String?>()
                filter["org_id"] = getRequestMap(activity)["org_id"]?.value
                // A positive code limits the list to users with bindwx set; zero or a negative
                // code adds no such filter.
                if (code > 0)
                    filter["bindwx"] = "1"
                val select = activity.getString(R.string.base_select_member)
                val list = (getLoginBean(activity).auth?.find { it.value == "org" }?.children?.find { it.value == "userManage" }?.children)
                activity.startActivityForResult(
                    activity.intentFor<DispatchListActivity>(
                        "filter" to filter, "auth" to Auth(
                            url_value = "user/user/index", name = select, value = "userMultipleManage",
                            children = list, module = "org"
                        )
                    ), null
                ) { handlePersonsResult(activity, it) }
            }
        }
        // A null stored dialog skips showing.
        getAddResponseEventDialog(activity)?.show()
    }
}
