/*
 * Builds the filter panel, list adapter and item-click routing for several alarm-related list
 * screens, choosing each by the string from getListType(). initRightRecyclerView registers filter
 * keys per list type, and a tap on one of them comes back through filterHandle, which loads
 * options and stores the picked code in getFilterParams(). The region filters form a chain
 * (province, city, area, county, street): each level needs its parent's code already in the filter
 * map, and picking a level clears every level below it. View lookups go through a per-id cache
 * that is emptied in onDestroyView.
 */
package com.ixmevex.firemodule.mvp.ui.alarm

import android.graphics.Color
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.callback.HttpDictListener
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.ui.base.BaseListFragment
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.tencent.bugly.Bugly
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import org.jetbrains.anko.intentFor

class AlarmListFragment : BaseListFragment() {

    /**
     * Created lazily on first lookup and keyed by view id; a stored null means the id was looked
     * up but not found, so it is searched again next time.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Registers the filter keys shown for the current list type; each key string is what
     * filterHandle later receives as parameters. "alarmLogFragment" and any unlisted type register
     * no filters.
     */
    override fun initRightRecyclerView() {
        when (getListType()) {
            "monitorPoint", "monitorPointMultipleSelect", "alarmPoint" -> {
                addFilterItem("org_id", getString(R.string.base_belong_org))
                addFilterItem("alarmdevice", getString(R.string.fire_alarm_status))
                addFilterItem("orgtype", getString(R.string.base_org_type))
                addFilterItem("industy", getString(R.string.base_industry))
                addFilterItem("province", getString(R.string.base_province))
                addFilterItem("city", getString(R.string.base_city))
                addFilterItem("area", getString(R.string.base_area))
                addFilterItem("county", getString(R.string.base_county))
                addFilterItem("base_street", getString(R.string.base_street))
            }
            "alarmLinkage" -> {
                addFilterItem("event", getString(R.string.fire_event_name))
                addFilterItem("org_id", getString(R.string.base_belong_org))
                addFilterItem("category", getString(R.string.base_sensor_category))
                addFilterItem("sub_category", getString(R.string.base_small_category))
                addFilterItem("isalarm", getString(R.string.base_device_status))
                addFilterItem("isonline", getString(R.string.base_device_isonline))
                addFilterItem("belong", getString(R.string.base_device_belong))
                addFilterItem("province", getString(R.string.base_province))
                addFilterItem("city", getString(R.string.base_city))
                addFilterItem("area", getString(R.string.base_area))
                addFilterItem("county", getString(R.string.base_county))
                addFilterItem("base_street", getString(R.string.base_street))
                addFilterItem("orgtype", getString(R.string.base_org_type))
                addFilterItem("industy", getString(R.string.base_industry))
            }
            "alarmLog" -> {
                addFilterItem("event", getString(R.string.fire_event_name))
                addFilterItem("status", getString(R.string.fire_hanle_status))
                addFilterItem("starttime", getString(R.string.fire_begin_time))
                addFilterItem("endtime", getString(R.string.base_end_time))
            }
        }
    }

