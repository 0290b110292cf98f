/*
 * Holds one checked object as it arrives: every field is a nullable val defaulting to null, so a
 * record carries only what the response sent, and it is Serializable so it can be put into a
 * Bundle.
 */
package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * One object of a check plan (device, facility, unit or point) and the result of its check.
 */
class CheckResult : Serializable {
    val id: Int? = null
    val rid: Int? = null
    val pointId: Int? = null
    val orgId: Int? = null
    val logid: String? = null
    val flag: String? = null
    val status: String? = null
    val name: String? = null
    val tag: String? = null
    val code: String? = null
    val orgname: String? = null
    val point_type_name: String? = null
    val point_level_name: String? = null
    val patrol_type_name: String? = null
    val sub_category_name: String? = null
    val address: String? = null
    val adminor: String? = null
    val checkman: String? = null
    val time: String? = null
}
