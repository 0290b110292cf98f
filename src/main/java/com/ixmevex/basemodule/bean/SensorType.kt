package com.ixmevex.basemodule.bean

/**
 * A sensor kind: code as it appears in sense data, its unit (danwei) and display name.
 */
data class SensorType(
    var code: String? = null,
    var danwei: String? = null,
    var name: String? = null
)
