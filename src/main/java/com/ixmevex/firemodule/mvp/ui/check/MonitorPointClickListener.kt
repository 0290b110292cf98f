/*
 * Opens DispatchListActivity as a multi-select list of monitor points, loaded from the alarm
 * monitor-point list URL. The Auth also carries permission entries taken from the login data. The
 * chosen items come back through the callback and go to handleMemberResult.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity

class MonitorPointClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: CheckAddActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // children walks the login auth tree: the "alarm" entry, then its "monitorPoint" child,
        // then that child's children. If any level is missing, children is null.
        activity.startActivityForResult<DispatchListActivity>(
            "auth" to Auth(
                module = "alarm",
                name = activity.getString(R.string.fire_select_mp),
                url_value = "alarm/monitor/getmonitorpointlist",
                value = "monitorPointMultipleSelect",
                children = activity.loginBean
                .auth?.find { it.value == "alarm"}
                ?.children?.find { it.value == "monitorPoint" }
                ?.children
            )
        ) {
            // The result is applied to the activity's mLinearLayout6, which must be set by then or
            // !! throws.
            val widget =
                activity.mLinearLayout6!!
            activity.handleMemberResult(it, widget)
        }
    }
}
