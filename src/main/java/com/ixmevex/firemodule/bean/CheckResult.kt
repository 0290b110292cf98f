package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * One object of a check plan (device, facility, unit or point) and the result of its check.
 */
class CheckResult : Serializable {
    var id: Int? = null
    var rid: Int? = null
    var pointId: Int? = null
    var orgId: Int? = null
    var logid: String? = null
    var flag: String? = null
    var status: String? = null
    var name: String? = null
    var tag: String? = null
    var code: String? = null
    var orgname: String? = null
    var point_type_name: String? = null
    var point_level_name: String? = null
    var patrol_type_name: String? = null
    var sub_category_name: String? = null
    var address: String? = null
    var adminor: String? = null
    var checkman: String? = null
    var time: String? = null
}
