/*
 * Shows a map screen that draws groups of markers fetched through the presenter as icon overlays
 * plus text overlays. Drawer lists let the user filter them by group, device category, online
 * state and alarm state. initView and initData set up the map and the four filter adapters, and
 * initEvent wires their clicks. A click either asks the presenter for a group that is not cached
 * yet, or re-evaluates visibility of overlays already drawn. showMarkerList caches results in
 * markerList, and addMarkersToMap draws them on a background executor, linking each MapMarker to
 * its two overlays. alarmFilter, onlineFilter and mCategoryFilter are state read both when drawing
 * and when updating visibility.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.location.BDLocation
import com.baidu.mapapi.animation.AlphaAnimation
import com.baidu.mapapi.animation.Animation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.GroundOverlayOptions
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.map.TextOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.common.BackgroundExecutor
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.MapSelectAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.MapLayoutItem
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.bean.MapMarkerList
import com.ixmevex.firemodule.bean.SelectBean
import com.ixmevex.firemodule.icon.MapIconProvider
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.presenter.MapOperationPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.callback.MapOperationView
import com.ixmevex.firemodule.widget.ErrorIgnoringConsumer
import com.ixmevex.firemodule.widget.MapMarkerDialog
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.fire_activity_offline_map.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives presenter callbacks through MapOperationView and handles header and drawer clicks
 * through View.OnClickListener.
 */
