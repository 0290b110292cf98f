/*
 * One sewage series parsed with its code, title and points; danwei and name stay null until the
 * app fills them from the sensor types.
 */
package com.ixmevex.firemodule.bean

/**
 * A sewage series: its sensor code, title and points; unit and name are filled from the sensor types.
 */
class MapStatisticsWushui {
    val title: String? = null
    val code: String? = null
    var danwei: String? = null
    var name: String? = null
    val data: ArrayList<MapStatisticsSense>? = null
}
