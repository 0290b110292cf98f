/*
 * Shows a Baidu map of the markers in the GIS data loaded from the gisUrl extra, plus a chart
 * button once the charts from chartsUrl arrive. FoTangGISPresenter answers getData in showData,
 * which keeps the data in gis, draws each marker group, and shows the statistics and log buttons
 * only when their data exist. Those buttons read gis at click time. Each marker carries its
 * MapMarker in the overlay's extra info, which the marker click listener reads back to fill the
 * single shared MapMarkerDialog. The MapView's lifecycle calls follow the activity's.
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
import com.ixmevex.firemodule.bean.FoTangChart
import com.ixmevex.firemodule.bean.FoTangGIS
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.icon.MapIconProvider
import com.ixmevex.firemodule.mvp.presenter.FoTangGISPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.view.FoTangGISView
import com.ixmevex.firemodule.widget.FoTangGisStatisticsDialog
import com.ixmevex.firemodule.widget.FoTangLogDialog
import com.ixmevex.firemodule.widget.MapMarkerDialog
import com.ixmevex.net.bean.HttpResult

/**
 * GIS 地图 of a district: the map with the GIS data of `gisUrl` (its markers; a tapped one shows its
 * record; 统计 shows its counts, 日志 its logs) and the charts of `chartsUrl` (图表).
 */
class FoTangGISActivity : FireBaseMvpActivity<FoTangGISPresenter>(), FoTangGISView {

    /**
     * Lazy, so the view is looked up after the layout is set. It is used by initView, addMarker
     * and the lifecycle methods.
     */
    private val mapView by lazy { findViewById<MapView>(R.id.mapView) }

    override fun createPresenter() = FoTangGISPresenter(this)

    override fun getLayoutId(): Int = R.layout.fire_activity_gis

    private val markerDialog by lazy { MapMarkerDialog(this, R.style.Dialog) }

    /** The GIS data last loaded. */
    private var gis: FoTangGIS? = null

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.tvStatistics).setOnClickListener {
            // Before showData runs, or when tongji or log is null, the tap does nothing.
            gis?.tongji?.let { FoTangGisStatisticsDialog(this, R.style.Dialog).setData(it, 0).show() }
        }
        findViewById<View>(R.id.tvLog).setOnClickListener {
            gis?.log?.let { FoTangLogDialog(this, R.style.Dialog).setLogBean(it).show() }
        }
        mapView.map.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                // A marker without a MapMarker bean returns false, so the map handles the tap in
                // its default way.
                val bean = marker?.extraInfo?.getSerializable("bean") as? MapMarker ?: return false
                markerDialog.setData(bean)
                markerDialog.show()
                return true
            }
        })
    }

    override fun initData() {
        super.initData()
        mvpPresenter.getData(intent.getStringExtra("gisUrl") ?: "")
        // The chart kind is sent as "1". It comes back as t in showChart and is parsed to an int
        // there.
        mvpPresenter.getChart("1", intent.getStringExtra("chartsUrl") ?: "")
    }

    override fun showData(result: HttpResult<FoTangGIS>) {
        // A failed status still draws whatever data came with it; only null data stops here.
        if (!result.isStatus) AppUtils.showToast(applicationContext, result.msg)
        val data = result.data ?: return
        gis = data
        data.markers?.let { groups ->
            // Devices are drawn by their kind, the other groups by the group's key.
            mapOf("o" to groups.o, "d" to groups.d, "f" to groups.f, "p" to groups.p, "m" to groups.m,
                "ap" to groups.ap, "mp" to groups.mp, "b" to groups.b).forEach { (key, list) ->
                list?.forEach {
                    it.type = key
                    // Device markers use their sub_category as the icon key. Every other group
                    // uses its own key, which is also stored in type.
                    addMarker(if (key == "d") it.sub_category else key, it)
                }
            }
        }
        findViewById<View>(R.id.tvStatistics).visibility = if (data.tongji != null) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tvLog).visibility = if (data.log != null) View.VISIBLE else View.GONE
    }

    private fun addMarker(icon: String?, marker: MapMarker) {
        // A marker whose lat or lng is missing or not a number is skipped.
        val lat = marker.lat?.toDoubleOrNull() ?: return
        val lng = marker.lng?.toDoubleOrNull() ?: return
        mapView.map.addOverlay(MarkerOptions().position(LatLng(lat, lng))
            .icon(MapIconProvider.getMapMarkerIcon(this, icon, marker.isonline == 1, alarm = marker.isalarm > 0)))
            .extraInfo = Bundle().apply { putSerializable("bean", marker) }
    }

    // 图表 shows the charts of the kind asked for (t).
    override fun showChart(result: HttpResult<FoTangChart>, t: String) {
        if (!result.isStatus) AppUtils.showToast(applicationContext, result.msg)
        val charts = result.data ?: return
        // Each new chart result replaces the click listener, so the dialog always shows the latest
        // charts.
        findViewById<View>(R.id.tvChart).apply {
            visibility = View.VISIBLE
            setOnClickListener { FoTangGisStatisticsDialog(this@FoTangGISActivity, R.style.Dialog).setChartData(charts, t.toInt()).show() }
        }
    }

    override fun showEliminateResult(msg: String?, type: Int) {
        AppUtils.showToast(applicationContext, msg)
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
        mapView.onDestroy()
        super.onDestroy()
    }
}
