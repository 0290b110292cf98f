/*
 * Shows a map view inside an inflated layout and draws several overlay kinds onto it: a single
 * location pin, two ground image overlays, and markers with text labels fetched from a map
 * service. setupMap drives the main path: it centres the camera, adds the image overlays, then
 * requests markers, whose results are tagged by group and handed to addMarkersToMap. Marker
 * options are built on a background executor, while the network result and the downloaded image
 * arrive on the main thread through RxJava. Failures of both async requests go to
 * ErrorIgnoringConsumer and are dropped. The map view is destroyed when the layout detaches from
 * its window.
 */
package com.ixmevex.firemodule.widget

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.baidu.mapapi.animation.AlphaAnimation
import com.baidu.mapapi.animation.Animation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.GroundOverlayOptions
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.map.TextOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.ixmevex.basemodule.common.BackgroundExecutor
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.widget.MapContainerFrameLayout
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.bean.MapMarkerList
import com.ixmevex.firemodule.icon.MapIconProvider
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * 地图切图组件
 */
@SuppressLint("ViewConstructor")
class MapFrameLayout(mContext: AppCompatActivity) : MapContainerFrameLayout(mContext) {

    /**
     * Created in init and added to the inflated container; onDetachedFromWindow destroys it.
     */
    val m: MapView
    /**
     * Taken from m once m exists; every overlay and camera change in this class goes through it.
     */
    val mBaiduMap: BaiduMap

