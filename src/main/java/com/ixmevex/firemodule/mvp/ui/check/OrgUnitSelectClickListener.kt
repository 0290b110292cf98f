/*
 * Opens DispatchListActivity as a unit picker whose children come from the org branch of the
 * logged-in user's auth tree. Whatever comes back is passed to the activity's handleOrgResult.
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
 * 巡检配置新增界面，选择巡检单位 被点击
 */
internal class OrgUnitSelectClickListener constructor(
    private val widget: LinerLayoutWidget, private val activity: CheckAddActivity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val title = activity.getString(R.string.base_select_point)
        // Takes the first entry with value org, then its first child unitManage; a missing level
        // or a null auth leaves authList null.
        val authList = activity.loginBean.auth?.firstOrNull {
            it.value == "org"
        }?.children?.firstOrNull {
            it.value == "unitManage"
        }?.children
        // Apart from children, every field here is a fixed string, and module org is shared with
        // the member picker.
        val auth = Auth(
            title = title, url_value = "user/org/index", value = "unitMultipleManageSelect", module = "org",
            children = authList
        )
        activity.startActivityForResult(activity.intentFor<DispatchListActivity>("auth" to auth), null) {
            // Only the result is passed, with no target widget, unlike the member and
            // monitor-point pickers.
            activity.handleOrgResult(it)
        }
    }
}