    /**
     * Dispatches on the filter key registered in initRightRecyclerView. Each branch either opens a
     * picker directly or first fetches options; the fetches are added to compositeDisposable. A
     * branch whose prerequisite filter is empty shows a toast and returns without any request.
     */
    override fun filterHandle(parameters: String, view: TextView) {
        when (parameters) {
            "event" -> {
                // Loads the event list, then shows a single-choice dialog of the event names in
                // the same order as arrayList, so the chosen position indexes straight back into
                // it.
                compositeDisposable.add(
                    SensorTypeRepository.hub.getEvents(1) { arrayList: ArrayList<MainDict> ->
                        DialogFactory.createDialog(2, requireActivity())
                            .setItems(arrayList.map { it.name }.toTypedArray())
                            .setTitle(getString(R.string.base_select))
                            .setListener(object : SingleChoiceListener {
                                override fun onSelected(position: Int) {
                                    // The filter map keeps the code for the query, while the text
                                    // view shows the readable name.
                                    getFilterParams()["event"] = arrayList[position].code
                                    view.text = arrayList[position].name
                                }
                            })
                            .show()
                    }
                )
            }
            "org_id" -> {
                val title = getString(R.string.base_select_belong_org)
                // menu entries of the unit management page, taken from the login permissions
                val auth = getLoginBean()?.auth
                    ?.firstOrNull { it.value == "org" }
                    ?.children
                    ?.firstOrNull { it.value == "unitManage" }
                    ?.children

                // Wraps the permission children found above into a synthetic Auth for the picker
                // screen; children stays null when the login bean lacks either the "org" or the
                // "unitManage" entry.
                val act = Auth(
                    title = title,
                    url_value = "user/org/index",
                    value = "unitManageSelect",
                    module = "org",
                    children = auth
                )
                // Opens DispatchListActivity for a result and hands whatever comes back to
                // handleSelectResult under the "org_id" key.
                requireActivity().startActivityForResult(
                    requireActivity().intentFor<DispatchListActivity>("auth" to act), null
                ) { data ->
                    handleSelectResult(data, "org_id")
                }
            }
            "base_street" -> {
                // Streets are loaded as children of the selected county, so a county must be
                // picked first.
                val countyCode = getFilterParams()["county"]
                if (TextUtils.isEmpty(countyCode)) {
                    AppUtils.showToast(
                        Bugly.applicationContext, getString(R.string.base_plz_select_county)
                    )
                    return
                }
                // The request asks getBaseDataRelation for type "E" entries whose parent is
                // p_code; the empty-string fallback is not reached because of the check above.
                val param = ArrayMap<String, String>()
                param["type"] = "E"
                param["p_code"] = countyCode ?: ""
                compositeDisposable.add(
                    SensorTypeRepository.hub.getData(
                        param,
                        object : HttpDictListener {
                            override fun getDataSucceed(result: ArrayList<MainDict>) {
                                selectFromList(result, parameters, view)
                            }
                        },
                        "system/system/getBaseDataRelation"
                    )
                )
            }
            "county" -> {
                // Counties are children of the selected area, read from the "area" entry of the
                // filter map.
                val cityCode = getFilterParams()["area"]
                if (TextUtils.isEmpty(cityCode)) {
                    AppUtils.showToast(
                        Bugly.applicationContext, getString(R.string.base_plz_select_area)
                    )
                    return
                }
                val param = ArrayMap<String, String>()
                param["type"] = "E"
                param["p_code"] = cityCode ?: ""
                compositeDisposable.add(
                    SensorTypeRepository.hub.getData(
                        param,
                        object : HttpDictListener {
                            override fun getDataSucceed(result: ArrayList<MainDict>) {
                                // The trailing block clears the street filter, the only level
                                // under county.
                                selectFromList(result, parameters, view) {
                                    clearFilter("base_street")
                                }
                            }
                        },
                        "system/system/getBaseDataRelation"
                    )
                )
            }
            "area" -> {
                // Areas are children of the selected city, so a city must already be chosen.
                val cityCode = getFilterParams()["city"]
                if (TextUtils.isEmpty(cityCode)) {
                    AppUtils.showToast(
                        Bugly.applicationContext, getString(R.string.base_plz_select_city)
                    )
                    return
                }
                val param = ArrayMap<String, String>()
                param["type"] = "E"
                param["p_code"] = cityCode ?: ""
                compositeDisposable.add(
                    SensorTypeRepository.hub.getData(
                        param,
                        object : HttpDictListener {
                            override fun getDataSucceed(result: ArrayList<MainDict>) {
                                // The trailing block clears county and street, the two levels
                                // under area.
                                selectFromList(result, parameters, view) {
                                    clearFilter("county")
                                    clearFilter("base_street")
                                }
                            }
                        },
                        "system/system/getBaseDataRelation"
                    )
                )
            }
            "city" -> {
                // Cities are children of the selected province; with no province code the request
                // is never sent.
                val provCode = getFilterParams()["province"]
                if (TextUtils.isEmpty(provCode)) {
                    AppUtils.showToast(
                        Bugly.applicationContext, getString(R.string.base_plz_select_province)
                    )
                    return
                }
                val param = ArrayMap<String, String>()
                param["type"] = "E"
                param["p_code"] = provCode ?: ""
                compositeDisposable.add(
                    SensorTypeRepository.hub.getData(
                        param,
                        object : HttpDictListener {
                            override fun getDataSucceed(result: ArrayList<MainDict>) {
                                // The trailing block clears area, county and street, so a new city
                                // does not leave codes from another city in the filter map.
                                selectFromList(result, parameters, view) {
                                    clearFilter("area")
                                    clearFilter("county")
                                    clearFilter("base_street")
                                }
                            }
                        },
                        "system/system/getBaseDataRelation"
                    )
                )
            }
            "province" -> {
                // Top of the region chain: no p_code is sent and no parent check is made.
                val param = ArrayMap<String, String>()
                param["type"] = "E"
                compositeDisposable.add(
                    SensorTypeRepository.hub.getData(
                        param,
                        object : HttpDictListener {
                            override fun getDataSucceed(result: ArrayList<MainDict>) {
                                // The trailing block clears all four lower levels; for example,
                                // changing the province clears city, area, county and street
                                // together.
                                selectFromList(result, parameters, view) {
                                    clearFilter("city")
                                    clearFilter("area")
                                    clearFilter("county")
                                    clearFilter("base_street")
                                }
                            }
                        },
                        "system/system/getBaseDataRelation"
                    )
                )
            }
            "orgtype" -> {
                val title = getString(R.string.base_select_unit_level)
                // Unit level and industry both use the tree picker and differ only in the type
                // query on the URL, the title and the key passed to handleSelectResult.
                selectTree("system/system/getBaseDataTree?type=A", title, "orgtype") { data ->
                    handleSelectResult(data, "orgtype")
                }
            }
            "industy" -> {
                val title = getString(R.string.base_select_industy)
                selectTree("system/system/getBaseDataTree?type=B", title, "industy") { data ->
                    handleSelectResult(data, "industy")
                }
            }
            "status" -> {
                // Fixed options with "all" first; showSimpleOptions gets them in this order.
                val listStr = arrayOf(
                    getString(R.string.base_all),
                    getString(R.string.fire_handled),
                    getString(R.string.fire_no_handle)
                )
                showSimpleOptions(listStr, parameters, view)
            }
            "category" -> {
                // Fetches the top-level sensor categories; the trailing block clears sub_category,
                // whose list depends on the category.
                compositeDisposable.add(
                    SensorTypeRepository.hub.getSensorCategories(
                        { result: ArrayList<MainDict> ->
                            selectFromList(result, parameters, view) { clearFilter("sub_category") }
                        }
                    )
                )
            }
            "sub_category" -> {
                // Sub-categories are fetched with the chosen category code as the condition, so
                // the category filter must be set first.
                val condition = getFilterParams()["category"]
                if (TextUtils.isEmpty(condition)) {
                    AppUtils.showToast(
                        Bugly.applicationContext, getString(R.string.base_plz_select_category_first)
                    )
                    return
                }
                compositeDisposable.add(
                    SensorTypeRepository.hub.getSensorCategories(
                        { result: ArrayList<MainDict> ->
                            selectFromList(result, parameters, view)
                        },
                        condition ?: ""
                    )
                )
            }
            "isalarm", "alarmdevice" -> {
                // Both keys share one option list: all, alarm, normal.
                val listStr = arrayOf(
                    getString(R.string.base_all),
                    getString(R.string.base_alarm),
                    getString(R.string.base_normal)
                )
                showSimpleOptions(listStr, parameters, view)
            }
            "isonline" -> {
                val listStr = arrayOf(
                    getString(R.string.base_all),
                    getString(R.string.base_online),
                    getString(R.string.base_offline)
                )
                showSimpleOptions(listStr, parameters, view)
            }
            "belong" -> {
                // Options for this key come from the dictionary selected by "18".
                selectDict("18", parameters, view)
            }
            "starttime", "endtime" -> {
                // Start and end time share one picker; the key tells it which filter to set.
                showTimePicker(view, parameters)
            }
        }
    }

