/*
 * Opens a multi-select device list filtered to the organisation chosen on the form, and hands the
 * picked devices to the activity's handleDeviceResult.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View

import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity

class SelectDeviceClickListener(val widget: LinerLayoutWidget, val activity: CheckAddActivity) : View.OnClickListener{
    override fun onClick(view: View?) {
        // If the form has no org_id entry, the filter value is null and the list still opens.
        val orgItem = activity.itemMap.get("org_id") as AddItem?
        val filterMap: HashMap<String, String?> = HashMap()
        filterMap.put("org_id", orgItem?.value)
        filterMap.put("filterusers", "1")
        var title = activity.getString(R.string.base_select_device)
        // Reads the login data's org permission and its device entry; the result is null if either
        // is absent.
        val children = activity.loginBean.auth?.firstOrNull { it.value == "org" }?.children?.firstOrNull { it.value == "device" }?.children
        activity.startActivityForResult<DispatchListActivity>("filter" to filterMap, "auth" to Auth(value = "deviceMultipleSelect",title = title, children = children, module = "org", url_value = "device/device/index")) { activity.handleDeviceResult(it) }
    }

}
