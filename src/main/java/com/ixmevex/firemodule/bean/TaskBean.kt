package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * A check plan or task: its schedule, its check men and its objects.
 */
class TaskBean(val id: Int, var name: String?, var status: String? = null) : Serializable {
    var status_name: String? = null
    var create_name: String? = null
    var create_time: String? = null
    var checktype_name: String? = null
    var datetype: String? = null
    var datetype_name: String? = null
    var begin_time: String? = null
    var end_time: String? = null
    var jiange: String? = null
    var nextday: String? = null
    var remark: String? = null
    var checkman: ArrayList<CheckMan>? = null
    var devices: ArrayList<CheckResult>? = null
    var facilities: ArrayList<CheckResult>? = null
    var orgs: ArrayList<CheckResult>? = null
    var points: ArrayList<CheckResult>? = null

    class CheckMan : Serializable {
        var id: Int? = null
        var name: String? = null
    }
}
