/*
 * Opens the shared list-selection screen so the user can pick devices for the check being added.
 * The list is narrowed to the organization already chosen on the form. When the screen returns,
 * its intent is passed to the activity's device handler.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View

import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity

import org.jetbrains.anko.intentFor

class DeviceSelectClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: CheckAddActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // org_id comes from the form's current value. If the entry or its value is missing, the
        // key is still stored with null.
        val filter = HashMap<String, Any?>()
        filter["org_id"] = activity.itemMap["org_id"]?.value
        filter["filterusers"] = "1"
        // Each pair becomes an intent extra. The children are the permissions under the "device"
        // entry of the "org" group in the login auth list, or null if either level is absent.
        val pairs = arrayOf(
            "filter" to filter,
            "auth" to Auth(
                name = activity.getString(R.string.base_select_device),
                url_value = "device/device/index",
                value = "deviceMultipleSelect",
                module = "org",
                children = activity.loginBean.auth?.find { group -> group.value == "org" }?.children?.find { group -> group.value == "device" }?.children
            )
        )
        // The lambda receives the result intent from the selection screen and hands it to
        // handleDeviceResult.
        activity.startActivityForResult(activity.intentFor<DispatchListActivity>(*pairs), null
        ) { intent ->
            activity.handleDeviceResult(intent)
        }
    }
}
