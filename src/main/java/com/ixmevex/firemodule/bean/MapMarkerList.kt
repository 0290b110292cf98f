package com.ixmevex.firemodule.bean

/**
 * The markers of a map by group.
 */
class MapMarkerList {
    var o: ArrayList<MapMarker>? = null
    var d: ArrayList<MapMarker>? = null
    var f: ArrayList<MapMarker>? = null
    var p: ArrayList<MapMarker>? = null
    var m: ArrayList<MapMarker>? = null
    var ap: ArrayList<MapMarker>? = null
    var mp: ArrayList<MapMarker>? = null
    var b: ArrayList<MapMarker>? = null
}
