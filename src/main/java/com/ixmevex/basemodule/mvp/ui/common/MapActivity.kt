/*
 * Shows a Baidu map in one of two modes chosen by the "type" extra. In mode 0 it asks for one
 * high-accuracy location fix, centres the map there and drops a marker. After each pan or zoom
 * ends, the marker moves to the new map centre, and the confirm button returns that point as the
 * "location" extra with RESULT_OK. In mode 1 it reads a string map from the "bean" extra, uses its
 * "title" as the heading and centres a marker on its "lat" and "lng". The MapView's resume, pause
 * and destroy are forwarded from the activity, and the location client is stopped on destroy.
 */
package com.ixmevex.basemodule.mvp.ui.common

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.utils.AppUtils
import kotlinx.android.synthetic.main.base_activity_map.*

class MapActivity : BaseActivity() ,View.OnClickListener{


    override fun getLayoutId(): Int {
        return R.layout.base_activity_map
    }
    // Resolved once, on first use, from the mapView in the inflated layout.
    private val mBaiduMap: BaiduMap by lazy {
         findViewById<MapView>(R.id.mapView).map
    }

    // 0: pick a location from the current position, 1: show the point passed in "bean"
    private val mType: Int by lazy {
        intent.getIntExtra("type",0)
    }

    private var locationClient: LocationClient? = null
    // Set only by updateLocation in mode 0, so it stays null until the first fix arrives and
    // earlier pans move nothing.
    private var marker: Marker? = null
    // Holds the chosen point: first the GPS fix, then each settled map centre. It is still null if
    // the user confirms before either has happened.
    private var location: LatLng? = null
    private var bean:HashMap<String,String>? = null
    override fun initView() {
        when (mType) {
            0 -> {
                tvTitle.text = getString(R.string.base_select_location)
                tv_head.text = getString(R.string.sure)
                tv_head.visibility = View.VISIBLE
                fl_click.visibility = View.VISIBLE
            }
            1 -> {
                // A missing or wrong-typed extra becomes null through the safe cast, which leaves
                // the title empty and later puts the marker at 0.0, 0.0.
                bean = intent.getSerializableExtra("bean") as? HashMap<String,String>?
                tvTitle.text = bean?.get("title")
            }
        }

    }

    override fun initEvent() {
        mainHeadBack.setOnClickListener(PreventShakeListener(this))
        when (mType) {
            0 -> {
                // The fix arrives asynchronously, so the status listener below can fire before any
                // marker exists.
                startLocation()
                mBaiduMap.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
                    override fun onMapStatusChangeStart(p0: MapStatus?) {
                    }

                    override fun onMapStatusChangeStart(p0: MapStatus?, p1: Int) {

                    }

                    override fun onMapStatusChange(p0: MapStatus?) {

                    }

                    // Only the finish callback is used, so the marker and the returned point jump
                    // to the map centre once per gesture rather than tracking it during the drag.
                    override fun onMapStatusChangeFinish(p0: MapStatus) {
                        location = p0.target
                        marker?.position = location
                    }
                })
            }
            1 -> {
                addPointMarker()
            }
        }
        // Registered in both modes, but fl_click is made visible only in mode 0 by initView.
        fl_click.setOnClickListener(PreventShakeListener(this))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> {
                onBackPressed()
            }
            R.id.fl_click -> {
                val intent = Intent()
                // Sends the last settled centre, or null if no fix or pan has happened yet.
                intent.putExtra("location", location)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }


    private fun addPointMarker(){
        val lat = bean?.get("lat")?.toDouble()?:0.0
        val lng = bean?.get("lng")?.toDouble()?:0.0
        val ll = LatLng(lat, lng)
        val u: MapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(MapStatus.Builder().target(ll).zoom(16f).build())
        mBaiduMap.setMapStatus(u)
        val ooA = MarkerOptions().position(ll).zIndex(9)
        val iconSize = BitmapFactory.decodeResource(application.resources,
                R.drawable.base_icon_gcoding)
        // Both marker icons are scaled to 100 by 100 pixels before being wrapped as descriptors.
        val iconScale = AppUtils.scale(iconSize, 100, 100, true)
        val icon = BitmapDescriptorFactory.fromBitmap(iconScale)

        mBaiduMap.addOverlay(ooA.icon(icon))
    }



    private fun startLocation() {
        locationClient = LocationClient(application)
        locationClient?.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(p0: BDLocation?) {
                // Stopping on the first callback, together with a scan span of 0, makes this a
                // one-shot fix.
                locationClient?.stop()
                if (p0 != null) {
                    updateLocation(p0)
                }
            }
        })
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        // bd09ll is the coordinate type the Baidu map uses, so the fix can go straight into a
        // LatLng.
        option.setCoorType("bd09ll")
        option.setScanSpan(0)
        option.isOpenGps = true
        option.setIgnoreKillProcess(true)
        val locationClientOption = option
        locationClient?.locOption =locationClientOption
        locationClient?.start()
    }

    private fun updateLocation(location: BDLocation) {
        val latLng = LatLng(location.latitude, location.longitude)
        this.location = latLng
        val u: MapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(MapStatus.Builder().target(latLng).zoom(16f).build())
        mBaiduMap.setMapStatus(u)
        val ooA = MarkerOptions().position(latLng).zIndex(9)
        val iconSize = BitmapFactory.decodeResource(application.resources,
                R.drawable.base_location)
        val iconScale = AppUtils.scale(iconSize, 100, 100, true)
        val icon = BitmapDescriptorFactory.fromBitmap(iconScale)
        // The cast holds because MarkerOptions yields a Marker, and keeping it lets the status
        // listener move it later.
        marker = mBaiduMap.addOverlay(ooA.icon(icon)) as Marker
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the client in case the activity closes before the first fix arrives.
        locationClient?.stop()
        mapView.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }
}
