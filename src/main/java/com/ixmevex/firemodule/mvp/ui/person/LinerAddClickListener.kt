/*
 * Opens DispatchListActivity with an Auth that names the org list url, the orgattr=wg filter and
 * the meshingMultipleSelect mode. It then merges the returned picks into the list widget. The
 * selectList extra is read as FireBean items, and each one whose id is not yet among the rows is
 * added as a BaseCommonBean of id and name.
 */
package com.ixmevex.firemodule.mvp.ui.person

import android.view.View
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity

/**
 * The add button of the networks list of the clock-in form: picks networks (several) and adds
 * those not yet in the list.
 */
class LinerAddClickListener(private val widget: LinerLayoutWidget, private val activity: BaseAddActivity) :
        View.OnClickListener {

    override fun onClick(v: View?) {
        val auth = Auth(title = activity.getString(R.string.fire_check_wg), url_value = "user/org/index", ext = "orgattr=wg",
                value = "meshingMultipleSelect", module = "base")
        // The lambda runs with the returned intent. A result without a selectList list, or a
        // widget without an adapter, changes nothing.
        activity.startActivityForResult<DispatchListActivity>("auth" to auth) { result ->
            @Suppress("UNCHECKED_CAST")
            val picked = result.getSerializableExtra("selectList") as? ArrayList<FireBean> ?: return@startActivityForResult
            val data = widget.mAdapter?.data ?: return@startActivityForResult
            // Ids are compared as strings: with rows 3 and 5 listed and 5 and 7 picked, only 7 is
            // added. A picked null id becomes an empty id, and a null name becomes an empty name.
            picked.filter { bean -> data.none { it.id == bean.id?.toString() } }
                    .forEach { data.add(BaseCommonBean(it.id?.toString() ?: "", it.name ?: "")) }
            // One refresh after the loop covers every added row.
            widget.mAdapter?.notifyDataSetChanged()
        }
    }
}
