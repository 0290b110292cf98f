/*
 * Opens DispatchListActivity as a monitor-point picker for the inspection configuration add
 * screen, and hands what comes back to the activity. The picker's children come from the logged-in
 * user's auth tree. The result is routed to the activity's mLinearLayout6, not to the widget this
 * listener was built with.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import org.jetbrains.anko.intentFor

/**
 * 巡检配置新增界面，选择监控点 被点击
 */
internal class MonitorPointSelectClickListener constructor(
    private val widget: LinerLayoutWidget, private val activity: CheckAddActivity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val title = activity.getString(R.string.fire_select_mp)
        // Takes the first auth entry with value alarm, then its first child with value
        // monitorPoint; if auth is null or either level is missing, authList ends up null.
        val authList = activity.loginBean.auth?.firstOrNull {
            it.value == "alarm"
        }?.children?.firstOrNull {
            it.value == "monitorPoint"
        }?.children
        // Only children depends on the user; title, url_value, value and module are fixed for this
        // picker and travel to DispatchListActivity under the extra key auth.
        val auth = Auth(
            title = title, url_value = "alarm/monitor/getmonitorpointlist", value = "monitorPointMultipleSelect",
            module = "alarm",
            children = authList
        )
        activity.startActivityForResult(activity.intentFor<DispatchListActivity>("auth" to auth), null) {
            // mLinearLayout6 is forced non-null, so it must be set on the activity before a result
            // arrives, or this throws.
            activity.handleMemberResult(it, activity.mLinearLayout6!!)
        }
    }
}
