/*
 * Drives one shared list screen whose behaviour is chosen by the list-type string from
 * getListType(). For each type it decides which filter entries the side panel shows, which item
 * layout and divider the list uses, how each filter entry collects a value, and what tapping a row
 * does. initRightRecyclerView registers filter keys, and filterHandle later receives those same
 * keys, writes the chosen value into getFilterParams() and shows the chosen text on the entry's
 * label. initRecyclerSet installs a FireCommonListAdapter and reports divider spacing and colour
 * through its callback. recyclerViewItemClick either opens a detail screen, toggles a check mark,
 * or hands the tapped row back to the calling activity and closes it.
 */
package com.ixmevex.firemodule.mvp.ui.other

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.callback.SenseDataTypeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.mvp.ui.common.TreeDataActivity
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.icon.RouteUtils2
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.ui.av.FastBroadActivity
import com.ixmevex.firemodule.mvp.ui.base.BaseListFragment
import com.tencent.bugly.Bugly
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import org.jetbrains.anko.intentFor
import java.io.Serializable

/**
 * List fragment whose adapter, filter map, parameter map and disposables all come from
 * BaseListFragment. Only the list-type string decides how each override below behaves.
 */
class OtherListFragment:BaseListFragment() {
    /**
     * Registers side-panel filter entries as a key and a label. Each key registered here has a
     * matching case in filterHandle. Types not listed here get no filter entries.
     */
    override fun initRightRecyclerView() {
        when (getListType()) { //只有这些页面才有
            "room", "build", "floor", "village" -> {
                // Area scope filter for the building-related lists. Choosing it opens a tree
                // picker rather than a dialog.
                addFilterItem("belongArea", getString(R.string.fire_belong_area))
            }
            "memberSelect" -> {
                // Each of these keys leads to a dictionary picker in filterHandle, except "attr"
                // and "zzmm", which use the same helper with different codes.
                addFilterItem("sex", getString(R.string.base_sex))
                addFilterItem("education", getString(R.string.base_education))
                addFilterItem("attr", getString(R.string.base_member_type))
                addFilterItem("native_place", getString(R.string.base_native_place))
                addFilterItem("zzmm", getString(R.string.base_zzmm))
            }
            "senseSelect", "senseMultipleSelect" -> {
                // Sensor-type filter used by both single and multiple sensor selection.
                addFilterItem("t", getString(R.string.fire_sense_type))
            }
            "fastBroadList" -> {
                addFilterItem("broad_type", getString(R.string.av_broad_type))   //播报分类
            }
        }
    }

