/*
 * Lists the markers gathered in a map cluster, one row per MyMapClusterItem, each with a label and
 * an icon. bindItem reads the item's MapMarker and derives an icon key and an online flag from the
 * marker's type. For "jg" markers it draws a bitmap that MapIconProvider builds from the marker's
 * fields. For all other markers it looks up a resource icon from the key and the flag.
 * getMarkerLabel picks the text field by type.
 */
package com.ixmevex.firemodule.adapter

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.bean.MyMapClusterItem
import com.ixmevex.firemodule.icon.MapIconProvider
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class MapClusterDialogAdapter(layoutResId: Int, data: ArrayList<MyMapClusterItem>) :
    BaseQuickAdapter<MyMapClusterItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: MyMapClusterItem) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, data: MyMapClusterItem) {
        val markerData = data.bean

        // Device markers ("d") in the sense category get the key "sense" plus sub_category, for
        // example "sensesmoke", and other devices use sub_category alone. "f" markers get "f" plus
        // patrol_type, and everything else uses type itself. A null marker leaves the key null.
        val markerType = markerData?.run {
            when (type) {
                "d" -> {
                    if (markerData.category.equals("sense")) {
                        "sense" + markerData.sub_category
                    } else {
                        markerData.sub_category!!
                    }
                }

                "f" -> {
                    "f" + markerData.patrol_type
                }
                else -> {
                    markerData.type
                }
            }
        }
        // Devices are shown as online only when isonline is 1; other markers always count as online
        val markerStatus = markerData?.let {
            if (markerData.type == "d") {
                if (markerData.isonline != null) {
                    markerData.isonline == 1
                } else {
                    false
                }
            } else {
                true
            }
        } ?: true

        helper.setText(R.id.tvContent, getMarkerLabel(markerData))
            .apply {
                if(markerData?.type == "jg"){
                    // This bitmap depends on code, t, whether isdelay is 1 and whether status
                    // differs from "zc", not on the key or the online flag computed above.
                    setImageBitmap(
                        R.id.IvIcon,
                        MapIconProvider.getSewerCoverBitmap(
                            mContext,
                            markerData.code ?: "",
                            markerData.t,
                            markerData.isdelay == 1,
                            markerData.status != "zc"
                        )
                    )
                } else {
                    setImageResource(
                        R.id.IvIcon,
                        MapIconProvider.getMapMarkerIconResource(markerType, markerStatus)
                    )
                }
            }
    }


    /**
     * Returns null when marker is null, so the label view then receives null.
     */
    private fun getMarkerLabel(marker: MapMarker?): String? {
        return when (marker?.type) {
            "m" -> marker.map_name
            "jg" -> marker.code
            "f" -> marker.patrol_type_name
            else -> marker?.name
        }
    }
}
