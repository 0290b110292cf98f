package com.ixmevex.firemodule.mvp.ui.check

import android.view.View
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity

/**
 * Opens a multi-select list of patrol points, filtered to the organisation already chosen in the
 * form.
 */
class PatrolPointClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: CheckAddActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.startActivityForResult<DispatchListActivity>(
            "filter" to hashMapOf(
                "org_id" to CheckAddActivity.getCheckValues(activity)["org_id"]?.value
            ),
            "auth" to Auth(
                value = "org",
                name = activity.getString(R.string.base_select_point),
                submitUrl = "patrol/patrol/index",
                method = "patrolMultipleSelect",
                children = CheckAddActivity.getLoginBean(activity)
                    .auth?.find { it.value == "org" }
                    ?.children?.find { it.value == "patrol" }
                    ?.children
            )
        ) {
            CheckAddActivity.handleActivityIntent(activity, it)
        }
    }
}
