package com.ixmevex.basemodule.bean

/**
 * A row of the monitor device list: a device group (type 0, its devices in children, open when
 * expanded) or an organisation (type 1, code is its id).
 */
data class MonitorResult(
    var code: String = "",
    var name: String? = null,
    var type: Int = 0,
    var children: ArrayList<MonitorDevice>? = null,
    var open: Boolean = false
)
