/*
 * Shows the units of one electric or water index as markers on a Baidu map, with that index's
 * counts in a list below. initView wires the list adapter and the marker tap listener, and
 * initEvent wires the back button and the theme popup. initData asks the presenter for the index
 * named by the "type" extra, and the response arrives in elecWaterIndexComplete. Tapping a marker
 * opens a dialog, and its count rows open DispatchListActivity filtered by the same "type" value
 * and the unit's id. The theme popup switches the map between normal, custom-styled and satellite
 * display.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.content.Intent
import android.os.Bundle
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.search.geocode.GeoCoder
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FunctionAdapter
import com.ixmevex.firemodule.adapter.FunctionItem
import com.ixmevex.firemodule.adapter.LayoutOperationAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.bean.OperationBean
import com.ixmevex.firemodule.icon.MapIconProvider
import com.ixmevex.firemodule.mvp.callback.LayoutOperationActivityView
import com.ixmevex.firemodule.mvp.presenter.LayoutOperationActivityPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.widget.MapMarkerMsgDialog
import com.ixmevex.firemodule.widget.MapMarkerMsgDialog.Companion.MapMarkerDialogListener
import com.draleno.library.adapter.base.BaseQuickAdapter

// 布局
class LayoutOperationActivity : FireBaseMvpActivity<LayoutOperationActivityPresenter>(), LayoutOperationActivityView {

    /**
     * Each call of loginBeanProvider() reads the login bean again through RouteUtils, so the auth
     * tree reflects the login state at the moment a count is tapped.
     */
    val loginBeanProvider = LoginBeanProvider()
    /**
     * Lazy, so findViewById first runs when initView or a later step uses the view, after the
     * layout is in place.
     */
    val mapView: TextureMapView by lazy { findViewById<TextureMapView>(R.id.mapView) }
    val tvStandard: TextView by lazy { findViewById<TextView>(R.id.tvStandard) }
    /**
     * Built on the first tap of tvStandard and kept afterwards, so the popup and its selected item
     * persist while the activity lives.
     */
    private val themePopup by lazy { ThemePopupProvider(this)() }
    /**
     * Created on first access in initView and then reused, so elecWaterIndexComplete refills the
     * same adapter the list shows.
     */
    private val countAdapter by lazy { OperationAdapterProvider()() }

    override fun createPresenter() = LayoutOperationActivityPresenter(this)

    override fun getLayoutId(): Int = R.layout.fire_activity_layout_operation

    override fun initView() {
        super.initView()
        // If the "title" extra is missing, getStringExtra gives null and the title text is left
        // empty.
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        val list = findViewById<RecyclerView>(R.id.mRecyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = countAdapter
        // The listener keeps this activity so it can open the marker dialog and start list screens
        // from it.
        mapView.map.setOnMarkerClickListener(MarkerClickListener(this))
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        // The popup appears as a drop-down anchored below the current theme label.
        tvStandard.setOnClickListener { themePopup.showAsDropDown(tvStandard) }
    }

    override fun initData() {
        super.initData()
        // The same "type" extra is returned by getBelong, so the lists opened from the dialog
        // filter on the index the map shows.
        mvpPresenter.elecWaterIndex(intent.getStringExtra("type"))
    }

    // The units of the index go on the map (a tap opens their counts dialog), its counts in the list.
    override fun elecWaterIndexComplete(result: HttpResult<OperationBean>) {
        // A failed status only shows the message, and any data that came with it is still drawn.
        if (!result.isStatus) AppUtils.showToast(applicationContext, result.msg)
        // Without data, the map and the list keep whatever the last load put there.
        val data = result.data ?: return
        // Clearing first stops a second load from stacking new markers on top of the old ones.
        mapView.map.clear()
        data.markers?.forEach { unit ->
            val lat = unit.lat?.toDoubleOrNull() ?: return@forEach
            val lng = unit.lng?.toDoubleOrNull() ?: return@forEach
            // The online and alarm looks are chosen only when the field equals "1", so "0" or null
            // draws the plain icon. The unit is stored in the marker's extraInfo under "bean" so
            // MarkerClickListener can read it back.
            mapView.map.addOverlay(MarkerOptions().position(LatLng(lat, lng))
                .icon(MapIconProvider.getMapMarkerIcon(this, "o", unit.isonline == "1", alarm = unit.isalarm == "1")))
                .extraInfo = Bundle().apply { putSerializable("bean", unit) }
        }
        // The list is changed in place and then redrawn, and a null count gives an empty list.
        countAdapter.data.clear()
        countAdapter.data.addAll(data.count.orEmpty())
        countAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        // The map view is destroyed before the superclass teardown.
        mapView.onDestroy()
        super.onDestroy()
    }

    companion object {
        /** 0 the normal map, 1 the satellite map. */
        fun setMapType(activity: LayoutOperationActivity, type: Int) {
            // Any value other than 1 gives the normal map, so both 0 and 2 give the normal map.
            activity.mapView.map.mapType = if (type == 1) BaiduMap.MAP_TYPE_SATELLITE else BaiduMap.MAP_TYPE_NORMAL
        }

        /** The index (electric or water) the layer shows, the lists' "belong" filter. */
        fun getBelong(activity: LayoutOperationActivity): String? = activity.intent.getStringExtra("type")
    }
    // 登录信息
    class LoginBeanProvider : () -> LoginBean? {
        override fun invoke(): LoginBean? {
            // Returns null when no login bean is stored under this key, and the dialog's list
            // intents then carry a null "auth" extra.
            return RouteUtils.getLoginBean(AppConfig.fireLoginKey)
        }
    }

    // 布局
    class OperationAdapterProvider : () -> LayoutOperationAdapter {
        override fun invoke(): LayoutOperationAdapter {
            // Starts with an empty list that elecWaterIndexComplete fills.
            return LayoutOperationAdapter(R.layout.fire_item_layout_operation_count_recyclerview, arrayListOf())
        }

    }

    // 地图覆盖物列表
    class MapMarkerListProvider : () -> ArrayList<MapMarker> {
        override fun invoke(): ArrayList<MapMarker> {
            return arrayListOf<MapMarker>()
        }

    }

    // 地址解析
    class GeoCoderProvider : () -> GeoCoder {
        override fun invoke(): GeoCoder {
            return GeoCoder.newInstance()
        }

    }

    // 地图切换布局选中
    class ThemePopupProvider(val activity: LayoutOperationActivity) : () -> PopupWindow {
        override fun invoke(): PopupWindow {
            val popupWindow = PopupWindow(activity.applicationContext)
            // The map view is passed as the parent only to resolve layout params, and attachToRoot
            // is false, so the popup content is never added to the map.
            val themeLayout = activity.layoutInflater.inflate(
                R.layout.fire_popupwindow_map_theme,
                activity.mapView,
                false
            )
            popupWindow.contentView = themeLayout
            // A background together with outside-touchable lets a tap outside the popup close it.
            popupWindow.setBackgroundDrawable(ColorDrawable())
            popupWindow.isOutsideTouchable = true
            val mRecyclerView = themeLayout.findViewById<RecyclerView>(R.id.mRecyclerView)
            mRecyclerView.layoutManager = LinearLayoutManager(activity.applicationContext)
            // The item order fixes the positions that ThemeItemClickListener maps to themes, and
            // the first item starts selected to match the standard map shown at launch.
            val functionAdapter = FunctionAdapter(
                R.layout.fire_item_map_theme,
                arrayListOf(
                    FunctionItem(activity.getString(R.string.fire_standard_map), "", true),
                    FunctionItem(activity.getString(R.string.fire_black_map), "", false),
                    FunctionItem(activity.getString(R.string.fire_weixing_map), "", false)
                ),
                2
            )
            mRecyclerView.adapter = functionAdapter
            functionAdapter.setOnItemClickListener(
                ThemeItemClickListener(
                    popupWindow,
                    functionAdapter,
                    this
                )
            )
            return popupWindow
        }

        class ThemeItemClickListener(
            private val window: PopupWindow,
            private val functionAdapter: FunctionAdapter,
            private val provider: ThemePopupProvider
        ) : BaseQuickAdapter.OnItemClickListener {

            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                window.dismiss()
                // Position 0 gives the normal map with the custom style off, 1 gives the normal
                // map with the custom style on, and 2 gives the satellite map with the custom
                // style off. setMapCustomEnable is called on the class, not on this activity's
                // mapView.
                when (position) {
                    0 -> {
                        setMapType(provider.activity, 0)
                        TextureMapView.setMapCustomEnable(false)
                    }
                    1 -> {
                        //自定义
                        setMapType(provider.activity, 0)
                        TextureMapView.setMapCustomEnable(true)
                    }
                    2 -> {
                        setMapType(provider.activity, 1)
                        TextureMapView.setMapCustomEnable(false)
                    }
                }
                // Exactly the tapped item is marked selected. For example, tapping position 2
                // leaves items 0 and 1 unselected and selects item 2.
                functionAdapter.data.forEachIndexed { index, any -> (any as FunctionItem).selected = index == position }
                functionAdapter.notifyDataSetChanged()
                // The label that opens the popup then names the chosen theme.
                provider.activity.tvStandard.text =
                    (functionAdapter.data[position] as FunctionItem).text
            }
        }
    }

    // 地图覆盖物点击事件
    class MarkerClickListener(
        private val activity: LayoutOperationActivity
    ) : BaiduMap.OnMarkerClickListener {

        /**
         * Always returns true, so the map takes no further action on a marker tap.
         */
        override fun onMarkerClick(marker: Marker): Boolean {
            val bundle = marker.extraInfo
            val bean = bundle.getSerializable("bean") as? FireBean
            // If the stored value is not a FireBean, the tap is consumed and no dialog appears.
            bean ?: return true
            // The dialog gets the unit and the index value, and its count taps go to
            // MarkerDialogCountListener.
            MapMarkerMsgDialog(activity, R.style.Dialog)
                .setMarkerData(bean, getBelong(activity))
                .setDialogListener(
                    MarkerDialogCountListener(bean, this)
                )
                .show();
            return true
        }

        class MarkerDialogCountListener(
            private val bean: FireBean,
            private val markerClickListener: MarkerClickListener
        ) : MapMarkerDialogListener {
            /**
             * Row 0 opens the device list filtered by alarm, row 1 opens it filtered by isonline,
             * and row 2 opens the fireDevice list filtered by isalarm. Every row also filters on
             * belong and the unit's org_id, and any other position does nothing.
             */
            override fun onCountClick(position: Int) {
                when (position) {
                    0 -> {
                        val intent = Intent(markerClickListener.activity, DispatchListActivity::class.java)
                        // The "auth" extra is the "device" child of the login's "org" entry. It is
                        // null if there is no login or either entry is missing.
                        intent.putExtra(
                            "auth",
                            markerClickListener.activity.loginBeanProvider()?.auth?.find { it.value == "org" }?.children?.find { it.value == "device" }
                        )
                        // Filter values can be null, for example org_id when the unit has no id.
                        intent.putExtra(
                            "filter", hashMapOf(
                                "belong" to getBelong(markerClickListener.activity),
                                "org_id" to bean.id?.toString(),
                                "alarm" to "1"
                            )
                        )
                        markerClickListener.activity.startActivity(intent)
                    }
                    1 -> {
                        val intent = Intent(markerClickListener.activity, DispatchListActivity::class.java)
                        intent.putExtra(
                            "auth",
                            markerClickListener.activity.loginBeanProvider()?.auth?.find { it.value == "org" }?.children?.find { it.value == "device" }
                        )
                        intent.putExtra(
                            "filter", hashMapOf(
                                "belong" to getBelong(markerClickListener.activity),
                                "org_id" to bean.id?.toString(),
                                "isonline" to "1"
                            )
                        )
                        markerClickListener.activity.startActivity(intent)
                    }
                    2 -> {
                        val intent = Intent(markerClickListener.activity, DispatchListActivity::class.java)
                        intent.putExtra(
                            "auth",
                            markerClickListener.activity.loginBeanProvider()?.auth?.find { it.value == "org" }?.children?.find { it.value == "fireDevice" }
                        )
                        intent.putExtra(
                            "filter", hashMapOf(
                                "belong" to getBelong(markerClickListener.activity),
                                "isalarm" to "1",
                                "org_id" to bean.id?.toString()
                            )
                        )
                        markerClickListener.activity.startActivity(intent)
                    }
                }
            }
        }
    }

}