    /**
     * Shows the filter button or hides the search bar, installs a FireCommonListAdapter with the
     * row layout for the list type, and reports the divider height and color through param.
     */
    override fun initRecyclerSet(
        param: (dividerHeight: Int, dividerColor: Int) -> Unit
    ) {
        when (getListType()) {
            "monitorPoint", "alarmPoint", "monitorPointMultipleSelect" -> {
                val btFilter = findViewCached(R.id.tvFilter) as AppCompatButton
                btFilter.visibility = View.VISIBLE
                setListAdapter(FireCommonListAdapter(
                    R.layout.fire_item_member_constrainlayout, arrayListOf(), getListType()
                ))
                // The divider height is 1dp converted to pixels.
                param(ViewHelper.dip2px(Bugly.applicationContext, 1f), Color.LTGRAY)
            }
            "alarmLinkage" -> {
                val btFilter = findViewCached(R.id.tvFilter) as AppCompatButton
                btFilter.visibility = View.VISIBLE
                setListAdapter(FireCommonListAdapter(
                    R.layout.fire_item_check_result_four, arrayListOf(), getListType()
                ))
                param(ViewHelper.dip2px(Bugly.applicationContext, 1f), Color.LTGRAY)
            }
            "alarmLog" -> {
                val btFilter = findViewCached(R.id.tvFilter) as AppCompatButton
                btFilter.visibility = View.VISIBLE
                setListAdapter(FireCommonListAdapter(
                    R.layout.fire_item_check_result_five, arrayListOf(), getListType()
                ))
                param(ViewHelper.dip2px(Bugly.applicationContext, 1f), Color.LTGRAY)
            }
            "alarmLogFragment" -> {
                // The embedded alarm-log list hides the whole search bar instead of showing a
                // filter button.
                val layout = findViewCached(R.id.llSearch) as AppBarLayout
                layout.visibility = View.GONE
                setListAdapter(FireCommonListAdapter(
                    R.layout.base_item_behavior_constrainlayout, arrayListOf(), getListType()
                ))
                // Here the divider is 1 raw pixel, not converted from dp.
                param(1, Color.LTGRAY)
            }
        }
    }