    /**
     * Sets up the adapter for the current type. Every adapter starts with an empty FireBean list
     * and is given the type string so it can bind rows to match. param(space, color) sets divider
     * spacing and colour. Branches that never call it pass no divider settings. Unknown types
     * install no adapter at all.
     */
    override fun initRecyclerSet(param: (space: Int, color: Int) -> Unit) {
        when (getListType()) {
            "memberBadList" -> {
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_behavior_constrainlayout,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
            }
            "floorList", "floor" -> {
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_buid_flow_recyclerview,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                // Unlike the other branches, which pass converted dp values or 5, this one passes
                // -1 as the spacing.
                param(-1, Color.TRANSPARENT)
            }
            "fastBroadList" -> {//快捷播报列表
                // Filter button is shown only for types that registered filter entries in
                // initRightRecyclerView.
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_item_fast_broad_list,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                // Spacing is converted from 1dp to pixels using the application context. carSelect
                // and memberSelect pass a raw 5 instead.
                param(ViewHelper.dip2px(Bugly.applicationContext, 1f), Color.LTGRAY)
            }
            "selectSingOut" -> { //邀请与会人 选择成员
                // Used for inviting meeting members. Rows are toggled in recyclerViewItemClick
                // instead of returning a single pick.
                setSelectMode(false)
                //标题设置全选按钮
                activity?.findViewById<TextView>(R.id.tv_head)?.run {
                    text = getString(R.string.fire_select_all)
                    visibility = View.VISIBLE
                }
                // Search bar is hidden for this picker.
                requireView().findViewById<AppBarLayout>(R.id.llSearch).visibility = View.GONE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_invite_meeting_member_listview,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                param(ViewHelper.dip2px(Bugly.applicationContext, 3f), Color.TRANSPARENT)
            }
            "carSelect" -> {//车辆选择  不需要筛选
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_list_build_recyclerview,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                param(5, Color.WHITE)
            }
            "memberSelect" -> { //人员选择 开放筛选
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_item_member_constrainlayout,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                param(5, Color.WHITE)
            }
            "roomList", "room" -> {
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_list_build_recyclerview,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                param(ViewHelper.dip2px(Bugly.applicationContext, 6f), Color.TRANSPARENT)
            }
            "car" -> {
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_list_build_recyclerview,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                param(ViewHelper.dip2px(Bugly.applicationContext, 5f), Color.TRANSPARENT)
            }
            "role", "roleSelect" -> { //角色页面  未携带机构参数时开放筛选
                // Filtering is opened only when the caller passed no org_id. A null parameter map
                // also counts as no org_id. In that case org_id is defaulted to the logged-in
                // user's belong_org, which is stored as null when there is no login info. When the
                // caller did pass org_id, the filter button stays hidden and no default is added.
                if (getParamMap() == null || getParamMap()?.containsKey("org_id") == false) {
                    requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                    getFilterParams().put(
                        "org_id",
                        getLoginBean()?.info?.belong_org?.toString())
                }
                // Both role and roleSelect use this layout, but only roleSelect has a click branch
                // below. Tapping a row in role does nothing.
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_buid_flow_recyclerview,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
            }
            "build" -> { //楼栋  开启筛选
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_list_build_recyclerview,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                param(ViewHelper.dip2px(Bugly.applicationContext, 5f), Color.TRANSPARENT)
            }
            "roomBadList" -> {
                // Search bar is hidden, and no divider callback is made for this list.
                requireView().findViewById<AppBarLayout>(R.id.llSearch).visibility = View.GONE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_item_irregularity_constrainlayout,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
            }
            "senseSelect", "senseMultipleSelect" -> { //传感器选择
                // Shared by single and multiple sensor selection. The click handler tells the two
                // apart.
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_item_sense,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                param(ViewHelper.dip2px(Bugly.applicationContext, 1f), Color.LTGRAY)
            }
            "village" -> { //村 开启筛选
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.base_item_buid_flow_recyclerview,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                param(ViewHelper.dip2px(Bugly.applicationContext, 5f), Color.TRANSPARENT)
            }
            "useAddress" -> { //选择坐标
                setListAdapter(
                    FireCommonListAdapter(
                        R.layout.fire_item_address_listview,
                        ArrayList<FireBean>(),
                        getListType()
                    )
                )
                param(ViewHelper.dip2px(Bugly.applicationContext, 8f), Color.TRANSPARENT)
            }
            else -> {
            }
        }
        // These four types always show the filter button. Room and floor rely on this check,
        // because their branches above never show it. The village and build branches already
        // showed it, so this repeats that harmlessly.
        if (getListType() in arrayOf("village", "build", "room", "floor")) { //必须筛选的  默认开启
            requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
        }

    }

