/*
 * Opens a list screen for picking patrol points on click and passes the picked result to the
 * activity's handlePointResult. It filters by the org_id item in itemMap, and its Auth entry names
 * the patrol index endpoint and takes its children from the login's auth node "org", then its
 * child "patrol".
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import org.jetbrains.anko.intentFor

class PatrolPointSelectClickListener(val widget: LinerLayoutWidget ,val activity: CheckAddActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A missing org_id item leaves the filter's org_id value null.
        startActivityForResult(activity,activity.intentFor<DispatchListActivity>("filter" to hashMapOf("org_id"
                to (activity.itemMap["org_id"] as AddItem?)?.value)
                , "auth" to Auth(title = activity.getString(R.string.base_select_point),
                url_value = "patrol/patrol/index",
                value = "patrolMultipleSelect",
                children = activity.loginBean.auth?.firstOrNull { it.value == "org" }
                        ?.children?.firstOrNull { it.value == "patrol" }?.children,
                        module = "org"
        )),null,{
            activity.handlePointResult(it)
        })

    }


}