    /**
     * Chooses the click action by list type: the embedded alarm log opens the alarm detail route,
     * the multiple-select list toggles a check mark, and every other type opens the module's
     * detail route with the current auth.
     */
    override fun recyclerViewItemClick(bean: FireBean, position: Int) {
        when (getListType()) {
            "alarmLogFragment" -> {
                // This branch reads the item from mAdapter.data at position, not the bean
                // argument; a null id is sent as 0.
                ARouter.getInstance().build("/fire/alarm/detail")
                    .withSerializable("bean", mAdapter.data[position])
                    .withInt("id", mAdapter.data[position].id ?: 0)
                    .withString("type", "alarmLog")
                    .navigation()
            }
            "monitorPointMultipleSelect" -> {
                // Multiple-select only flips the item's check flag and redraws the whole list; no
                // navigation happens.
                bean.customCheck = !bean.customCheck
                mAdapter.notifyDataSetChanged()
            }
            else -> {
                // The route is built from getModuleName(), so the detail screen depends on the
                // module, and the list type is passed on as "type".
                ARouter.getInstance().build("/fire/${getModuleName()}/detail")
                    .withSerializable("auth", getCurrentAuth())
                    .withSerializable("bean", bean)
                    .withInt("id", bean.id ?: 0)
                    .withString("type", getListType())
                    .navigation()
            }
        }
    }

    /**
     * Returns the view with the given id from the fragment's current root, looking it up once and
     * reusing the result on later calls.
     */
    override fun findViewCached(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![i]
        if (view == null) {
            // With no root view yet (or after it is gone) nothing is cached, so a later call looks
            // the id up again.
            view = getView() ?: return null
            view = view.findViewById(i)
            // A null result from findViewById is stored too, which the null check above treats as
            // a miss.
            viewCache!![i] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Clearing the cache after the view is destroyed keeps findViewCached from returning views of
     * the old hierarchy once the fragment builds a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