    //添加筛选条目处理
    override fun filterHandle(
        parameters: String,
        view: TextView
    ) {

        // parameters is the key registered in initRightRecyclerView. view is that entry's label
        // and receives the chosen display text.
        when (parameters) {
            "belongArea" -> {  //所属地域  直接进入树形选择页面
                // Opens the tree picker for the admin area. The trailing lambda runs with the
                // result intent when the picker returns.
                requireActivity().startActivityForResult(
                    requireActivity().intentFor<TreeDataActivity>(
                        "type" to "adminScopeSelect",
                        "title" to getString(R.string.fire_select_belong_area),
                        "module" to AppConfig.fireLoginKey,
                        "url" to "system/system/getBaseDataTree?type=E"
                    ),
                    null
                ) {
                    // Label shows the picked name even when the tree returns no parameter key.
                    view.text = it.getStringExtra("selectName")
                    // Clears every region level before storing the new one, so at most one of
                    // these region keys stays in the filter. If the tree returns, for example, a
                    // city key, any province key left from an earlier pick is dropped.
                    getFilterParams().remove("province")
                    getFilterParams().remove("city")
                    getFilterParams().remove("area")
                    getFilterParams().remove("county")
                    // An empty key means the region filter ends up fully cleared rather than set.
                    if (!it.getStringExtra("parameters").isNullOrEmpty()) {
                        getFilterParams().put(
                            it.getStringExtra("parameters"),
                            it.getStringExtra("select")
                        )
                    }
                }
            }
            "native_place" -> {//籍贯
                // selectDict receives a dictionary code together with the filter key and label.
                // The same pattern is used for sex, education, attr and zzmm.
                selectDict("122", parameters, view)
            }
            "education" -> { //文化程度
                selectDict("121", parameters, view)
            }
            "t" -> {  //传感器选择
                // Sensor types load asynchronously. The subscription is added to
                // compositeDisposable so it is disposed together with the fragment's other
                // subscriptions.
                compositeDisposable.add(
                    SensorTypeRepository.loadSensorTypes(object : SenseDataTypeListener {
                        override fun getTypeSucceed(data: ArrayList<SensorType>) {//加载列表
                            var typeAlert = DialogFactory.createDialog(2, activity)
                            // Dialog items follow the order of data, so the chosen position
                            // indexes straight back into data. The type's code goes into the
                            // filter, and its name goes on the label.
                            typeAlert.setItems(data.map { it.name }.toTypedArray())
                                .setTitle(getString(R.string.base_select))
                                .setListener(object : SingleChoiceListener {
                                    override fun onSelected(position: Int) {
                                        getFilterParams().put(parameters, data[position].code)
                                        view.text = data[position].name
                                    }
                                }).show()
                        }
                    })
                )
            }
            "sex" -> {//性别
                selectDict("120", parameters, view)
            }
            "attr" -> {//人员属性
                selectDict("130", parameters, view)
            }
            "zzmm" -> {//政治面貌
                selectDict("132", parameters, view)
            }
            "broad_type" -> {
                // Order matters: the position of each entry in this array maps to the stored
                // broad_type value below.
                val items = arrayOf(
                    getString(R.string.av_avbroadcast),
                    getString(R.string.av_video_broadcast),
                    getString(R.string.av_audio_broadcast)
                )
                DialogFactory.createDialog(2, activity)
                    .setItems(items)
                    .setTitle(getString(R.string.base_select))
                    .setListener(object : SingleChoiceListener {
                        override fun onSelected(position: Int) {
                            // Position maps to a one-based code. For example, choosing the second
                            // entry (video broadcast) stores broad_type "2".
                            when (position) {
                                0 -> {
                                    getFilterParams().put("broad_type", "1")
                                }
                                1 -> {
                                    getFilterParams().put("broad_type", "2")
                                }
                                2 -> {
                                    getFilterParams().put("broad_type", "3")
                                }
                            }
                            // Label takes the chosen item's text, whatever the position.
                            view.text = items[position]
                        }
                    }).show()
            }


        }

    }

