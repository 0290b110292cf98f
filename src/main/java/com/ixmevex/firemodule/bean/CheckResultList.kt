package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * The objects of a plan by kind; type 0 is a report (check results), 1 the plan's own objects.
 */
class CheckResultList(
    val devices: ArrayList<CheckResult>? = null,
    val facilities: ArrayList<CheckResult>? = null,
    val orgs: ArrayList<CheckResult>? = null,
    val points: ArrayList<CheckResult>? = null,
    val type: Int = 0
) : Serializable
