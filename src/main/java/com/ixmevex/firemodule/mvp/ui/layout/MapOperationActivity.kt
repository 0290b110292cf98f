/*
 * Draws the markers of one map layer on a Baidu map; the layer is named by the "type" extra and
 * loaded from the "url" extra. initData requests the layer and feeds each of the response's eight
 * lists to addMarker. addMarker stores each marker in its overlay under "bean". Tapping such an
 * overlay, or picking an entry through showMarkerInfo, fills the single shared MapMarkerDialog.
 * The nearby dialog is rebuilt on each tap around the map's current centre. The request is held in
 * compositeDisposable, and the MapView follows the activity lifecycle.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.icon.MapIconProvider
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.firemodule.widget.MapMarkerDialog
import com.ixmevex.firemodule.widget.NearbyMapDialog
import com.ixmevex.net.RxSchedulers

/**
 * 地理图层: the markers of the layer `type` from `url` on the map; a tapped marker shows its record
 * (MapMarkerDialog), the map theme is chosen in a popup (ThemePopupWindowFactory), and 周边 lists the markers of a kind near the map's centre (NearbyMapDialog).
 */
class MapOperationActivity : FireBaseActivity() {

    private val mapView by lazy { findViewById<MapView>(R.id.mapView) }

    private val markerDialog by lazy { MapMarkerDialog(this, R.style.Dialog) }

    private val themePopup by lazy { ThemePopupWindowFactory(this)() }

    companion object {
        /** 0 the normal map, 1 the satellite map. */
        fun setMapType(activity: MapOperationActivity, type: Int) {
            // Only 1 selects satellite; any other value, such as 0, gives the normal map.
            activity.mapView.map.mapType = if (type == 1) BaiduMap.MAP_TYPE_SATELLITE else BaiduMap.MAP_TYPE_NORMAL
        }
    }

    override fun getLayoutId(): Int = R.layout.fire_activity_gis

    override fun initView() {
        super.initView()
        // The title comes straight from the "title" extra and is null when that extra is absent.
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.tvStandard).apply {
            visibility = View.VISIBLE
            setOnClickListener { themePopup.showAsDropDown(it) }
        }
        findViewById<View>(R.id.tvNearby).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // A new dialog is made on each tap, so it always carries the centre of that
                // moment.
                val dialog = NearbyMapDialog(this@MapOperationActivity, R.style.Dialog)
                // mapStatus.target is the point at the middle of the view, so after the user pans,
                // the nearby search follows the new centre.
                val center = mapView.map.mapStatus.target
                dialog.latLng = center
                // The listener gets the dialog, this activity and the centre. showMarkerInfo is
                // the public method here that takes a picked bean.
                dialog.setListener(MapMarkerSelectListener(dialog, this@MapOperationActivity, center))
                dialog.show()
            }
        }
        mapView.map.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                val bean = marker?.extraInfo?.getSerializable("bean") as? MapMarker ?: return false
                markerDialog.setData(bean)
                markerDialog.show()
                return true
            }
        })
    }

    override fun initData() {
        super.initData()
        val map = ArrayMap<String, String?>()
        // A missing "type" extra is sent as a null value under "type".
        map["type"] = intent.getStringExtra("type")
        // A missing "url" extra becomes an empty string rather than a null argument.
        compositeDisposable.add(ApiServiceFactory.getMapService().getMark(intent.getStringExtra("url") ?: "", map)
            .compose(RxSchedulers.ioToMain())
            .subscribe({ result ->
                if (result.isStatus && result.data != null) {
                    // Markers are drawn only when the status is true and data is present; any
                    // other result only shows its message.
                    val data = result.data
                    // Devices are drawn by their kind, the other groups by the group's key.
                    mapOf("o" to data.o, "d" to data.d, "f" to data.f, "p" to data.p, "m" to data.m,
                        "ap" to data.ap, "mp" to data.mp, "b" to data.b).forEach { (key, list) ->
                        list?.forEach {
                            // The group key is stored as the marker's type for MapMarkerDialog.
                            it.type = key
                            // For key "d" the icon comes from sub_category, so two device markers
                            // with different sub_category values get different icons while both
                            // keep type "d".
                            addMarker(if (key == "d") it.sub_category else key, it)
                        }
                    }
                } else {
                    // A transport error ends in the second callback below and shows the
                    // throwable's message.
                    AppUtils.showToast(applicationContext, result.msg)
                }
            }, { AppUtils.showToast(applicationContext, it.message) }))
    }

    private fun addMarker(icon: String?, marker: MapMarker) {
        // A marker whose lat or lng is null or not a number is dropped without notice.
        val lat = marker.lat?.toDoubleOrNull() ?: return
        val lng = marker.lng?.toDoubleOrNull() ?: return
        mapView.map.addOverlay(MarkerOptions().position(LatLng(lat, lng))
            .icon(MapIconProvider.getMapMarkerIcon(this, icon, marker.isonline == 1, alarm = marker.isalarm > 0)))
            .extraInfo = Bundle().apply { putSerializable("bean", marker) }
    }

    /** A marker picked in the nearby list (of kind value): its record, as a tapped marker shows it. */
    fun showMarkerInfo(value: String, dialog: NearbyMapDialog, bean: MapMarker) {
        // The nearby dialog is closed first, so only the marker dialog stays on screen.
        dialog.dismiss()
        // The kind from the nearby list becomes the bean's type, as the group key does for drawn
        // markers.
        bean.type = value
        markerDialog.setData(bean)
        markerDialog.show()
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
