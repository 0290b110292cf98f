/*
 * Opens the shared list-selection screen so the user can pick organization units, and sends the
 * returned intent to the activity's organization handler.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View

import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity

import org.jetbrains.anko.intentFor

class PointSelectClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: CheckAddActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Only an auth extra is passed, so unlike the device pickers the list is not narrowed by
        // any form value. The children are the permissions under "unitManage" in the "org" group,
        // or null if either level is missing.
        val pairs =
            arrayOf(
                "auth" to Auth(
                    name = activity.getString(R.string.base_select_point),
                    url_value = "user/org/index",
                    value = "unitMultipleManageSelect",
                    module = "org",
                    children = activity.loginBean.auth?.find { group -> group.value == "org" }?.children?.find { group -> group.value == "unitManage" }?.children
                )
            )
        // When the selection screen finishes, its result intent is handed to handleOrgResult.
        activity.startActivityForResult(activity.intentFor<DispatchListActivity>(*pairs), null
        ) { intent ->
            activity.handleOrgResult(intent)
        }
    }
}
