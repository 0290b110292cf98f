/*
 * A building detail reply in three parts: info with its address, contacts and coordinates as
 * strings, the counts in num, and the raw chart rows; nested objects are null when missing.
 */
package com.ixmevex.firemodule.bean

/**
 * A building on the map: its info, its floor/room/bad counts and its chart rows.
 */
class MapBuildDetailResult {
    val info: Info? = null
    val num: Num? = null
    /** the chart series, handed to the chart page as they come */
    val chart: ArrayList<Any>? = null

    class Info {
        val village_name: String? = null
        val address: String? = null
        val jwh: String? = null
        val lat: String? = null
        val lng: String? = null
        val zafzr: String? = null
        val zafzr_phone: String? = null
        /**
         * xftd and aqtd default to 0, so a missing value reads the same as zero.
         */
        val xftd: Int = 0
        val aqtd: Int = 0
    }

    class Num {
        val floor: Int? = null
        val room: Int? = null
        val roombad: Int? = null
        val memberbad: Int? = null
    }
}
