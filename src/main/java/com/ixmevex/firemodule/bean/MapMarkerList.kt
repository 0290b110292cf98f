/*
 * Holds the marker lists per group letter; every list is mutable and null until filled.
 */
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

    /** Drops the markers of every group. */
    fun clear() {
        // Nulls the lists instead of emptying them, so lists already handed to screens keep their
        // markers, and readers must handle null afterwards.
        o = null
        d = null
        f = null
        p = null
        m = null
        ap = null
        mp = null
        b = null
    }
}
