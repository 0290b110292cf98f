package com.ixmevex.firemodule.bean

/**
 * The counts of the GIS statistics dialog per kind of device.
 */
class FoTangTongJi {
    var jgtj: FoTangTJBean? = null
    var wstj: FoTangTJBean? = null
    var hdtj: FoTangTJBean? = null
    var sptj: FoTangTJBean? = null
    var xftj: FoTangTJBean? = null
}
