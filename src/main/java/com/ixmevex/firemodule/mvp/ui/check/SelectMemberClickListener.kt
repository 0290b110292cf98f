/*
 * Opens an unfiltered multi-select user list and passes the result, together with this listener's
 * widget, to the activity's handleMemberResult.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View

import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity

class SelectMemberClickListener(val widget: LinerLayoutWidget, val activity: CheckAddActivity) : View.OnClickListener{
    override fun onClick(view: View?) {
        var title = activity.getString(R.string.base_select_member)
        // Reads the org permission's userManage entry from the login data; it is null if either
        // level is absent, and the Auth is still sent.
        val children = activity.loginBean.auth?.firstOrNull { it.value == "org" }?.children?.firstOrNull { it.value == "userManage" }?.children
        activity.startActivityForResult<DispatchListActivity>("auth" to Auth(value = "userMultipleManage",title = title, children = children, module = "org", url_value = "user/user/index")) { activity.handleMemberResult(it, widget) }
    }

}
