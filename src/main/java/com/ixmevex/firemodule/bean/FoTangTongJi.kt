/*
 * One FoTangTJBean per device kind, each null when the reply omits that kind.
 */
package com.ixmevex.firemodule.bean

/**
 * The counts of the GIS statistics dialog per kind of device.
 */
class FoTangTongJi {
    val jgtj: FoTangTJBean? = null
    val wstj: FoTangTJBean? = null
    val hdtj: FoTangTJBean? = null
    val sptj: FoTangTJBean? = null
    val xftj: FoTangTJBean? = null
}
