/*
 * Opens the shared list-selection screen so the user can pick fire installations for the check
 * being added. The list is filtered by the organization chosen on the form. The intent that comes
 * back is routed to the activity's facility handler.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View

import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity

import org.jetbrains.anko.intentFor

class FireDeviceSelectClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: CheckAddActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The pairs are sent as intent extras, and unlike the device picker this filter has no
        // filterusers flag. The children come from the "fireDevice" entry under the "org" group,
        // or are null if either level is absent.
        val pairs =
            arrayOf(
                "filter" to HashMap<String, Any?>().apply {
                    // The key is put even when the form has no organization, so the filter then
                    // carries a null value.
                    put("org_id", activity.itemMap["org_id"]?.value)
                },
                "auth" to Auth(
                    name = activity.getString(R.string.base_select_installition),
                    url_value = "patrol/patrol/patrolFacilitiesList",
                    value = "fireDeviceMultipleSelect",
                    module = "org",
                    children = activity.loginBean.auth?.find { group -> group.value == "org" }?.children?.find { group -> group.value == "fireDevice" }?.children
                )
            )
        // The result intent from the selection screen is forwarded to handleFacilityResult.
        activity.startActivityForResult(activity.intentFor<DispatchListActivity>(*pairs), null
        ) { intent ->
            activity.handleFacilityResult(intent)
        }
    }
}
