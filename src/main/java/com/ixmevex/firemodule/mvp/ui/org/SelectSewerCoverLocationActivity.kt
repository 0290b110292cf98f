/*
 * Lets the user place one point for a sewer cover on a map beside a pipeline. initView sets up the
 * header and asks the server for the pipeline named by the pipelineId extra. The reply's points
 * string is parsed as JSON into coordinates and drawn by showPipeline. initEvent sends map taps to
 * mark, which keeps the last tapped point in location and one marker on it. The confirm tap
 * returns location only once it is set, and the map view follows the activity's lifecycle.
 */
package com.ixmevex.firemodule.mvp.ui.org

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.model.LatLng
import com.google.gson.Gson
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.SimpleLatLng
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.net.RxSchedulers

/**
 * Picks a sewer cover's point beside its pipeline: the pipeline of the extra pipelineId is drawn
 * from its points, a tap on the map marks the point, and confirming returns it as location
 * (LatLng) with RESULT_OK.
 */
class SelectSewerCoverLocationActivity : FireBaseActivity() {

    /**
     * Looked up on first use, so the content view must already be set when it is first touched.
     */
    private val mapView by lazy { findViewById<MapView>(R.id.mapView) }
    /**
     * Null until the first map tap; while it is null the confirm button does nothing.
     */
    private var location: LatLng? = null
    /**
     * One marker for the whole screen: added on the first tap, moved on later ones.
     */
    private var marker: Marker? = null

    override fun getLayoutId() = R.layout.base_activity_map

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.base_select_location)
        findViewById<TextView>(R.id.tv_head).apply {
            text = getString(R.string.sure)
            visibility = View.VISIBLE
        }
        // fl_click holds the confirm text set above; its click is handled in initEvent.
        findViewById<View>(R.id.fl_click).visibility = View.VISIBLE
        // Without the extra, id is put into the request as null.
        val params = ArrayMap<String, String?>().apply { put("id", intent.getStringExtra("pipelineId")) }
        // The request is held in compositeDisposable. A failure is only printed, which leaves the
        // map with no line and no camera move.
        compositeDisposable.add(ApiServiceFactory.getCommonService().getDetail("pipeline/pipeline/getPipelineInfo", params)
                .compose(RxSchedulers.ioToMain())
                .subscribe({ result ->
                    val points = result.data?.points?.let { Gson().fromJson(it, Array<SimpleLatLng>::class.java) }
                            ?.map { LatLng(it.lat, it.lng) }
                    // points arrives as a JSON string of lat/lng objects. A missing data or points
                    // field, or an empty array, draws nothing and leaves the map where it is.
                    if (!points.isNullOrEmpty()) showPipeline(points)
                }, Throwable::printStackTrace))
    }

    override fun initEvent() {
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        // Only plain map taps place the point; a tap on a map POI is ignored.
        mapView.map.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(point: LatLng) = mark(point)

            override fun onMapPoiClick(poi: MapPoi) {}
        })
        findViewById<View>(R.id.fl_click).setOnClickListener {
            if (location != null) {
                // The chosen LatLng goes back under the key location, so the caller reads it from
                // the result intent.
                setResult(Activity.RESULT_OK, Intent().putExtra("location", location))
                finish()
            }
        }
    }

    private fun showPipeline(points: List<LatLng>) {
        // A line needs at least two points; with a single point only the camera moves.
        if (points.size > 1) {
            mapView.map.addOverlay(PolylineOptions().points(points).width(6).color(Color.BLUE))
        }
        // Centers on the pipeline's first point at zoom 18. points is never empty here, because
        // initView checks it first.
        mapView.map.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(points[0]).zoom(18f).build()))
    }

    private fun mark(point: LatLng) {
        location = point
        if (marker == null) {
            // addOverlay returns a general overlay; the cast relies on marker options giving back
            // a Marker.
            marker = mapView.map.addOverlay(MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.base_icon_gcoding))) as Marker
        } else {
            // Moving the existing marker keeps a single marker instead of adding one per tap.
            marker?.position = point
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwarded so the map view resumes and pauses together with the screen.
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        // The map view is destroyed before the base class tears down the activity.
        mapView.onDestroy()
        super.onDestroy()
    }
}
