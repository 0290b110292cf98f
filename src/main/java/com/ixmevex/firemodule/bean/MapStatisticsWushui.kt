package com.ixmevex.firemodule.bean

/**
 * A sewage series: its sensor code, title and points; unit and name are filled from the sensor types.
 */
class MapStatisticsWushui {
    var title: String? = null
    var code: String? = null
    var danwei: String? = null
    var name: String? = null
    var data: ArrayList<MapStatisticsSense>? = null
}
