/*
 * Builds the list screen for the "alarmLyout" and "monitorLayout" list keys: it registers filters,
 * handles taps on them and routes row clicks to detail activities. For any other key it adds no
 * filters, sets no adapter and ignores clicks. Filter keys registered in initRightRecyclerView
 * come back as the parameters string in filterHandle. The region filters form a chain from
 * province to city, area, county and street. Each lower level sends the code chosen one level up
 * to the same relation endpoint, and each pick resets the levels below it.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.content.Intent
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.callback.HttpDictListener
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
import org.jetbrains.anko.intentFor

class LayoutListFragment : BaseListFragment() {

    /**
     * Each key given to addFilterItem must match a case in filterHandle, because that string is
     * what filterHandle receives when the filter is tapped.
     */
    override fun initRightRecyclerView() {
        when (getListKey()) {
            "alarmLyout", "monitorLayout" -> {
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
        }
    }

    /**
     * Handles a tapped filter by its key. The view argument is the filter's label, which is passed
     * on to the choice dialogs.
     */
    override fun filterHandle(parameters: String, view: TextView) {
        when (parameters) {
            "org_id" -> {
                // The org picker gets the children of the "unitManage" entry under the logged-in
                // user's "org" auth entry. If either entry is missing, children is null.
                val auth = getLoginBean()
                val map = Pair("auth",
                        Auth(module = "org",
                                title = getString(R.string.base_select_belong_org),
                                url = "user/org/index",
                                children = auth?.auth?.find { it.value == "org" }?.children?.find { it.value == "unitManage" }?.children,
                                value = "unitManageSelect"))
                // The picker opens as an activity for result, and the returned intent is stored
                // under the "org_id" key.
                requireActivity().startActivityForResult(requireActivity().intentFor<DispatchListActivity>(map), null) {
                    applyPickedResult(intent = it, key = "org_id")
                }
            }
            "alarmdevice" -> {
                // Three fixed choices, in the order all, alarm, normal.
                showArrayChoice(arrayOf(getString(R.string.base_all), getString(R.string.base_alarm), getString(R.string.base_normal)), parameters, view)
            }
            "orgtype" -> {
                // The type query parameter is the only difference between this tree request (A)
                // and the industry tree request (B).
                selectTreeData("system/system/getBaseDataTree?type=A", getString(R.string.base_select_unit_level), "orgtype") {
                    applyPickedResult(intent = it, key = "orgtype")
                }
            }
            "industy" -> {
                selectTreeData("system/system/getBaseDataTree?type=B", getString(R.string.base_select_industy), "industy") {
                    applyPickedResult(intent = it, key = "industy")
                }
            }
            "province" -> {
                val map: ArrayMap<String, String?> = ArrayMap()
                map["type"] = "E"
                // The province request sends no p_code, so it fetches the top level of the region
                // relation. The subscription is added to compositeDisposable along with the other
                // requests.
                compositeDisposable.add(SensorTypeRepository.hub.getDictList(map, object : HttpDictListener {
                    override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                        // a new province invalidates every lower region level
                        showDictChoice(arrayList, parameters, view) {
                            reloadFilter("city")
                            reloadFilter("area")
                            reloadFilter("county")
                            reloadFilter("base_street")
                        }
                    }
                }, "system/system/getBaseDataRelation"))
            }
            "city" -> {
                // A city list needs the chosen province code. If it is null or empty, a toast
                // appears and no request is sent, so tapping city before picking a province does
                // nothing else.
                val provinceCode = filterParameters()["province"] as String?
                if (TextUtils.isEmpty(provinceCode)) {
                    AppUtils.showToast(Bugly.applicationContext, getString(R.string.base_plz_select_province))
                    return
                }
                val map: ArrayMap<String, String?> = ArrayMap()
                map["type"] = "E"
                map["p_code"] = provinceCode
                compositeDisposable.add(SensorTypeRepository.hub.getDictList(map, object : HttpDictListener {
                    override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                        // Choosing a city reloads only the three levels below it and leaves
                        // province as it is.
                        showDictChoice(arrayList, parameters, view) {
                            reloadFilter("area")
                            reloadFilter("county")
                            reloadFilter("base_street")
                        }
                    }
                }, "system/system/getBaseDataRelation"))
            }
            "area" -> {
                // The area level depends on the chosen city code. It uses the same
                // toast-and-return guard when that code is missing.
                val cityCode = filterParameters()["city"] as String?
                if (TextUtils.isEmpty(cityCode)) {
                    AppUtils.showToast(Bugly.applicationContext, getString(R.string.base_plz_select_city))
                    return
                }
                val map: ArrayMap<String, String?> = ArrayMap()
                map["type"] = "E"
                map["p_code"] = cityCode
                compositeDisposable.add(SensorTypeRepository.hub.getDictList(map, object : HttpDictListener {
                    override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                        // Choosing an area reloads only county and street.
                        showDictChoice(arrayList, parameters, view) {
                            reloadFilter("county")
                            reloadFilter("base_street")
                        }
                    }
                }, "system/system/getBaseDataRelation"))
            }
            "county" -> {
                // The county level needs the chosen area code before it can query.
                val areaCode = filterParameters()["area"] as String?
                if (TextUtils.isEmpty(areaCode)) {
                    AppUtils.showToast(Bugly.applicationContext, getString(R.string.base_plz_select_area))
                    return
                }
                val map: ArrayMap<String, String?> = ArrayMap()
                map["type"] = "E"
                map["p_code"] = areaCode
                compositeDisposable.add(SensorTypeRepository.hub.getDictList(map, object : HttpDictListener {
                    override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                        showDictChoice(arrayList, parameters, view) {
                            reloadFilter("base_street")
                        }
                    }
                }, "system/system/getBaseDataRelation"))
            }
            "base_street" -> {
                // The street level needs the chosen county code before it can query.
                val countyCode = filterParameters()["county"] as String?
                if (TextUtils.isEmpty(countyCode)) {
                    AppUtils.showToast(Bugly.applicationContext, getString(R.string.base_plz_select_county))
                    return
                }
                val map: ArrayMap<String, String?> = ArrayMap()
                map["type"] = "E"
                map["p_code"] = countyCode
                compositeDisposable.add(SensorTypeRepository.hub.getDictList(map, object : HttpDictListener {
                    override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                        // Street is the last level, so no reset callback is passed.
                        showDictChoice(arrayList, parameters, view)
                    }
                }, "system/system/getBaseDataRelation"))
            }
        }
    }

    /**
     * For the two layout keys, this shows the filter button and installs the adapter. It then
     * hands param a thickness of 1 dp converted to pixels, plus the constant -0x333334.
     */
    override fun initRecyclerSet(param: (Int, Int) -> Unit) {

        when (getListKey()) {
            "alarmLyout", "monitorLayout" -> {
                val tvFilter: AppCompatButton = requireView().findViewById(R.id.tvFilter)
                tvFilter.visibility = View.VISIBLE
                // The adapter starts with an empty list and receives the current list key.
                val mAdapter = FireCommonListAdapter(R.layout.fire_item_member_constrainlayout, ArrayList<FireBean>(), this@LayoutListFragment.getListKey())
                setAdapter(mAdapter)
                param(ViewHelper.dip2px(Bugly.applicationContext, 1F), -0x333334)
            }
        }
    }

    /**
     * A row click opens a screen chosen by the list key. Any other key opens nothing.
     */
    override fun recyclerViewItemClick(bean: FireBean, position: Int) {
        when (getListKey()) {
            "monitorLayout" -> {
                val intent = Intent(activity, MonitoringSiteOperationActivity::class.java)
                intent.putExtra("title", bean.name)
                // The id is passed through toInt, so the extra holds the string form of an
                // integer. A null id gives a null extra.
                intent.putExtra("id", bean.id?.toInt()?.toString())
                startActivity(intent)
            }
            "alarmLyout" -> {
                val intent = Intent(activity, AlarmPointLayoutActivity::class.java)
                // This branch passes the bean id as it is, without the integer conversion used for
                // monitorLayout.
                intent.putExtra("id", bean.id)
                startActivity(intent)
            }
        }
    }

    /**
     * This override only delegates to the superclass and adds no teardown of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
