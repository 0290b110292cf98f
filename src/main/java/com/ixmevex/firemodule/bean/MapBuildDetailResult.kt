package com.ixmevex.firemodule.bean

/**
 * A building on the map: its info, its floor/room/bad counts and its chart rows.
 */
class MapBuildDetailResult {
    var info: Info? = null
    var num: Num? = null
    /** the chart series, handed to the chart page as they come */
    var chart: ArrayList<Any>? = null

    class Info {
        var village_name: String? = null
        var address: String? = null
        var jwh: String? = null
        var lat: String? = null
        var lng: String? = null
        var zafzr: String? = null
        var zafzr_phone: String? = null
        var xftd: Int = 0
        var aqtd: Int = 0
    }

    class Num {
        var floor: Int? = null
        var room: Int? = null
        var roombad: Int? = null
        var memberbad: Int? = null
    }
}
