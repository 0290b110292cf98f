/*
 * One group's markers; list is null when the reply has none.
 */
package com.ixmevex.firemodule.bean

/**
 * The markers of one group of the online map.
 */
class MapMarkerResultBean {
    val list: ArrayList<MapMarker>? = null
}
