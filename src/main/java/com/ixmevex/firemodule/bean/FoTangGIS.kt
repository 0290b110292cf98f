/*
 * Bundles a district's GIS reply: grouped markers, per-device counts and grouped logs, each null
 * when the reply leaves it out.
 */
package com.ixmevex.firemodule.bean

/**
 * The GIS page data of a district: its markers by group (as a map layer answers them), its
 * counts (the statistics dialog) and its logs (the log dialog).
 */
class FoTangGIS {
    val markers: MapMarkerList? = null
    val tongji: FoTangTongJi? = null
    val log: FoTangLogBean? = null
}
