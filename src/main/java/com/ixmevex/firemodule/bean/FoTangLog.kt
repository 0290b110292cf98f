package com.ixmevex.firemodule.bean

/**
 * A work, alarm or check log of the GIS log dialog; type is set from its group.
 */
class FoTangLog {
    var type: String? = null
    var name: String? = null
    var event: String? = null
    var workno: String? = null
    var desc: String? = null
    var time: String? = null
    var address: String? = null
    var checker_name: String? = null
    var result: String? = null
    var imgs: ArrayList<String>? = null
}
