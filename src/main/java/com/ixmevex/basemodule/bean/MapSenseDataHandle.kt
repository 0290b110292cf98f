/*
 * Only code and value take part in the data class equals, so two handles that differ only in unit
 * or name compare equal.
 */
package com.ixmevex.basemodule.bean

/**
 * The samples of one sensor code, with its unit and name, as the chart page reads them (JSON).
 */
data class MapSenseDataHandle(
    var code: String,
    var value: MutableList<MapSenseDataHandleData>
) {
    var danwei: String? = null
    var name: String? = null
}
