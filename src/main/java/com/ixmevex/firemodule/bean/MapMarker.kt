/*
 * A Serializable map marker parsed from the server; most fields are read-only after parsing, while
 * type, category, sub_category, isCheck, distance and the two overlays are set by the app.
 */
package com.ixmevex.firemodule.bean

import com.baidu.mapapi.map.Overlay
import java.io.Serializable

/**
 * A marker on a map. type is the group the server lists it in (d device, f facility, p point,
 * o unit, m map, b building, jg sewer cover, ...), set by the screens; isonline 1 online,
 * isalarm above 0 alarming.
 */
class MapMarker : Serializable {
    var type: String? = null
    val id: String? = null
    val flag: String? = null
    val uuid: String? = null
    val name: String? = null
    val code: String? = null
    val map_name: String? = null
    val map_img: String? = null
    val patrol_type: String? = null
    val patrol_type_name: String? = null
    var category: String? = null
    val category_name: String? = null
    var sub_category: String? = null
    val sub_category_name: String? = null
    val isonline: Int? = null
    /**
     * Not nullable: a reply without isalarm leaves 0, which counts as not alarming.
     */
    val isalarm: Int = 0
    val isdelay: Int? = null
    val lat: String? = null
    val lng: String? = null
    val orgname: String? = null
    val remark: String? = null
    val address: String? = null
    val adminor: String? = null
    val adminor_phone: String? = null
    val status: String? = null
    val t: String? = null
    val t_name: String? = null
    val material_name: String? = null
    val i_radius: String? = null
    val h: String? = null
    /**
     * A selection flag kept by the app for pick lists; it starts false.
     */
    var isCheck: Boolean = false
    /**
     * Filled by the app; it stays null until a distance has been worked out.
     */
    var distance: Double? = null

    /** the marker and its label drawn on the map; not sent or saved with the marker */
    @Transient
    var overlay: Overlay? = null
    @Transient
    var textlay: Overlay? = null
}
