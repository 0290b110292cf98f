package com.ixmevex.basemodule.bean

/**
 * Posted when a device goes online (isonline 1) or offline (0).
 */
data class DeviceOnlineChange(
    var uuid: String? = null,
    var isonline: Int = 0
)
