/*
 * Opens a list screen for picking fire devices when the bound view is clicked, then hands the
 * picked result to the check-add activity. The request carries an org_id filter read from the
 * activity's itemMap, plus an Auth entry whose children come from the login's auth node "org",
 * then its child "fireDevice".
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.basemodule.bean.Auth
import org.jetbrains.anko.intentFor

class FireDeviceSelectClickListener2(val widget: LinerLayoutWidget ,val activity: CheckAddActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // If itemMap has no org_id item, the filter value is null; if either auth node is absent,
        // children is null.
        startActivityForResult(activity,activity.intentFor<DispatchListActivity>("filter" to hashMapOf("org_id"
                to (activity.itemMap["org_id"] as AddItem?)?.value),
                "auth" to Auth(title = activity.getString(R.string.base_select_installition),
                        url_value = "patrol/patrol/patrolFacilitiesList",
                        value = "fireDeviceMultipleSelect",
                        children = activity.loginBean.auth?.firstOrNull { it.value == "org" }
                                ?.children?.firstOrNull { it.value == "fireDevice" }?.children,
                        module = "org")
        ),null,{
            // The listener keeps no state; all handling of the returned result is left to the
            // activity.
            activity.handleFacilityResult(it)
        })

    }


}
