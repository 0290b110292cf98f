/*
 * A list screen whose behaviour is chosen at every step by the string from getListType().
 * initRecyclerSet picks the row layout, search key, filter-button visibility and spacing for that
 * type, and initRightRecyclerView registers the filter keys shown in the side panel. When one of
 * those keys is tapped, filterHandle fetches a dictionary or opens a picker, and the result ends
 * up in the shared getFilterParams() map. A row tap either returns the picked row to the calling
 * activity and finishes it, toggles a check in multi-select modes, or opens a detail screen. An
 * EventBus subscriber keeps the online flag of device rows current while the list is shown.
 */
package com.ixmevex.firemodule.mvp.ui.org

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.DeviceOnlineChange
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.callback.HttpDictListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.ui.common.TreeDataActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.ui.base.BaseListFragment
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.mvp.ui.layout.OfflineMapActivity
import com.tencent.bugly.Bugly
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment built on BaseListFragment's hooks; the list-type strings tested in each `when` must
 * match across filterHandle, initRightRecyclerView, initRecyclerSet and recyclerViewItemClick,
 * because a type missing from a branch falls through silently.
 */
class OrgListFragment : BaseListFragment(){
    /**
     * Runs on the main thread, so it may touch the adapter directly. It reacts only for the four
     * device list types; every other list type ignores the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(device : DeviceOnlineChange) {
        when(getListType()){
            "device", "childDevice", "deviceSelect", "deviceMultipleSelect" ->{
                // Scans the rows currently loaded in the adapter by uuid. Rows on pages not yet
                // loaded are not affected.
                val filter = mAdapter.data.filter {
                    it.uuid == device.uuid
                }
                // Only the first matching row is updated, even if several rows share the uuid.
                // When nothing matches, nothing is redrawn.
                if (filter.isNotEmpty()){
                    // The string template stores the event's value as text, so a value of 1
                    // becomes "1" in the row bean.
                    filter[0].isonline = "${device.isonline}"
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }
    /**
     * Turns a tapped filter key into a choice for that key. The region keys form a chain: province
     * → city → area → county → base_street. Each level except province needs its parent's code
     * already in getFilterParams(), and that code is sent as p_code to getBaseDataRelation with
     * type "E". Picking a level clears every level below it. For example, choosing a new city
     * removes area, county and base_street, so a county from the old city is never sent alongside
     * it. Keys that match no branch do nothing.
     */
    override fun filterHandle(parameters: String, view: TextView) {
        when(parameters){
            "base_street"-> {
                // TextUtils.isEmpty is true for both a missing key (null) and an empty string, so
                // either case stops with the toast.
                val code = getFilterParams()["county"]
                if (TextUtils.isEmpty(code)){
                    AppUtils.showToast(Bugly.applicationContext,getString(R.string.base_plz_select_county))
                }else{
                    val params = ArrayMap<String, String>()
                    params["type"]  = "E"
                    params["p_code"] = code
                    // The request's disposable is added to compositeDisposable, so it is tracked
                    // with the fragment's other subscriptions. The chosen street is the last
                    // level, so nothing below it needs clearing.
                    compositeDisposable.add(SensorTypeRepository.getData(params,object : HttpDictListener{
                        override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                            selectFromList(arrayList,parameters,view)
                        }

                    },"system/system/getBaseDataRelation"))

                }
            }

            "county"-> {
                // County needs the area code as its parent.
                val code = getFilterParams()["area"]
                if (TextUtils.isEmpty(code)){
                    AppUtils.showToast(Bugly.applicationContext,getString(R.string.base_plz_select_area))
                }else{
                    val params = ArrayMap<String, String>()
                    params["type"]  = "E"
                    params["p_code"] = code
                    compositeDisposable.add(SensorTypeRepository.getData(params,object : HttpDictListener{
                        override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                            // The block handed to selectFromList clears the street below the
                            // county just chosen.
                            selectFromList(arrayList,parameters,view){
                                clearFilter("base_street")
                            }
                        }

                    },"system/system/getBaseDataRelation"))

                }
            }
            "area"-> {
                // Area needs the city code as its parent.
                val code = getFilterParams()["city"]
                if (TextUtils.isEmpty(code)){
                    AppUtils.showToast(Bugly.applicationContext,getString(R.string.base_plz_select_city))
                }else{
                    val params = ArrayMap<String, String>()
                    params["type"]  = "E"
                    params["p_code"] = code
                    compositeDisposable.add(SensorTypeRepository.getData(params,object : HttpDictListener{
                        override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                            // Both levels under area are cleared so they cannot point into a
                            // different area.
                            selectFromList(arrayList,parameters,view){
                                clearFilter("county")
                                clearFilter("base_street")
                            }
                        }

                    },"system/system/getBaseDataRelation"))

                }
            }
            "city"-> {
                // City needs the province code as its parent.
                val code = getFilterParams()["province"]
                if (TextUtils.isEmpty(code)){
                    AppUtils.showToast(Bugly.applicationContext,getString(R.string.base_plz_select_province))
                }else{
                    val params = ArrayMap<String, String>()
                    params["type"]  = "E"
                    params["p_code"] = code
                    compositeDisposable.add(SensorTypeRepository.getData(params,object : HttpDictListener{
                        override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                            // The three lower levels are cleared together, keeping the chain
                            // consistent from city down.
                            selectFromList(arrayList,parameters,view){
                                clearFilter("area")
                                clearFilter("county")
                                clearFilter("base_street")
                            }
                        }

                    },"system/system/getBaseDataRelation"))

                }
            }
            "province"-> {
                // Province is the root of the chain, so no p_code is sent and no parent check is
                // made.
                val params = ArrayMap<String, String>()
                params["type"]  = "E"
                compositeDisposable.add(SensorTypeRepository.getData(params,object : HttpDictListener{
                    override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                        // A new province invalidates all four lower levels.
                        selectFromList(arrayList,parameters,view){
                            clearFilter("city")
                            clearFilter("area")
                            clearFilter("county")
                            clearFilter("base_street")
                        }
                    }

                },"system/system/getBaseDataRelation"))
            }
            "sub_category"-> {
                // The small category list is keyed by the chosen large category, which must be set
                // first.
                val code = getFilterParams()["category"]
                if (TextUtils.isEmpty(code)){
                    AppUtils.showToast(Bugly.applicationContext,getString(R.string.base_plz_select_category_first))
                }else{
                    compositeDisposable.add(SensorTypeRepository.getSensorCategories(
                        { selectFromList(it,parameters,view) }, code))
                }

            }
            "category"-> {
                // Loads the top-level categories with no parent code. Picking one clears
                // sub_category, which belongs to the old category.
                compositeDisposable.add(SensorTypeRepository
                    .getSensorCategories({
                        selectFromList(it,parameters,view){
                            clearFilter("sub_category")
                        }
                    }))
            }
            "isdelay"-> {
                // selectDict is passed a numeric dictionary code as a string, plus the filter key
                // the choice is stored under.
                selectDict("88",parameters,view)
            }
            "material"-> {
                selectDict("32",parameters,view)
            }
            "t"-> {
                // The "t" type dictionary is only fetched for the pipeline and sewer cover lists.
                // In any other list type, tapping "t" does nothing.
                when(getListType()){
                    "pipeline","sewerCover","sewerCoverListSelect" -> {
                        // Runs only when the current list type is one of these three.
                        selectDict("33",parameters,view)
                    }
                }
            }
            "org_id" -> {
                // Builds the org picker from the login bean's permission tree. The lookup stops at
                // null at any missing step: no login bean, no "org" entry, or no "unitManage"
                // child. In that case l is null and the Auth is built with null children.
                val title = getString(R.string.base_select_belong_org)
                var userInfo = getLoginBean()
                // children of the "unitManage" entry under the user's "org" permission
                val list = userInfo?.auth?.firstOrNull { it.value == "org" }
                val filter = list?.children?.firstOrNull { it.value == "unitManage"}
                val l = filter?.children
                // The picker is opened in "unitManageSelect" mode. In that mode, this fragment's
                // recyclerViewItemClick returns the row's name as selectName and its id as select.
                startActivityForResult<DispatchListActivity>(activity = requireActivity(),
                    pairs = arrayOf("auth" to Auth(
                        url_value = "user/org/index",
                        value = "unitManageSelect",
                        title = title,
                        module = "org",
                        children = l
                    )))  {
                    // The returned intent goes to handleSelectResult together with the key
                    // "org_id".
                    handleSelectResult(it, parameters)
                }
            }
            "status" -> {
                // The status choice comes from a dictionary, like the other plain coded filters.
                selectDict("37",parameters,view)
            }
            "isalarm" -> showSimpleOptions(arrayOf(getString(R.string.base_all),getString(R.string.base_alarm),getString(R.string.base_normal)),parameters,view)
            "isonline" -> showSimpleOptions(arrayOf(getString(R.string.base_all),getString(R.string.base_online),getString(R.string.base_offline)),parameters,view)
            "belong" -> {
                // "belong" also uses a dictionary, with its own code.
                selectDict("18",parameters,view)
            }
            "gid" -> {
                // The device group comes from a tree picker instead of a flat list. Its result
                // goes through handleSelectResult under "gid".
                val title = getString(R.string.fire_select_device_group)
                selectTree("device/device/getDeviceGroupTree",title,"fireDeviceGroupSelect") {
                    handleSelectResult(it, parameters)
                }
            }
            "industy" -> {
                // The industry tree is read from the base-data tree endpoint with type=B.
                val title = getString(R.string.base_select_industy)
                selectTree("system/system/getBaseDataTree?type=B",title,"industy") {
                    handleSelectResult(it, parameters)
                }
            }
            "orgtype" -> {
                // The unit level tree uses the same endpoint with type=A.
                val title = getString(R.string.base_select_unit_level)
                selectTree("system/system/getBaseDataTree?type=A",title,"orgtype") { handleSelectResult(it, parameters) }
            }
            "orgclassify" -> {
                // Organisation classification, nature and attribute each use their own dictionary
                // code.
                selectDict("2",parameters,view)
            }

            "orgnature" -> {
                selectDict("1",parameters,view)
            }
            "orgattr" -> {
                selectDict("9",parameters,view)
            }
            "patrol_type" ->{
                // Patrol types come from their own repository call, not from a numeric dictionary.
                compositeDisposable.add(SensorTypeRepository.getPatrolTypes { selectFromList(it,parameters,view) })
            }
            "pipeline_id" ->{
                // Same permission-tree walk as "org_id", but it looks for the "pipeline" child
                // under "org". A missing step again leaves l null.
                val title = getString(R.string.fire_select_belong_pipeline)
                var userInfo = getLoginBean()
                // children of the "pipeline" entry under the user's "org" permission
                val list = userInfo?.auth?.firstOrNull { it.value == "org" }
                val filter = list?.children?.firstOrNull { it.value == "pipeline"}
                val l = filter?.children
                // Opened in "pipeLineSelect" mode, which returns the whole bean besides its name and id.
                startActivityForResult<DispatchListActivity>(activity = requireActivity(),
                    pairs = arrayOf("auth" to Auth(
                        url_value = "pipeline/pipeline/getPipelineList",
                        value = "pipeLineSelect",
                        title = title,
                        module = "org",
                        children = l
                    ))) {
                    // The result is stored under "pipeline_id" by handleSelectResult.
                    handleSelectResult(it, parameters)
                }
            }
            "belongArea" ->
                startActivityForResult<TreeDataActivity>(activity = requireActivity(),
                    pairs = arrayOf("type" to "adminScopeSelect",
                        "title" to getString(R.string.fire_select_belong_area),
                        "module" to AppConfig.getFireLoginKey(),
                        "url" to "system/system/getBaseDataTree?type=E")) {
                    // The area tree replaces the whole region chain. The label shows the tree's
                    // selectName, and all five region keys are removed before the new value is
                    // written, so the chain and the tree never both constrain the list.
                    view.text = it.getStringExtra("selectName")
                    getFilterParams().remove("province")
                    getFilterParams().remove("city")
                    getFilterParams().remove("area")
                    // The county and street keys match the ones the region chain above stores.
                    getFilterParams().remove("county")
                    getFilterParams().remove("base_street")
                    // The tree returns, in "parameters", which region key its selection belongs
                    // to. When that extra is null or empty, nothing is stored, and the region
                    // filter stays cleared.
                    if (!it.getStringExtra("parameters").isNullOrEmpty()){
                        // Stores the selected code under the key the tree named. For example,
                        // parameters "city" with select "3301" leaves only city set.
                        getFilterParams()[it.getStringExtra("parameters")] = it.getStringExtra("select")
                    }
                }

            "point_level" ->
                selectDict("6",parameters,view)
            "point_type" ->
                selectDict("10",parameters,view)
        }

    }
    /**
     * Registers the side-panel filter entries for the current list type. Each key passed here is a
     * string that filterHandle switches on. List types not listed, such as the map and device
     * group lists, get no filter entries.
     */
    override fun initRightRecyclerView() {
        when (getListType()) {
            "fireDeviceSelect","fireDeviceMultipleSelect","fireDevice"->{
                // Fire device lists filter by org, fighting device type, alarm state, ownership,
                // area, org type and industry.
                addFilterItem("org_id",getString(R.string.base_belong_org))
                addFilterItem("patrol_type",getString(R.string.base_base_fighting_device_type))
                addFilterItem("isalarm",getString(R.string.base_device_status))
                addFilterItem("belong",getString(R.string.base_belong))
                addFilterItem("belongArea",getString(R.string.fire_belong_area))
                addFilterItem("orgtype",getString(R.string.base_org_type))
                addFilterItem("industy",getString(R.string.base_industry))
            }
            "patrol", "patrolMultipleSelect" -> {
                // Patrol lists filter by org, point type and point level. The point filters map to
                // dictionary lookups in filterHandle.
                addFilterItem("org_id",getString(R.string.base_belong_org))
                addFilterItem("point_type",getString(R.string.base_point_type))
                addFilterItem("point_level",getString(R.string.base_point_level))
            }
            "device","deviceSelect","deviceMultipleSelect","childDevice" ->{
                // Sensor device lists use the category and sub_category pair, which filterHandle
                // keeps linked: sub_category needs a category first.
                addFilterItem("org_id",getString(R.string.base_belong_org))
                addFilterItem("category",getString(R.string.base_sensor_category))
                addFilterItem("sub_category",getString(R.string.base_small_category))
                addFilterItem("isalarm",getString(R.string.base_device_status))
                addFilterItem("isonline",getString(R.string.base_device_isonline))
                addFilterItem("belong",getString(R.string.base_device_belong))
                addFilterItem("gid",getString(R.string.fire_device_group))
                addFilterItem("belongArea",getString(R.string.fire_belong_area))
                addFilterItem("orgtype",getString(R.string.base_org_type))
                addFilterItem("industy",getString(R.string.base_industry))
            }
            "pipeline"->{
                // "t" here matches the list-type check in filterHandle, so its dictionary opens
                // for pipeline lists.
                addFilterItem("t",getString(R.string.fire_pipeline_type))
                addFilterItem("material",getString(R.string.fire_pipeline_material))
                addFilterItem("belongArea",getString(R.string.fire_belong_area))
            }
            "sewerCoverListSelect","sewerCover" ->{
                // Sewer cover lists also use "t", and can filter by the pipeline chosen through
                // the "pipeline_id" picker.
                addFilterItem("t",getString(R.string.fire_sewer_cover_type))
                addFilterItem("material",getString(R.string.fire_sewer_cover_material))
                addFilterItem("pipeline_id",getString(R.string.fire_belong_pipeline))
                addFilterItem("isdelay",getString(R.string.fire_is_delay))
                addFilterItem("status",getString(R.string.base_status))
            }
            "unitManageSelect","unitMultipleManageSelect","unitManage"->{
                // Unit lists filter by org type, industry, three dictionary attributes and area.
                addFilterItem("orgtype",getString(R.string.base_org_type))
                addFilterItem("industy",getString(R.string.base_industry))
                addFilterItem("orgclassify",getString(R.string.base_org_classify))
                addFilterItem("orgnature",getString(R.string.base_org_nature))
                addFilterItem("orgattr",getString(R.string.base_org_attr))
                addFilterItem("belongArea",getString(R.string.fire_belong_area))
            }
            "userMultipleManage","userManage","userManageSelect","department","departmentSelect"->{
                // User and department lists filter only by owning org.
                addFilterItem("org_id",getString(R.string.base_belong_org))
            }
        }
    }

    /**
     * Sets up the list for the current type: row layout, optional search key, filter button and
     * spacing. The two Ints given to param are a dp size converted to pixels and a colour int,
     * with 0 where no colour is used. requireView() throws if the fragment's view does not exist
     * yet, so this must run after the view is created.
     */
    override fun initRecyclerSet(param: (Int, Int) -> Unit) {
        when (getListType()) {
            "unitMultipleManageSelect","unitManageSelect","unitManage" ->{
                // The filter button is shown only for types that also register filter entries.
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(FireCommonListAdapter(R.layout.base_item_unit_recyclerview,ArrayList(),getListType()))

            }
            "deviceGroupMultiSelect"->{
                // Device group multi-select shows no filter button, matching its lack of filter
                // entries, and uses 3dp spacing with no colour.
                setListAdapter(FireCommonListAdapter(R.layout.base_item_device_group_recyclerview,ArrayList(),getListType()))
                param(ViewHelper.dip2px(Bugly.applicationContext, 3F),0)
            }
            "childDevice"->{
                // Child devices get a filter button but are not listed in initRightRecyclerView,
                // so their panel has no entries.
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(FireCommonListAdapter(R.layout.base_item_device_group_recyclerview,ArrayList(),getListType()))
                param(ViewHelper.dip2px(Bugly.applicationContext, 1F), Color.LTGRAY)
            }
            "fireDeviceSelect", "fireDeviceMultipleSelect","fireDevice" ->{
                // Searches for these lists use the "code" key.
                setSearchKey("code")
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                param(ViewHelper.dip2px(Bugly.applicationContext, 1F), Color.LTGRAY)
                setListAdapter(FireCommonListAdapter(R.layout.base_item_behavior_constrainlayout,ArrayList(),getListType()))
            }
            "deviceSelect", "deviceMultipleSelect","device" ->{
                // Device lists share a row layout with the pipeline lists below.
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_check_result_five, ArrayList(),getListType()))
                param(ViewHelper.dip2px(Bugly.applicationContext, 1F), Color.LTGRAY)
            }
            "patrolSelect", "patrolMultipleSelect","patrol" ->{
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                // Patrol point lists use 6dp spacing with no colour.
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_checkpoint, ArrayList(),getListType()))
                param(ViewHelper.dip2px(Bugly.applicationContext, 6F), 0)
            }
            "pipeLineSelect","pipeline" ->{
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_check_result_five, ArrayList(),getListType()))
                param(ViewHelper.dip2px(Bugly.applicationContext, 1F), Color.LTGRAY)
            }
            "sewerCoverListSelect","sewerCover" ->{
                // Sewer covers are also searched by "code".
                setSearchKey("code")
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_check_result_four, ArrayList(),getListType()))
                param(ViewHelper.dip2px(Bugly.applicationContext, 1F), Color.LTGRAY)
            }
            "department","departmentSelect" ->{
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                // Department lists use the same 6dp, no-colour spacing as patrol points.
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_department, ArrayList(),getListType()))
                param(ViewHelper.dip2px(Bugly.applicationContext, 6F), 0)
            }
            "mapsSelect","maps" ->{
                // Map lists show no filter button and use the widest spacing, 12dp.
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_offlinemap, ArrayList(),getListType()))
                param(ViewHelper.dip2px(Bugly.applicationContext, 12F), 0)
            }
            "userMultipleManage","userManage","userManageSelect" ->{
                // User lists search by "username" and use a white 1dp separator.
                setSearchKey("username")
                requireView().findViewById<AppCompatButton>(R.id.tvFilter).visibility = View.VISIBLE
                setListAdapter(FireCommonListAdapter(R.layout.fire_item_user_recyclerview, ArrayList(),getListType()))
                param(ViewHelper.dip2px(Bugly.applicationContext, 1F), Color.WHITE)
            }
        }
    }


    /**
     * Handles a row tap for the current list type. Single-select types put selectName and select
     * into a RESULT_OK intent and finish the host activity; "select" falls back to "" when the id
     * is null, so an id of 42 returns "42". Multi-select types flip the row's check. "maps" opens
     * the offline map, "childDevice" routes by the current auth's module, and every other type
     * routes to /fire/<module name>/detail with its own list type.
     */
    override fun recyclerViewItemClick(bean: FireBean, position: Int) {
        when(getListType()){
            "deviceSelect" ->{
                activity?.let {
                    var intent = Intent()
                    intent.putExtra("selectName",mAdapter.data[position].fullname)
                    // Device selection returns the row's flag as select, defaulting to "", and
                    // also returns uuid and id separately.
                    intent.putExtra("select",mAdapter.data[position].flag?:"")
                    intent.putExtra("uuid",mAdapter.data[position].uuid)
                    intent.putExtra("id",mAdapter.data[position].id)
                    it.setResult(Activity.RESULT_OK, intent)
                }
                // activity?.finish() does nothing if the fragment is already detached. Without a
                // host activity, no result is set either.
                activity?.finish()
            }
            "mapsSelect" ->{
                activity?.let {
                    var intent = Intent()
                    intent.putExtra("selectName",mAdapter.data[position].map_name)
                    intent.putExtra("select",mAdapter.data[position].id?.toString()?:"")
                    it.setResult(Activity.RESULT_OK, intent)
                }
                activity?.finish()
            }
            "childDevice" -> ARouter.getInstance()
                .build("/fire/${getCurrentAuth()?.module}/detail")
                .withSerializable("auth", getCurrentAuth())
                .withSerializable("bean",bean)
                .withInt("id",bean.id?:0)
                .withString("type","device")
                .navigation()
            "deviceGroupMultiSelect", "patrolMultipleSelect","userMultipleManage",
            "fireDeviceMultipleSelect", "deviceMultipleSelect","unitMultipleManageSelect" ->{
                // Multi-select only flips customCheck on the bean; the whole list is redrawn so
                // the check mark updates.
                bean.customCheck = !bean.customCheck
                mAdapter.notifyDataSetChanged()

            }
            "pipeLineSelect" ->{
                activity?.let {
                    var intent = Intent()
                    // The whole FireBean is put in the intent, so the caller gets every field, and
                    // its name and id as the other pickers answer.
                    intent.putExtra("bean",mAdapter.data[position])
                    intent.putExtra("selectName",mAdapter.data[position].name)
                    intent.putExtra("select",mAdapter.data[position].id?.toString()?:"")
                    it.setResult(Activity.RESULT_OK, intent)
                }
                activity?.finish()
            }
            "departmentSelect"->{
                activity?.let {
                    var intent = Intent()
                    // Departments, units and patrol points return their name and id in the same
                    // two extras.
                    intent.putExtra("selectName",mAdapter.data[position].name)
                    intent.putExtra("select",mAdapter.data[position].id?.toString()?:"")
                    it.setResult(Activity.RESULT_OK, intent)
                }
                activity?.finish()
            }
            "userManageSelect" ->{
                activity?.let {
                    var intent = Intent()
                    // Users return the username, not a display name, as selectName.
                    intent.putExtra("selectName",mAdapter.data[position].username)
                    intent.putExtra("select",mAdapter.data[position].id?.toString()?:"")
                    it.setResult(Activity.RESULT_OK, intent)
                }
                activity?.finish()
            }
            "unitManageSelect" ->{
                activity?.let {
                    var intent = Intent()
                    intent.putExtra("selectName",mAdapter.data[position].name)
                    intent.putExtra("select",mAdapter.data[position].id?.toString()?:"")
                    it.setResult(Activity.RESULT_OK, intent)
                }
                activity?.finish()
            }
            "fireDeviceSelect" ->{
                activity?.let {
                    var intent = Intent()
                    // The label combines type and code. For example, "Hydrant" and "A01" give
                    // "Hydrant(A01)". A null field is written as "null" by string concatenation.
                    intent.putExtra("selectName",mAdapter.data[position].patrol_type_name+"("+mAdapter.data[position].code+")")
                    intent.putExtra("select",mAdapter.data[position].id?.toString()?:"")
                    it.setResult(Activity.RESULT_OK, intent)
                }
                activity?.finish()
            }
            "patrolSelect" ->{
                activity?.let {
                    var intent = Intent()
                    intent.putExtra("selectName",mAdapter.data[position].name)
                    intent.putExtra("select",mAdapter.data[position].id?.toString()?:"")
                    it.setResult(Activity.RESULT_OK, intent)
                }
                activity?.finish()
            }
            "sewerCoverListSelect" ->{
                activity?.let {
                    var intent = Intent()
                    // Sewer covers are labelled by their code, the same field the list is searched
                    // by.
                    intent.putExtra("selectName",mAdapter.data[position].code)
                    intent.putExtra("select",mAdapter.data[position].id?.toString()?:"")
                    it.setResult(Activity.RESULT_OK, intent)
                }
                activity?.finish()
            }
            "maps" ->
                Intent(activity, OfflineMapActivity::class.java).run {
                    // The offline map gets the title, image, id and full bean. It is started
                    // normally, not for a result, so nothing returns to this list.
                    putExtra("title",bean.map_name)
                    putExtra("img",bean.map_img)
                    putExtra("id", bean.id)
                    putExtra("bean",bean)
                    startActivity(this)
                }

            else ->ARouter.getInstance()
                .build("/fire/${getModuleName()}/detail")
                .withSerializable("auth", getCurrentAuth())
                .withSerializable("bean",bean)
                .withInt("id",bean.id?:0)
                .withString("type",getListType())
                .navigation()
        }

    }

    /**
     * Only forwards to the base class; no extra cleanup happens here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
