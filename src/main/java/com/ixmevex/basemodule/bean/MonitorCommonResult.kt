package com.ixmevex.basemodule.bean

/**
 * Device groups and sub-organisations of an organisation.
 */
data class MonitorCommonResult(
    var devices: ArrayList<MonitorResult>? = null,
    var orgs: ArrayList<BaseCommonBean>? = null
)
