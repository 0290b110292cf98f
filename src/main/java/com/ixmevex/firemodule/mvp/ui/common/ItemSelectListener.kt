/*
 * Handles a single-choice pick in DispatchListActivity by opening a screen for the chosen auth
 * entry. The entry's value is checked first. "signoff" opens a zone picker whose result goes to
 * the presenter, and "startConference" opens the meeting creation route. Every other pick is
 * routed by the activity's list type, and most types first tag the entry's url_value with an
 * orgattr query parameter before opening that entry's module add page. authList(activity)[index]
 * is looked up afresh at each use.
 */
package com.ixmevex.firemodule.mvp.ui.common

import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener

/**
 * 列表选择监听器
 * @param activity DispatchListActivity 所在的Activity
 */
internal class ItemSelectListener(private val activity: DispatchListActivity) : SingleChoiceListener {

    /**
     * index is applied directly to authList(activity), so it must lie within that list's bounds.
     */
    override fun onSelected(index: Int) {
        when (authList(activity)[index].value) {
            "signoff" -> {
                // When the picker returns, the callback shows the progress dialog and then calls
                // unsetTodayNetCheck. A missing or non-ArrayList selectList extra reaches it as
                // null. The return below keeps signoff out of the list-type routing.
                activity.skipForResult<DispatchListActivity>("patrol/work/getTodayNetCheck", "selectSingOut", activity.getString(R.string.fire_select_sign_out_zone)) {
                    activity.progressDialog.show()
                    (it.getSerializableExtra("selectList") as? ArrayList<FireBean>).let { presenter(activity).unsetTodayNetCheck(it) }
                }
                return
            }
            "startConference" -> {
                //点击发起会议
                ARouter.getInstance().build("/av/CreateMeetingActivity")
                        .withString("key", AppConfig.fireLoginKey)
                        .withString("selectPath", "/fire/FireBroadSelectActivity")
                        .navigation()
                return
            }
        }
        // This is reached only when value matched neither special case. List types not named here
        // fall through to the generic route at the end.
        when (listType(activity)) {
            "gov" -> {
                // The tag is appended only when url_value is non-null and lacks "orgattr", because
                // null makes the comparison false. For example, "a/b" becomes "a/b?orgattr=xz",
                // while null or an already tagged URL stays unchanged. The change is stored on the
                // list entry, so picking it again does not append twice.
                authList(activity)[index].url_value.let {
                    if (it?.contains("orgattr") == false)
                        authList(activity)[index].url_value = "$it?orgattr=xz"
                }
                // The modified entry goes out as the "auth" extra, so the target page receives the
                // tagged url_value.
                ARouter.getInstance().build("/fire/${authList(activity)[index].module}/add")
                        .withSerializable("auth", authList(activity)[index])
                        .navigation()
                return
            }
            "meshing" -> {
                authList(activity)[index].url_value.let {
                    if (it?.contains("orgattr") == false)
                        authList(activity)[index].url_value = "$it?orgattr=wg"
                }
                ARouter.getInstance().build("/fire/${authList(activity)[index].module}/add")
                        .withSerializable("auth", authList(activity)[index])
                        .navigation()
                return
            }
            "microFirehouse" -> {
                authList(activity)[index].url_value.let {
                    if (it?.contains("orgattr") == false)
                        authList(activity)[index].url_value = "$it?orgattr=xfz"
                }
                ARouter.getInstance().build("/fire/${authList(activity)[index].module}/add")
                        .withSerializable("auth", authList(activity)[index])
                        .navigation()
                return
            }
            "envirList" -> {
                authList(activity)[index].url_value.let {
                    if (it?.contains("orgattr") == false)
                        authList(activity)[index].url_value = "$it?orgattr=hb"
                }
                ARouter.getInstance().build("/fire/${authList(activity)[index].module}/add")
                        .withSerializable("auth", authList(activity)[index])
                        .navigation()
                return
            }
            "repair" -> {
                authList(activity)[index].url_value.let {
                    if (it?.contains("orgattr") == false)
                        authList(activity)[index].url_value = "$it?orgattr=wb"
                }
                ARouter.getInstance().build("/fire/${authList(activity)[index].module}/add")
                        .withSerializable("auth", authList(activity)[index])
                        .navigation()
                return
            }
            "repairLog" -> {
                // repairLog ignores the entry's module and leaves url_value untouched, always
                // opening the org add page.
                ARouter.getInstance().build("/fire/org/add")
                        .withSerializable("auth", authList(activity)[index])
                        .navigation()
                return
            }
            "fire" -> {
                authList(activity)[index].url_value.let {
                    if (it?.contains("orgattr") == false)
                        authList(activity)[index].url_value = "$it?orgattr=xf"
                }
                ARouter.getInstance().build("/fire/${authList(activity)[index].module}/add")
                        .withSerializable("auth", authList(activity)[index])
                        .navigation()
                return
            }
        }
        // This is the fallback for any other list type: it navigates with the entry unchanged.
        ARouter.getInstance().build("/fire/${authList(activity)[index].module}/add")
                .withSerializable("auth", authList(activity)[index])
                .navigation()
    }
}
