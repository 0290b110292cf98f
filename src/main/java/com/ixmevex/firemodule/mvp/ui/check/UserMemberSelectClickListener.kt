/*
 * Opens DispatchListActivity as a user picker for inspection members, then adds the chosen result
 * to this listener's own widget through the activity's handleMemberResult. Its children come from
 * the org and userManage branch of the logged-in user's auth tree. The unit picker reads the same
 * org entry but takes unitManage instead.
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
 * 巡检配置新增界面，选择 巡检成员 被点击
 */
internal class UserMemberSelectClickListener constructor(
    private val widget: LinerLayoutWidget, private val activity: CheckAddActivity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val title = activity.getString(R.string.base_select_member)
        // If auth is null or either level is not found, authList is null and the picker is given
        // no children.
        val authList = activity.loginBean.auth?.firstOrNull {
            it.value == "org"
        }?.children?.firstOrNull {
            it.value == "userManage"
        }?.children
        // module org matches the unit picker, while url_value and value are the ones used for the
        // user list.
        val auth = Auth(
            title = title, url_value = "user/user/index", value = "userMultipleManage", module = "org",
            children = authList
        )
        activity.startActivityForResult(activity.intentFor<DispatchListActivity>("auth" to auth), null) {
            // Unlike the unit and monitor-point pickers, the result goes to this listener's own
            // widget.
            activity.handleMemberResult(it, widget)
        }
    }
}
