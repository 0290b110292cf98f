package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * A marker on a map. type is the group the server lists it in (d device, f facility, p point,
 * o unit, m map, b building, jg sewer cover, ...), set by the screens; isonline 1 online,
 * isalarm above 0 alarming.
 */
class MapMarker : Serializable {
    var type: String? = null
    var id: String? = null
    var flag: String? = null
    var uuid: String? = null
    var name: String? = null
    var code: String? = null
    var map_name: String? = null
    var map_img: String? = null
    var patrol_type: String? = null
    var patrol_type_name: String? = null
    var category: String? = null
    var category_name: String? = null
    var sub_category: String? = null
    var sub_category_name: String? = null
    var isonline: Int? = null
    var isalarm: Int = 0
    var isdelay: Int? = null
    var lat: String? = null
    var lng: String? = null
    var orgname: String? = null
    var remark: String? = null
    var address: String? = null
    var adminor: String? = null
    var adminor_phone: String? = null
    var status: String? = null
    var t: String? = null
    var t_name: String? = null
    var material_name: String? = null
    var i_radius: String? = null
    var h: String? = null
    var isCheck: Boolean = false
    var distance: Double? = null
}
