package com.ixmevex.basemodule.bean

/**
 * One sample of a sensor device: its time in seconds and the value of each sensor code.
 */
data class MapSenseData(
    var timestamp: Long = 0,
    var sense: Map<String, String?> = emptyMap()
)
