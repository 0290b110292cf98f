package com.ixmevex.firemodule.bean

/**
 * The logs of the GIS log dialog in two groups (tabs); value is the groups' log type.
 */
class FoTangLogBean {
    var title: String? = null
    var data: ArrayList<Group>? = null

    class Group {
        var title: String? = null
        var value: String? = null
        var list: ArrayList<FoTangLog>? = null
    }
}