    init {
        LayoutInflater.from(mContext).inflate(R.layout.fire_item_map, this, true)
        // Elevation is set only on API 21 and above, with 5 dp converted to pixels by ViewHelper.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            elevation = ViewHelper.dip2px(mContext, 5f).toFloat()
        }
        m = MapView(mContext)
        (findViewById<FrameLayout>(R.id.mFrameLayout)).addView(m, FrameLayout.LayoutParams(-1, -1))
        mBaiduMap = m.map
    }

    fun addLocationMarker(lat: String, lng: String) {
        // Both strings must parse as decimals; Double.valueOf throws NumberFormatException for
        // non-numeric text.
        val latLng = LatLng(java.lang.Double.valueOf(lat)!!, java.lang.Double.valueOf(lng)!!)
        val returnMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
            MapStatus.Builder()
                .target(latLng)
                .zoom(18f)
                .build()
        )
        mBaiduMap.setMapStatus(returnMapStatusUpdate)
        // zIndex 0 keeps this pin below the fetched markers at 5 and their labels at 6.
        val initMarker = MarkerOptions().position(latLng)
            .icon(
                BitmapDescriptorFactory
                    .fromResource(R.drawable.base_icon_gcoding)
            )
            .zIndex(0).draggable(false)
        mBaiduMap.addOverlay(initMarker)
    }


    /**
     * Overlays are added before the marker request starts; markers appear later, once the request
     * returns.
     */
    fun setupMap(img: String, projectId: Int) {
        moveCamera(LatLng(28.20201, 112.962646), 15f)
        setImage(img)
        fetchMarkers(projectId)
    }


    @SuppressLint("CheckResult")
    private fun fetchMarkers(projectId: Int) {
        // The request runs on the io scheduler and its result is delivered on the main thread via
        // ioToMain.
        ApiServiceFactory.getMapService()
            .getMapMarkers(projectId.toString())
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                val result = it as HttpResult<MapMarkerList>
                // Nothing is drawn when the status flag is false or data is null.
                if (result.isStatus && result.data != null) {
                    val markers = ArrayList<MapMarker>()
                    // Each group writes its letter into type so that addMarkersToMap and
                    // resolveMarkerName can later choose icon, online state and label.
                    result.data?.d?.run {
                        forEach {
                            it.type = "d"
                        }
                    }
                    result.data?.f?.run {
                        forEach {
                            it.type = "f"
                        }
                    }
                    result.data?.p?.run {
                        forEach {
                            it.type = "p"
                        }
                    }
                    // Groups are concatenated in d, f, p order, and a missing group adds nothing,
                    // so lists of sizes 2 and 3 with a null third give five markers.
                    markers.addAll(result.data?.d ?: ArrayList())
                    markers.addAll(result.data?.f ?: ArrayList())
                    markers.addAll(result.data?.p ?: ArrayList())
                    addMarkersToMap(markers)
                }

            }, ErrorIgnoringConsumer)
    }


    /**
     * Picks the label field by type: f uses patrol_type_name, m uses map_name, and d, p or any
     * other type uses name.
     */
    private fun resolveMarkerName(marker: MapMarker): String? {
        return when (marker.type) {
            "m" -> marker.map_name
            "f" -> marker.patrol_type_name
            else -> marker.name
        }
    }

    private fun addMarkersToMap(markers: ArrayList<MapMarker>) {

        // Options for all markers are built on a background thread; only the alarm animation start
        // is posted back to m.
        BackgroundExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                val markerOptions = ArrayList<OverlayOptions>()
                val textOptions = ArrayList<OverlayOptions>()
                for (marker in markers) {
                    // Only d markers can be offline: they are online just when isonline equals 1,
                    // while f and p markers always count as online.
                    var online = true
                    if (marker.type == "d") {
                        online = marker.isonline != null
                                && marker.isonline!! == 1
                    }
                    var iconType: String? = null
                    // Icon key by type: d with category sense and sub_category 3 gives sense3, any
                    // other d uses sub_category itself, f with patrol_type 2 gives f2, and p gives
                    // p.
                    when (marker.type) {
                        "d" -> {
                            iconType = when (marker.category) {
                                "sense" -> "sense" + marker.sub_category
                                else -> marker.sub_category!!
                            }
                        }
                        "f" -> iconType = "f" + marker.patrol_type
                        else -> iconType = marker.type
                    }
                    // A missing latitude or longitude falls back to 0.0 instead of skipping the
                    // marker.
                    val lat = marker.lat?.toDouble() ?: 0.0
                    val lng = marker.lng?.toDouble() ?: 0.0
                    val latLng = LatLng(lat, lng)
                    markerOptions.add(
                        MarkerOptions().position(latLng).zIndex(5)
                            .icon(
                                MapIconProvider
                                    .getMapMarkerIcon(context, iconType, online)
                            )
                    )
                    // Each label sits at its marker's position with zIndex 6, above the icon at 5;
                    // 0xFFFFFFFF is an opaque white background and -0x1000000 equals 0xFF000000,
                    // opaque black text.
                    textOptions.add(
                        TextOptions().bgColor(0xFFFFFFFF.toInt()).fontSize(30)
                            .fontColor(-0x1000000)
                            .text(resolveMarkerName(marker)).zIndex(6).position(latLng)
                    )

                }
                // The loop below pairs markers, icons and labels by index, so both option lists
                // must keep one entry per marker in the same order.
                val addedMarkers = mBaiduMap.addOverlays(markerOptions)
                val addedTextLays = mBaiduMap.addOverlays(textOptions)

                for (i in addedMarkers.indices) {
                    val marker = markers[i]
                    val overlay = addedMarkers[i]
                    val textLay = addedTextLays[i]
                    // The bean goes into the overlay's extraInfo and the bean keeps its overlay
                    // and label, so each can be reached from the other.
                    val bundle = Bundle()
                    bundle.putSerializable("bean", marker)
                    overlay.extraInfo = bundle
                    marker.overlay = overlay
                    marker.textlay = textLay
                    // Alarmed markers blink: alpha fades from 0 to 1 over 2000 ms, then reverses,
                    // repeating 10000 times; startAnimation is posted to m so it runs on the
                    // view's thread.
                    if (marker.isalarm > 0) {
                        val alphaAnimation = AlphaAnimation(0f, 1f)
                        alphaAnimation.setRepeatCount(10000)
                        alphaAnimation.setDuration(2000)
                        alphaAnimation.setRepeatMode(Animation.RepeatMode.REVERSE)
                        (overlay as Marker).setAnimation(alphaAnimation)
                        m.post {
                            (overlay as Marker).startAnimation()
                        }
                    }
                }
                // Called once every icon for this batch has been built.
                MapIconProvider.releaseIconMap()

            }
        })
    }


    private fun moveCamera(latLng: LatLng, zoomLevel: Float) {
        val returnMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
            MapStatus.Builder()
                .target(latLng)
                .zoom(zoomLevel)
                .build()
        )
        mBaiduMap.setMapStatus(returnMapStatusUpdate)
    }

    private fun setImage(img: String) {
        // The first ground overlay spreads the white background drawable over broad bounds and is
        // added at once, before the download begins.
        val southwest = LatLng(-60.991872, 5.261332)
        val nortesast = LatLng(79.537586, 174.890238)
        val bounds = LatLngBounds.Builder().include(southwest)
            .include(nortesast)
            .build()


        val bdA = BitmapDescriptorFactory.fromResource(R.drawable.fire_white_background)
        val ooA = GroundOverlayOptions().positionFromBounds(bounds).image(bdA).transparency(1f)
        mBaiduMap.addOverlay(ooA)

        // Glide's get() blocks, so the download runs on the io scheduler and the overlay is added
        // on the main thread. A failed download is ignored.
        Observable.create(ObservableOnSubscribe<File> { emitter ->
            val file = Glide.with(context)
                .load(img)
                .downloadOnly(SIZE_ORIGINAL, SIZE_ORIGINAL)

                .get()
            // Emits the downloaded file once, then completes.
            emitter.onNext(file)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())

            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { file ->
                if (file != null) {
                    // The downloaded image is stretched to fit these fixed bounds, a far smaller
                    // area than the white background.
                    val southwest1 = LatLng(28.191679, 112.944653)
                    val nortesast1 = LatLng(28.210016, 112.983460)
                    val bound = LatLngBounds.Builder().include(nortesast1)
                        .include(
                            southwest1
                        )
                        .build()
                    // The file is decoded into a bitmap here, on the main thread.
                    val bitmap = BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeFile(file.absolutePath))
                    val markes = GroundOverlayOptions().positionFromBounds(bound).image(bitmap)
                        .transparency(1f)

                    mBaiduMap.addOverlay(markes)
                }
            }, ErrorIgnoringConsumer)
    }


    override fun onDetachedFromWindow() {
        // The map view is destroyed before the parent's own detach handling runs.
        m.onDestroy()
        super.onDetachedFromWindow()
    }
}
