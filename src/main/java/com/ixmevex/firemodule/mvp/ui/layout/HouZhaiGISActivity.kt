/*
 * Shows pipeline markers on a Baidu map and keeps the sewer cover counts for a statistics dialog.
 * initData asks HouZhaiGISPresenter for both. The presenter answers through getMarkerComplete and
 * getSewercoverChartsComplete. getMarkerComplete draws one overlay for each marker whose position
 * parses, and stores the marker in that overlay's extraInfo under "bean". The click listener set
 * in initView reads that "bean" back into the one shared MapMarkerDialog.
 * getSewercoverChartsComplete keeps the counts in tongji and reveals the statistics button, and
 * the MapView is driven by the activity's resume, pause and destroy callbacks.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.HouZhaiMarkerBeanList
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.bean.MapStatistics
import com.ixmevex.firemodule.icon.MapIconProvider
import com.ixmevex.firemodule.mvp.callback.HouZhaiGISView
import com.ixmevex.firemodule.mvp.presenter.HouZhaiGISPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.widget.HouZhaiMapStatisticsDialog
import com.ixmevex.firemodule.widget.MapMarkerDialog
import com.ixmevex.net.bean.HttpResult

/**
 * 管网 GIS: the map of the pipeline markers (a tapped one shows its record) and the sewer cover
 * statistics.
 */
class HouZhaiGISActivity : FireBaseMvpActivity<HouZhaiGISPresenter>(), HouZhaiGISView {

    /**
     * The lookup runs on first use, and the first use is in initView.
     */
    private val mapView by lazy { findViewById<MapView>(R.id.mapView) }

    override fun createPresenter() = HouZhaiGISPresenter(this)

    override fun getLayoutId(): Int = R.layout.fire_activity_gis

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_pipeline_gis)
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.tvStatistics).setOnClickListener {
            // A tap does nothing while tongji is still null. The button is made visible only in
            // getSewercoverChartsComplete, once counts have arrived.
            tongji?.let { HouZhaiMapStatisticsDialog(this, R.style.Dialog).setData(it).show() }
        }
        findViewById<View>(R.id.tvStandard).apply {
            visibility = View.VISIBLE
            // The popup is built on the first tap and reused after that.
            setOnClickListener { themePopup.showAsDropDown(it) }
        }
        mapView.map.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                // An overlay with no MapMarker under "bean" returns false, so the tap is not
                // consumed here and no dialog opens.
                val bean = marker?.extraInfo?.getSerializable("bean") as? MapMarker ?: return false
                markerDialog.setData(bean)
                markerDialog.show()
                return true
            }
        })
    }

    private val markerDialog by lazy { MapMarkerDialog(this, R.style.Dialog) }

    /**
     * The factory object is invoked to build the popup, once for this activity.
     */
    private val themePopup by lazy { MapThemePopupFactory(this)() }

    companion object {
        /** 0 the normal map, 1 the satellite map. */
        fun setMapType(activity: HouZhaiGISActivity, type: Int) {
            // Only 1 selects satellite; 0, 2 or any other value gives the normal map.
            activity.mapView.map.mapType = if (type == 1) BaiduMap.MAP_TYPE_SATELLITE else BaiduMap.MAP_TYPE_NORMAL
        }
    }

    /** The sewer cover counts last loaded; the statistics button shows them. */
    private var tongji: HashMap<String, Int>? = null

    override fun initData() {
        super.initData()
        mvpPresenter.getMarkers()
        mvpPresenter.getSewercoverCharts()
    }

    override fun getMarkerComplete(result: HttpResult<HouZhaiMarkerBeanList>) {
        // A failed result only shows its message; the loop below still runs on whatever data the
        // result carries.
        if (!result.isStatus) AppUtils.showToast(applicationContext, result.msg)
        // Both lists run through the same loop, and each list's key becomes its markers' type and
        // picks their icon.
        mapOf("jg" to result.data?.jg, "gd" to result.data?.gd).forEach { (key, list) ->
            list?.forEach { marker ->
                marker.type = key
                // This return ends only the current marker's lambda, so a marker with an
                // unparseable lat, such as null or "abc", is skipped after its type is set.
                val lat = marker.lat?.toDoubleOrNull() ?: return@forEach
                val lng = marker.lng?.toDoubleOrNull() ?: return@forEach
                // The icon is always drawn in its online look; isalarm 0 gives the plain icon,
                // while 1 or 3 gives the alarm one.
                mapView.map.addOverlay(MarkerOptions().position(LatLng(lat, lng))
                    .icon(MapIconProvider.getMapMarkerIcon(this, key, true, alarm = marker.isalarm > 0)))
                    .extraInfo = Bundle().apply { putSerializable("bean", marker) }
            }
        }
    }

    override fun getSewercoverChartsComplete(result: HttpResult<MapStatistics>) {
        if (!result.isStatus) AppUtils.showToast(applicationContext, result.msg)
        // When data or tongji is null, this returns early: the earlier counts stay and the button
        // is left as it was.
        tongji = result.data?.tongji ?: return
        findViewById<View>(R.id.tvStatistics).visibility = View.VISIBLE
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
        // The MapView is destroyed before the base activity tears down.
        mapView.onDestroy()
        super.onDestroy()
    }
}
