/*
 * A Serializable plan or task: id, name and status come from the constructor or the reply, and
 * parsing fills the rest. Name and status stay mutable so screens can update them. The check men
 * and object lists are null when absent.
 */
package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * A check plan or task: its schedule, its check men and its objects.
 */
class TaskBean(val id: Int, var name: String?, var status: String? = null) : Serializable {
    val status_name: String? = null
    val create_name: String? = null
    val create_time: String? = null
    val checktype_name: String? = null
    val datetype: String? = null
    val datetype_name: String? = null
    val begin_time: String? = null
    val end_time: String? = null
    val jiange: String? = null
    val nextday: String? = null
    val remark: String? = null
    val checkman: ArrayList<CheckMan>? = null
    /**
     * The four object lists share the CheckResult type and differ only in kind: devices,
     * facilities, orgs and points.
     */
    val devices: ArrayList<CheckResult>? = null
    val facilities: ArrayList<CheckResult>? = null
    val orgs: ArrayList<CheckResult>? = null
    val points: ArrayList<CheckResult>? = null

    /**
     * Serializable like its task, since Java serialization of a TaskBean also writes its check
     * men; name is mutable.
     */
    class CheckMan : Serializable {
        val id: Int? = null
        var name: String? = null
    }
}
