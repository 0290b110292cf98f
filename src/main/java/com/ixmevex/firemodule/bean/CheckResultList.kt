package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * The objects of a plan by kind; type 0 is a report (check results), 1 the plan's own objects.
 */
class CheckResultList(
    var devices: ArrayList<CheckResult>? = null,
    var facilities: ArrayList<CheckResult>? = null,
    var orgs: ArrayList<CheckResult>? = null,
    var points: ArrayList<CheckResult>? = null,
    var type: Int = 0
) : Serializable