class OfflineMapActivity : FireBaseMvpActivity<MapOperationPresenter>(), View.OnClickListener,
    MapOperationView {


    /**
     * Resolved from mapView on first use, so it must not be read before the layout is inflated;
     * moveCenter in initView is its first reader.
     */
    private val baiduMap: BaiduMap by lazy {
        mapView.map
    }
    /**
     * Option order matters: the click handler in initEvent treats index 0 as all, 1 as offline and
     * 2 as online. All start selected, which matches the initial onlineFilter of -1.
     */
    private val statusAdapter by lazy {
        MapSelectAdapter(
            R.layout.fire_item_map_select,
            arrayListOf(
                SelectBean(true, getString(R.string.base_all), "all"),
                SelectBean(true, getString(R.string.base_offline), "offline"),
                SelectBean(true, getString(R.string.base_online), "online")
            )
        )
    }

    /**
     * Starts empty and is filled by initData with an "all" entry at index 0 followed by the
     * categories. Every entry starts unselected, so mCategoryFilter is empty and device markers
     * stay hidden until a category is picked.
     */
    private val endDeviceAdapter by lazy {
        MapSelectAdapter(R.layout.fire_item_map_select, arrayListOf())
    }

    /**
     * Each value is used both as a markerList group key and as the type passed to getMark. Both
     * start unselected, so neither group is requested until the user ticks it.
     */
    private val topAdapter by lazy {
        MapSelectAdapter(
            R.layout.fire_item_map_select,
            arrayListOf(
                SelectBean(false, getString(R.string.base_installation), "f"),
                SelectBean(false, getString(R.string.base_point), "p")
            )
        )
    }

    /**
     * Same index layout as statusAdapter: 0 is all, 1 is the not-alarming option, 2 the alarming
     * option; initEvent depends on that order.
     */
    private val alarmAdapter by lazy {
        MapSelectAdapter(
            R.layout.fire_item_map_select,
            arrayListOf(
                SelectBean(true, getString(R.string.base_all), "all"),
                SelectBean(true, getString(R.string.fire_un_alarm), "unAlarm"),
                SelectBean(true, getString(R.string.fire_alarming), "alarming")
            )
        )
    }

    /**
     * Per-type cache of fetched markers. A null group means it was never loaded with data, and the
     * click handlers use that to choose between calling getMark and toggling existing overlays.
     */
    private val markerList by lazy {
        MapMarkerList()
    }

    /**
     * Opened from marker clicks. Only the "eliminateAlarm" function reaches requestMarkerDetail;
     * item clicks do nothing.
     */
    private val mapMarkDialog by lazy { MapMarkerDialog(this, R.style.Dialog).apply { mListener = object : MapMarkerDialog.MapMarkerDialogListener {
        override fun itemClick(bean: AddBean, marker: MapMarker?) {}
        override fun functionClick(dialog: Dialog, bean: MapMarker?, value: String) { if (value == "eliminateAlarm") bean?.let { requestMarkerDetail(it) } } } } }

    /**
     * Looked up by id and later dereferenced with !!, so the layout must contain fl_click.
     */
    private val flClick2: View? by lazy {
        findViewById<View>(R.id.fl_click)
    }
    /**
     * Also dereferenced with !! in initView, so the layout must contain iv_write.
     */
    private val ivWrite2: ImageView? by lazy {
        findViewById<ImageView>(R.id.iv_write)
    }
    /**
     * Null when the extra is missing or not a FireBean. A null bean removes "edit" from the menu;
     * otherwise the bean is forwarded to the edit route.
     */
    private val bean by lazy {
        intent.getSerializableExtra("bean") as? FireBean
    }
    // The map list passes "id" as an Int, the patrol detail as a String: read either.
    private val mapId by lazy { intent.extras?.get("id")?.toString() }

    /**
     * Picks the label shown in the text overlay under each marker; the result may be null when the
     * chosen field is unset.
     */
    private fun getMarkerTitle(it: MapMarker) =
        when (it.type) {
            "f" -> {
                it.patrol_type_name
            }
            "m" -> {
                it.map_name
            }
            else -> {
                it.name
            }
        }

    /**
     * Translates the marker's type into the numeric code and id passed to eliminateAlarm. Type "d"
     * sends its flag rather than its id. For example, a "p" marker with id "12" sends type 4 and
     * id "12", an unknown type sends 0 and "0", and a null id or flag becomes "".
     */
    private fun requestMarkerDetail(it: MapMarker) {
        val type: Int
        val id: String
        when (it.type) {
            "d" -> {
                type = 1
                id = it.flag ?: ""
            }
            "f" -> {
                type = 2
                id = it.id ?: ""
            }
            "o" -> {
                type = 3
                id = it.id ?: ""
            }
            "p" -> {
                type = 4
                id = it.id ?: ""
            }
            "ap" -> {
                type = 5
                id = it.id ?: ""
            }
            "mp" -> {
                type = 6
                id = it.id ?: ""
            }
            else -> {
                type = 0
                id = "0"
            }
        }
        // The loading dialog is shown before the request and dismissed in showResult.
        loadingDialog.show()
        mvpPresenter.eliminateAlarm(application, id, type)
    }

    override fun createPresenter(): MapOperationPresenter {
        return MapOperationPresenter(this)
    }

    override fun getLayoutId() = R.layout.fire_activity_offline_map

    /**
     * Sets the title from the intent, centres the map at a fixed point with zoom 15, lays each
     * filter list out in three columns and hides compass and scale. It then builds the action menu
     * from the stored login permissions.
     */
    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        moveCenter(LatLng(28.20201, 112.962646), 15f)
        mEndDeviceRecyclerView.layoutManager = GridLayoutManager(applicationContext, 3)
        mEndDeviceRecyclerView.adapter = endDeviceAdapter
        mEndDeviceStatusRecyclerView.layoutManager = GridLayoutManager(applicationContext, 3)
        mEndDeviceStatusRecyclerView.adapter = statusAdapter
        mEndDeviceStatusRecyclerView.visibility = View.VISIBLE
        tvEndTopRecyclerView.layoutManager = GridLayoutManager(applicationContext, 3)
        mEndDeviceAlarmStatusRecyclerView.layoutManager = GridLayoutManager(applicationContext, 3)
        tvEndTopRecyclerView.adapter = topAdapter
        mEndDeviceAlarmStatusRecyclerView.adapter = alarmAdapter
        mEndDeviceAlarmStatusRecyclerView.visibility = View.VISIBLE

        val uiSettings = baiduMap.uiSettings
        uiSettings.isCompassEnabled = false
        mapView.showScaleControl(false)

        // Walks the permission tree: top-level entry "org", then its child "maps", then that
        // child's children. Entries with value "add" are always dropped, and "edit" is also
        // dropped when no bean was passed. Example: children add, edit and delete with no bean
        // leave only delete.
        RouteUtils.getLoginBean(AppConfig.fireLoginKey)?.auth?.apply {
            if (isNotEmpty()) {
                firstOrNull { it.value == "org" }?.apply {
                    children?.apply {
                        if (isNotEmpty()) {
                            find { it.value == "maps" }?.apply {
                                children?.apply {
                                    if (isNotEmpty()) {
                                        mMenuList.addAll(filter { it.value != "add" }.let {
                                            if (null == bean) {
                                                it.filter { item ->
                                                    item.value != "edit"
                                                }
                                            } else it
                                        })
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // With no permitted action, both the menu button and its icon are hidden, so onClick never
        // shows an empty dialog.
        flClick2!!.visibility = if (mMenuList.isEmpty()) View.GONE else View.VISIBLE
        ivWrite2!!.visibility = if (mMenuList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * loadBackgroundImage runs first, so background overlays are added before any marker. Sensor
     * categories load asynchronously, and the subscription is kept in compositeDisposable.
     */
    override fun initData() {
        super.initData()
        loadBackgroundImage()
        // The callback turns each category into an unselected option and prepends "all" at index
        // 0. The end-device click handler clears index 0 when a single category is deselected, so
        // it relies on that position.
        compositeDisposable.add(SensorTypeRepository.getSensorCategories({
            endDeviceAdapter.apply {
                data.addAll(it.map { bean ->
                    SelectBean(
                        false, bean.title ?: "", bean.value ?: ""
                    )
                }.toMutableList().let { arrayList ->
                    arrayList.add(
                        0,
                        SelectBean(false, getString(R.string.base_all), "all")
                    )
                    arrayList
                })
                notifyDataSetChanged()
                mEndDeviceRecyclerView.visibility = View.VISIBLE
            }
        }))
    }

    /**
     * Registers click handling for the header, drawer and map. Filter list clicks are wrapped in
     * PreventShakeListener, as are the header back, drawer and menu clicks.
     */
    override fun initEvent() {
        super.initEvent()
        findViewById<ImageView>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
        ivEndStart.setOnClickListener(PreventShakeListener(this))
        flClick2!!.setOnClickListener(PreventShakeListener(this))
        // Keeps the three alarm checkboxes and alarmFilter in step. Tapping index 0 flips all
        // three and gives -1 or -2. For the others the filter follows what stays ticked: both
        // gives -1 and re-ticks "all", only index 1 gives 0, only index 2 gives 1, neither gives
        // -2. Example: all ticked, tap index 1; index 2 is still ticked, so alarmFilter becomes 1
        // and indexes 0 and 1 are unticked.
        alarmAdapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, i ->
            alarmAdapter.data.apply {
                val isSelect = this[i].isSelect
                when (i) {
                    0 -> {
                        forEach {
                            it.isSelect = !isSelect
                        }
                        alarmFilter = if (isSelect) -2 else -1
                    }
                    1 -> {
                        if (isSelect) {
                            this[0].isSelect = false
                            if (!this[2].isSelect) {
                                alarmFilter = -2
                                this[0].isSelect = false
                            } else {
                                alarmFilter = 1
                            }
                        } else {
                            if (this[2].isSelect) {
                                this[0].isSelect = true
                                alarmFilter = -1
                            } else {
                                alarmFilter = 0
                            }
                        }
                        this[i].isSelect = !isSelect
                    }
                    2 -> {
                        if (isSelect) {
                            this[0].isSelect = false
                            if (!this[1].isSelect) {
                                alarmFilter = -2
                                this[0].isSelect = false
                            } else {
                                alarmFilter = 0
                            }
                        } else {
                            if (this[1].isSelect) {
                                this[0].isSelect = true
                                alarmFilter = -1
                            } else {
                                alarmFilter = 1
                            }
                        }
                        this[i].isSelect = !isSelect
                    }
                    else -> {
                    }
                }

                // The alarm filter applies to every marker kind, so every group except "b" and "m"
                // is rechecked. Groups that were never fetched are null and skipped.
                val updateList = ArrayList<MapMarker>()
                getMarkersByType("d")?.let { updateList.addAll(it) }
                getMarkersByType("f")?.let { updateList.addAll(it) }
                getMarkersByType("o")?.let { updateList.addAll(it) }
                getMarkersByType("p")?.let { updateList.addAll(it) }
                getMarkersByType("ap")?.let { updateList.addAll(it) }
                getMarkersByType("mp")?.let { updateList.addAll(it) }
                updateMarkersVisibility(updateList)
                alarmAdapter.notifyDataSetChanged()
            }
        }))

        // Same state machine as the alarm list, but writing onlineFilter: offline only gives 0,
        // online only gives 1, and both are compared with isonline.
        statusAdapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, i ->
            statusAdapter.data.apply {
                val isSelect = this[i].isSelect
                when (i) {
                    0 -> {
                        forEach {
                            it.isSelect = !isSelect
                        }
                        onlineFilter = if (isSelect) -2 else -1
                    }
                    1 -> {
                        if (isSelect) {
                            this[0].isSelect = false
                            if (!this[2].isSelect) {
                                onlineFilter = -2
                                this[0].isSelect = false
                            } else {
                                onlineFilter = 1
                            }
                        } else {
                            if (this[2].isSelect) {
                                this[0].isSelect = true
                                onlineFilter = -1
                            } else {
                                onlineFilter = 0
                            }
                        }
                        this[i].isSelect = !isSelect
                    }
                    2 -> {
                        if (isSelect) {
                            this[0].isSelect = false
                            if (!this[1].isSelect) {
                                onlineFilter = -2
                                this[0].isSelect = false
                            } else {
                                onlineFilter = 0
                            }
                        } else {
                            if (this[1].isSelect) {
                                this[0].isSelect = true
                                onlineFilter = -1
                            } else {
                                onlineFilter = 1
                            }
                        }
                        this[i].isSelect = !isSelect
                    }
                    else -> {
                    }
                }
                // Only "d" markers are rechecked, because the online filter is evaluated for
                // devices only.
                getMarkersByType("d")?.apply {
                    updateMarkersVisibility(this)
                }
                statusAdapter.notifyDataSetChanged()
            }
        }))

        // Toggles one group. When it is ticked and has not been loaded, getMark fetches it, and
        // addMarkersToMap then applies the filters. A loaded group has its icon and text overlays
        // shown or hidden directly, without evaluating the alarm filter.
        topAdapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, i ->
            topAdapter.data.apply {
                this[i].apply {
                    isSelect = !isSelect
                    topAdapter.notifyDataSetChanged()
                    val list = getMarkersByType(value)
                    if (isSelect) {
                        if (null == list) {
                            mvpPresenter.getMark(
                                value, mapId,
                                "map/map/getMarkers"
                            )
                        } else {
                            list.forEach {
                                it.overlay?.setVisible(true)
                                it.textlay?.setVisible(true)
                            }
                        }
                    } else {
                        list?.forEach {
                            it.overlay?.setVisible(false)
                            it.textlay?.setVisible(false)
                        }
                    }
                }
            }
        }))
        // Selecting "all" ticks every entry and fills mCategoryFilter with every value, including
        // "all" itself. It then fetches devices or shows all their overlays. Any other entry is
        // toggled in mCategoryFilter and also unticks "all" when removed. Visibility is then
        // recomputed, or devices are fetched if none are cached yet.
        endDeviceAdapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, i ->
            endDeviceAdapter.data.apply {
                val checkedEndDevice = this[i]
                val list = getMarkersByType("d")
                if (this[i].value == "all") {
                    this.forEach {
                        it.isSelect = true
                    }
                    mCategoryFilter.clear()
                    mCategoryFilter.addAll(this.map {
                        it.value
                    })
                    if (null == list) {
                        mvpPresenter.getMark(
                            "d", mapId,
                            "map/map/getMarkers"
                        )
                    } else {
                        list.forEach {
                            it.overlay?.setVisible(true)
                            it.textlay?.setVisible(true)
                        }
                    }
                } else if (checkedEndDevice.isSelect) {
                    checkedEndDevice.isSelect = false
                    mCategoryFilter.remove(checkedEndDevice.value)
                    this.get(0).isSelect = false
                    if (null != list) {
                        updateMarkersVisibility(list)
                    }
                } else {
                    checkedEndDevice.isSelect = true
                    mCategoryFilter.add(checkedEndDevice.value)
                    if (null == list) {
                        mvpPresenter.getMark(
                            "d", mapId,
                            "map/map/getMarkers"
                        )
                    } else {
                        updateMarkersVisibility(list)
                    }

                }
                endDeviceAdapter.notifyDataSetChanged()
            }
        }))

        // Every marker on this map must carry a MapMarker under "bean", because the cast fails
        // otherwise; addMarkersToMap sets it for each icon overlay it creates. Returning true
        // consumes the click.
        baiduMap.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                val bean = marker?.extraInfo?.getSerializable("bean") as MapMarker
                mapMarkDialog.setData(bean)
                mapMarkDialog.show()
                return true
            }
        })

        baiduMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng?) {
            }

            override fun onMapPoiClick(mapPoi: MapPoi?) {
            }
        })
    }

    /**
     * Recomputes each marker's icon and text visibility on BackgroundExecutor from the three
     * filters. Example: a device whose category is in mCategoryFilter, with isonline 0,
     * onlineFilter 0, isalarm 1 and alarmFilter -1, is shown; the same device with alarmFilter 0
     * is hidden.
     */
    private fun updateMarkersVisibility(it: ArrayList<MapMarker>) {
        BackgroundExecutor.getInstance().execute(Runnable {
            it.forEach {
                // A device is visible only if its category is selected and it matches the online
                // filter; every marker must match the alarm filter. -1 means any value. A filter of
                // -2 matches no marker state unless isonline or isalarm equals -2, so it normally
                // hides all.
                val v = (it.type != "d" || mCategoryFilter.contains(it.category)
                        && (onlineFilter == -1 || it.isonline == onlineFilter))
                        && (alarmFilter == -1 || it.isalarm == alarmFilter)
                if (v) {
                    it.textlay?.setVisible(true)
                    it.overlay?.setVisible(true)
                } else {
                    it.textlay?.setVisible(false)
                    it.overlay?.setVisible(false)
                }
            }
        })
    }

    /**
     * Maps a type key to its markerList group. An unknown key returns null, just like a group that
     * has not been loaded.
     */
    private fun getMarkersByType(type: String) = when (type) {
        "b" -> {
            markerList.b
        }
        "d" -> {
            markerList.d
        }
        "f" -> {
            markerList.f
        }
        "m" -> {
            markerList.m
        }
        "mp" -> {
            markerList.mp
        }
        "ap" -> {
            markerList.ap
        }
        "o" -> {
            markerList.o
        }
        "p" -> {
            markerList.p
        }
        else -> {
            null
        }
    }


    /**
     * Merges every group in the response that is non-null and non-empty into the cache, and keeps
     * the cached group otherwise. Only the requested type is then drawn. If that group is empty or
     * absent, nothing is drawn and it stays null, so the next selection fetches it again.
     */
    override fun showMarkerList(type: String, data: MapMarkerList) {
        data.o.let {
            it ?: return@let
            if (it.isNotEmpty()) markerList.o = data.o
        }
        data.d.let {
            it ?: return@let
            if (it.isNotEmpty()) markerList.d = data.d
        }
        data.f.let {
            it ?: return@let
            if (it.isNotEmpty()) markerList.f = data.f
        }
        data.p.let {
            it ?: return@let
            if (it.isNotEmpty()) markerList.p = data.p
        }
        data.m.let {
            it ?: return@let
            if (it.isNotEmpty()) markerList.m = data.m
        }

        data.ap.let {
            it ?: return@let
            if (it.isNotEmpty()) markerList.ap = data.ap
        }
        data.mp.let {
            it ?: return@let
            if (it.isNotEmpty()) markerList.mp = data.mp
        }
        data.b.let {
            it ?: return@let
            if (it.isNotEmpty()) markerList.b = data.b
        }

        // Device responses also trigger loadSensorTypes, whose disposable joins
        // compositeDisposable.
        if (type == "d") {
            compositeDisposable.add(SensorTypeRepository.loadSensorTypes())
        }
        // Each marker is stamped with the requested type, because drawing, titles, alarm clearing
        // and filtering all branch on MapMarker.type.
        val paseData = getMarkersByType(type)?.apply {
            forEach {
                it.type = type
            }
        }
        paseData?.apply {
            addMarkersToMap(this)
        }
    }

    /**
     * Builds one icon option and one text option per marker, in the same order as data. It adds
     * each list with one addOverlays call and pairs the results back to data by index. Each
     * MapMarker then keeps references to its overlays, and the filter handlers toggle them later.
     */
    private fun addMarkersToMap(data: ArrayList<MapMarker>) {
        BackgroundExecutor.getInstance().execute(Runnable {
            val markerList = ArrayList<OverlayOptions>()
            val textList = ArrayList<OverlayOptions>()
            data.forEach {
                // Only devices can get the offline icon; every other kind is drawn as online.
                val isOnline = if (it.type == "d") {
                    it.isonline == 1
                } else {
                    true
                }
                // Icon lookup key. Example: an "f" marker with patrol_type 2 gives "f2", and a "d"
                // marker with category "sense" and sub_category "x" gives "sensex". Any other
                // device uses sub_category alone, which must be non-null, and other kinds use
                // their type.
                val key = when (it.type) {
                    "f" -> {
                        "f${it.patrol_type}"
                    }
                    "d" -> {
                        if (it.category == "sense") {
                            "${it.category}${it.sub_category}"
                        } else {
                            it.sub_category!!
                        }
                    }
                    else -> {
                        it.type
                    }
                }
                // A missing latitude or longitude falls back to 0.0.
                val latLng = LatLng((it.lat?.toDouble() ?: 0.0), it.lng?.toDouble() ?: 0.0)
                markerList.add(
                    MarkerOptions().position(latLng)
                        .icon(
                            MapIconProvider.getMapMarkerIcon(
                                applicationContext, key, isOnline
                            )
                        ).zIndex(5)
                )

                // The label sits at the same position as the icon, with zIndex 6 against the
                // icon's 5, so it is drawn above it.
                textList.add(
                    TextOptions().bgColor(0xFFFFFFFF.toInt()).fontSize(30)
                        .fontColor(0xFF000000.toInt())
                        .text(getMarkerTitle(it)).zIndex(6).position(latLng)
                )

            }
            // Both calls return overlays that are indexed together with data below.
            val overlays = baiduMap.addOverlays(markerList)
            val textOverlays = baiduMap.addOverlays(textList)
            overlays.forEachIndexed { index, overlay ->
                val bean = data[index]
                val textOverlay = textOverlays[index]
                val bundle = Bundle()
                bundle.putSerializable("bean", bean)
                overlay.extraInfo = bundle
                bean.overlay = overlay
                bean.textlay = textOverlay

                // blink markers of alarming devices
                if (bean.isalarm > 0) {
                    // Alpha fades 0 to 1 over 2000 ms, then reverses, for 10000 repeats. Starting
                    // the animation is posted to the UI thread.
                    val marker = overlay as Marker
                    val animation = AlphaAnimation(0f, 1f)
                    animation.setRepeatCount(10000)
                    animation.setDuration(2000)
                    animation.setRepeatMode(Animation.RepeatMode.REVERSE)
                    marker.setAnimation(animation)
                    runOnUiThread(Runnable {
                        overlay.startAnimation()

                    })
                }

                // Only "d", "f" and "p" markers get the initial filter check; other types are
                // always shown when first added. Category and online filters apply to devices
                // only. Unlike updateMarkersVisibility, this check also hides devices while the
                // online filter is -2 and everything while the alarm filter is -2.
                if (arrayOf("d", "f", "p").contains(bean.type)) {
                    val v = (bean.type != "d" || (mCategoryFilter.contains(bean.category)
                            && (onlineFilter == -1 || bean.isonline == onlineFilter)
                            && onlineFilter != -2))
                            && (alarmFilter == -1 || bean.isalarm == alarmFilter)
                            && alarmFilter != -2
                    // The same result is applied to the icon and its label, so they never diverge
                    // on first draw.
                    overlay.setVisible(v)
                    textOverlay.setVisible(v)
                }
            }
            // Called once per batch, after every icon for it has been requested.
            MapIconProvider.releaseIconMap()
        })
    }

    /**
     * The menu dialog lists mMenuList titles, so "which" indexes mMenuList directly. "edit" opens
     * the add route built from module, passing the Auth and the bean, and "delete" asks for
     * confirmation first.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> {
                onBackPressed()
            }
            R.id.fl_click -> {
                DialogFactory.createDialog(2, this)
                    .setTitle(getString(R.string.base_selecting_operation))
                    .setItems(mMenuList.map {
                        it.title
                    }.toTypedArray())
                    .setListener(object : SingleChoiceListener {
                        override fun onSelected(which: Int) {
                            mMenuList[which].apply {
                                when (value) {
                                    "edit" -> {
                                        ARouter.getInstance()
                                            .build("/fire/$module/add")
                                            .withSerializable("auth", this)
                                            .withSerializable("bean", bean)
                                            .navigation()
                                    }
                                    "delete" -> {
                                        showDeleteConfirm(
                                            getString(R.string.base_sure_delete),
                                            getString(R.string.base_delete_succeed),
                                            this,
                                            -1
                                        )
                                    }
                                }
                            }
                        }
                    })
                    .show()
            }
            R.id.ivEndStart -> {
                mDrawerLayout.openDrawer(Gravity.END)
            }
        }
    }

    /**
     * Filled once in initView; its order is the order of the operation dialog items.
     */
    private val mMenuList = ArrayList<Auth>()
    // -1: no filter, -2: no option selected
    private var alarmFilter = -1
    /**
     * Same encoding as alarmFilter: -1 any, -2 nothing ticked, and otherwise 0 or 1 compared with
     * a device's isonline.
     */
    private var onlineFilter = -1
    /**
     * Values of the ticked device categories, matched against MapMarker.category. It starts empty,
     * so no device passes the filter until a category is chosen.
     */
    private val mCategoryFilter = ArrayList<String>()
    override fun showToast(string: String?) {
    }

    override fun locationSucceed(it: BDLocation) {
    }

    /**
     * On confirm, shows the loading dialog and asks the presenter to delete using the permission's
     * url_value and mapId as an Int. mapId becomes null when it is absent or not numeric.
     */
    private fun showDeleteConfirm(
        message: String,
        successMessage: String,
        auth: Auth,
        i: Int
    ) {
        DialogUtils.showNormalDialog(
            this,
            getString(R.string.base_hint),
            message,
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                dialog?.dismiss()
                loadingDialog.show()
                mvpPresenter.delete(
                    auth.url_value, mapId?.toIntOrNull(), successMessage
                )

            }, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    override fun showLayoutPoints(points: ArrayList<MapLayoutItem>) {
    }


    /**
     * Every result dismisses the loading dialog and shows the message. Type 1 also clears the map
     * and the marker cache, then refetches each ticked top group, and devices if any category is
     * ticked. Clearing the cache makes getMarkersByType return null again until the new data
     * arrives.
     */
    override fun showResult(msg: String, type: Int) {
        loadingDialog.dismiss()
        AppUtils.showToast(applicationContext, msg)
        if (type == 1) {
            baiduMap.clear()
            markerList.clear()
            topAdapter.data.filter { it.isSelect }.forEach {
                mvpPresenter.getMark(
                    it
                        .value, mapId,
                    "map/map/getMarkers"
                )
            }
            if (null != endDeviceAdapter.data.find { it.isSelect }) {
                mvpPresenter.getMark(
                    "d",
                    mapId,
                    "map/map/getMarkers"
                )
            }
        }
    }

    /**
     * Dismisses the loading dialog and shows the failure text.
     */
    override fun showDeleteFailed(msg: String?) {
        loadingDialog.dismiss()
        AppUtils.showToast(applicationContext, msg)
    }

    /**
     * After the user acknowledges, ListItemChange is posted so listeners can refresh, and this
     * screen closes.
     */
    override fun showDeleteSucceed(msg: String) {
        loadingDialog.dismiss()
        DialogUtils.showPositiveDialog(
            this,
            getString(R.string.base_hint),
            msg,
            DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                EventBus.getDefault().post(ListItemChange())
                finish()
            }
        )
    }


    /**
     * Any ListItemChange delivered to this subscriber closes the screen, whoever posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(userChange: ListItemChange) {
        finish()
    }

    override fun onResume() {
        // MapView must receive the host's lifecycle events; each override forwards the event
        // before calling super.
        mapView.onResume()
        super.onResume()

    }

    override fun onPause() {
        // Forwarded so the map view pauses together with the activity.
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Forwarded so the map view releases its resources with the activity.
        mapView.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Lets the map view store its own state in the same bundle.
        mapView.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Adds a white ground overlay over a large fixed area, then optionally a downloaded image over
     * a smaller fixed area. The second overlay is added later, so it lands on top.
     */
    private fun loadBackgroundImage() {
        val northEast = LatLng(-60.991872, 5.261332)
        val southwest = LatLng(79.537586, 174.890238)

        val mapStatusLimit = LatLngBounds.Builder().include(northEast).include(southwest).build()

        val bitmap = BitmapDescriptorFactory.fromResource(R.drawable.fire_white_background)
        val optionsLimit =
            GroundOverlayOptions().positionFromBounds(mapStatusLimit).image(bitmap).transparency(
                1f
            )
        baiduMap.addOverlay(optionsLimit)

        // Only runs when an "img" extra is present. Glide's submit().get() blocks, so the download
        // runs on the io scheduler and the overlay is added on the main thread. Errors go to
        // ErrorIgnoringConsumer.
        intent.getStringExtra("img")?.apply {
            compositeDisposable.add(Observable.create(ObservableOnSubscribe<File> {
                it.onNext(
                    Glide.with(applicationContext).download(this)
                        .submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get()
                )
                it.onComplete()
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : Consumer<File?> {
                        override fun accept(t: File?) {
                            t?.apply {
                                val northEast = LatLng(28.191679, 112.944653)
                                val southwest = LatLng(28.210016, 112.98346)

                                val mapStatusLimit =
                                    LatLngBounds.Builder().include(southwest).include(northEast)
                                        .build()
                                // The downloaded file is decoded at full size, since the request
                                // asked for SIZE_ORIGINAL in both dimensions.
                                val bitmap =
                                    BitmapDescriptorFactory.fromBitmap(
                                        BitmapFactory.decodeFile(
                                            absolutePath
                                        )
                                    )
                                val optionsLimit =
                                    GroundOverlayOptions().positionFromBounds(
                                        mapStatusLimit
                                    ).image(bitmap).transparency(
                                        1f
                                    )
                                baiduMap.addOverlay(optionsLimit)
                            }
                        }
                    }, ErrorIgnoringConsumer
                ))
        }
    }

    /**
     * 移动到中心位置
     *
     * @param center LatLng
     */
    private fun moveCenter(center: LatLng, zoom: Float) {
        // Applied with setMapStatus, which moves the camera at once with no animation.
        val update =
            MapStatusUpdateFactory.newMapStatus(
                MapStatus.Builder().target(center).zoom(zoom)
                    .build()
            )
        baiduMap!!.setMapStatus(update)
    }


}
