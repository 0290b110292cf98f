/*
 * ConferenceListFragment sets up a BaseListFragment for two meeting list types,
 * "preConferenceList" and "conferenceList". It registers two filter fields, and when one is tapped
 * it opens either an org selection screen or a dictionary picker. It installs an adapter whose
 * item layout and spacing depend on getListType(), and item taps go to a routed detail page. The
 * filter keys given to addFilterItem are the same strings that filterHandle branches on and that
 * handleSelectResult stores results under, so they must stay in step.
 */
package com.ixmevex.firemodule.mvp.ui.conference

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseListFragment
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.tencent.bugly.Bugly

class ConferenceListFragment : BaseListFragment() {

    /**
     * Each key here needs a matching branch in filterHandle; a key with no branch does nothing
     * when tapped.
     */
    override fun initRightRecyclerView() {
        addFilterItem("org_id", getString(R.string.base_belong_org))
        addFilterItem("t", getString(R.string.fire_meeting_type))
    }

    override fun filterHandle(parameters: String, view: TextView) {
        when (parameters) {
            "org_id" -> {
                // units below the "org" -> "unitManage" permission node of the logged-in user
                val children = getLoginBean()?.auth
                    ?.firstOrNull { it.value == "org" }?.children
                    ?.firstOrNull { it.value == "unitManage" }?.children
                // The chain yields null when the logged-in user has no "org" node or that node has
                // no "unitManage" child, and that null is passed into Auth as children unchanged.
                startActivityForResult<DispatchListActivity>(
                    "auth" to Auth(
                        title = getString(R.string.base_select_belong_org),
                        url_value = "user/org/index",
                        value = "unitManageSelect",
                        module = "org",
                        children = children
                    )
                ) {
                    // The selection is saved under the same "org_id" key that was registered in
                    // initRightRecyclerView.
                    handleSelectResult(it, "org_id")
                }
            }
            "t" -> {
                // The fixed dictionary id, the filter key and the tapped view are handed on to
                // selectDict.
                selectDict("39", parameters, view)
            }
        }
    }

    override fun initRecyclerSet(param: (space: Int, spaceLeftRight: Int) -> Unit) {
        // Any other list type matches no branch, so no adapter is set and param is never called.
        when (getListType()) {
            "preConferenceList" -> {
                val filter = requireView().findViewById<AppCompatButton>(R.id.tvFilter)
                filter.visibility = View.VISIBLE
                val list = arrayListOf<FireBean>()
                setListAdapter(FireCommonListAdapter(R.layout.base_item_device_group_recyclerview, list, getListType()))
                // Item spacing is 3 dp turned into pixels, with 0 left/right spacing; the
                // conference list below uses 0 dp instead.
                param(ViewHelper.dip2px(Bugly.applicationContext,3f),0)
            }
            "conferenceList" -> {
                val filter = requireView().findViewById<AppCompatButton>(R.id.tvFilter)
                filter.visibility = View.VISIBLE
                val list = arrayListOf<FireBean>()
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_meeting_recyclerview, list, getListType()))
                param(ViewHelper.dip2px(Bugly.applicationContext,0f),0)
            }
        }
    }

    override fun recyclerViewItemClick(bean: FireBean, position: Int) {
        // A null bean id is sent as 0; the current auth and the list type travel with the bean so
        // the detail page knows which list opened it.
        ARouter.getInstance().build("/fire/conference/detail").withSerializable("auth", getCurrentAuth())
            .withSerializable("bean", bean).withInt("id", bean.id ?: 0).withString("type", getListType()).navigation()
    }
}
