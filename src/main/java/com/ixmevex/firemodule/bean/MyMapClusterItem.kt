/*
 * Adapts a MapMarker into a ClusterItem, so that each map point supplies a position, an icon, a
 * label and a Bundle of extras. Markers of type "jg" get a sewer cover icon built from their own
 * fields; every other marker gets an icon picked by key and online flag. The label and the "name"
 * extra both come from getName.
 */
package com.ixmevex.firemodule.bean

import android.os.Bundle
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.utils.clusterutil.clustering.ClusterItem
import com.ixmevex.firemodule.icon.MapIconProvider
import com.tencent.bugly.Bugly

class MyMapClusterItem(val latlng: LatLng, val bean: MapMarker?, private val textContent: String? = null) : ClusterItem {

    override fun getPosition(): LatLng {
        return latlng
    }

    override fun getBitmapDescriptor(): BitmapDescriptor? {
        // Icon key: patrol type for "f", sub category (prefixed for sensors) for devices, else the marker type
        val isOpen = when(bean?.type) {
            "f" -> "f${bean.patrol_type}"
            "d","control","video","alarm","sense" -> {
                // For sensor markers the key is "sense" plus the sub category; other device types
                // need a non-null sub_category, or the !! throws.
                if (bean.category == "sense")
                    "sense"+bean.sub_category
                else
                    bean.sub_category!!
            }
            else -> bean?.type
        }

        // Only "d" markers can show offline, when isonline is anything but 1; every other type
        // counts as online.
        val isOnline = if (bean?.type == "d") bean.isonline == 1 else true

        // For "jg" a null code becomes "", and the last flag is true for any status other than
        // "zc", null included.
        return  when(bean?.type) {
            "jg" -> MapIconProvider.getSewerCoverIcon(Bugly.applicationContext, bean.code?:"", bean.t, bean.isdelay==1 ,bean.status != "zc")
            else -> MapIconProvider.getMapMarkerIcon(Bugly.applicationContext, isOpen, isOnline)
        }
    }

    override fun getText(): String? {
        return getName(bean)
    }

    override fun getExtraInfo(): Bundle? {
        val extraInfo = Bundle()
        // With a null bean the Bundle holds null under "bean" and the name is null.
        extraInfo.putSerializable("bean", bean)
        extraInfo.putSerializable("name", getName(bean))
        return extraInfo
    }

    /**
     * A null marker falls to the else branch and yields null.
     */
    private fun getName(marker: MapMarker?): String?{
        return when(marker?.type) {
            "m" -> marker.map_name
            "f" -> marker.patrol_type_name
            else ->  marker?.name
        }
    }

}