    /**
     * Handles a row tap according to the list type. Picker types return the row to the calling
     * activity and finish it. List types navigate to a detail screen.
     */
    override fun recyclerViewItemClick(
        bean: FireBean,
        position: Int
    ) {

        when (getListType()) {
            "memberBadList" -> {
                // Opens the multi-detail screen for a bad-record row. A missing id is sent as 0,
                // and ischeck is passed through as it is.
                ARouter.getInstance()
                    .build("/main/MultiDetailActivity")
                    .withInt("id", bean.id ?: 0)
                    .withString("type", "badList")
                    .withString("ischeck",bean.ischeck)
                    .navigation()
            }
            "fastBroadList" -> {
                val intent = Intent(activity, FastBroadActivity::class.java)
                // The whole bean is passed to the fast broadcast screen as a Serializable extra.
                intent.putExtra("bean", bean as Serializable)
                startActivity(intent)
            }
            "selectSingOut", "senseMultipleSelect" -> { //执行多选选择
                // Multi-select flips the row's customCheck flag in place and redraws the whole
                // list. Nothing is returned to the caller at this point.
                bean.customCheck = !bean.customCheck
                mAdapter.notifyDataSetChanged()
            }
            "carSelect" -> { //车辆选择
                // Car picker result: "selectName" carries the car's code, not its name, and
                // "select" carries the id as a string, or "" when the id is null.
                activity?.run {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().apply {
                            putExtra(
                                "selectName",
                                (mAdapter.getData()[position] as FireBean).code
                            )
                            putExtra(
                                "select",
                                (mAdapter.getData()[position] as FireBean).id?.toString() ?: ""
                            )
                        }
                    )
                }
                // Finishes the activity after setting the result, so the caller receives the pick
                // right away.
                activity?.finish()
            }
            "memberSelect" -> { //选择人员
                // Member picker result: the same keys as the car picker, but "selectName" holds
                // the member's name.
                activity?.run {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().apply {
                            putExtra(
                                "selectName",
                                (mAdapter.getData()[position] as FireBean).name
                            )
                            putExtra(
                                "select",
                                (mAdapter.getData()[position] as FireBean).id?.toString() ?: ""
                            )
                        }
                    )
                }
                activity?.finish()
            }
            "roomList", "villageList", "buildList", "floorList", "pt", "car", "room", "build", "floor", "village" -> {
                // Detail route is built from RouteUtils2's head and the current auth's module. The
                // screen receives the auth, the bean, the id (0 when missing) and the list type.
                with(ARouter.getInstance()
                    .build(
                        "/${RouteUtils2.getRouteHead()}/${getCurrentAuth()?.module}/detail"
                    )
                ) {
                    withSerializable(
                        "auth",
                        getCurrentAuth()
                    ).withSerializable("bean", bean)
                        .withInt("id", bean.id ?: 0)
                        .withString("type", getListType())
                        .navigation()
                }
            }
            "senseSelect" -> {
                // Single sensor picker returns the whole row object under "bean" rather than
                // separate name and id keys.
                activity?.run {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().apply {
                            putExtra(
                                "bean", mAdapter.getData()[position] as Serializable
                            )
                        }
                    )
                }
                activity?.finish()
            }
            "roleSelect" -> { //选择角色  携带返回
                // Role picker returns the name as "selectName" and the role code as "select",
                // using "" when the code is null.
                activity?.run {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().apply {
                            putExtra(
                                "selectName",
                                (mAdapter.getData()[position] as FireBean).name
                            )
                            putExtra(
                                "select",
                                (mAdapter.getData()[position] as FireBean).code ?: ""
                            )
                        }
                    )
                }
                activity?.finish()
            }
            "useAddress" -> { //选择坐标
                // Coordinate picker returns "lat" as it is. "lng" and "zoom" fall back to "" when
                // null.
                activity?.run {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().apply {
                            putExtra(
                                "lat",
                                (mAdapter.getData()[position] as FireBean).lat
                            )
                            putExtra(
                                "lng",
                                (mAdapter.getData()[position] as FireBean).lng ?: ""
                            )
                            putExtra(
                                "zoom",
                                (mAdapter.getData()[position] as FireBean).zoom ?: ""
                            )
                        }
                    )
                }
                activity?.finish()
            }
        }
    }
}
