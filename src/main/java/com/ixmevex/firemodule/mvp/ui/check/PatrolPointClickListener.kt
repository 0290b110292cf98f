/*
 * Opens DispatchListActivity as a multi-select list of patrol points, limited to the organization
 * already picked in the form. It passes a filter map plus an Auth with the patrol list URL and the
 * login permission entries found under "org" then "patrol". The selection returns through the
 * callback to handlePointResult.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity

class PatrolPointClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: CheckAddActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // org_id is read from itemMap at click time. If no organization was chosen, the filter
        // still holds the key, with a null value.
        activity.startActivityForResult<DispatchListActivity>(
            "filter" to hashMapOf(
                "org_id" to activity.itemMap["org_id"]?.value
            ),
            "auth" to Auth(
                module = "org",
                name = activity.getString(R.string.base_select_point),
                url_value = "patrol/patrol/index",
                value = "patrolMultipleSelect",
                children = activity.loginBean
                    .auth?.find { it.value == "org" }
                    ?.children?.find { it.value == "patrol" }
                    ?.children
            )
        ) {
            // "it" is the result handed back by the picker.
            activity.handlePointResult(it)
        }
    }
}
