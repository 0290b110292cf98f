/*
 * Two marker lists, jg and gd, parsed as MapMarker and null when absent.
 */
package com.ixmevex.firemodule.bean

/**
 * The markers of the pipeline GIS: the sewer covers (jg) and the pipelines (gd).
 */
class HouZhaiMarkerBeanList {
    val jg: ArrayList<MapMarker>? = null
    val gd: ArrayList<MapMarker>? = null
}
