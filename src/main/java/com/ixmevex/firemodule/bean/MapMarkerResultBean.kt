package com.ixmevex.firemodule.bean

/**
 * The markers of one group of the online map.
 */
class MapMarkerResultBean {
    var list: ArrayList<MapMarker>? = null
}
