package com.ixmevex.basemodule.bean

/**
 * One value of a sensor and its time of day.
 */
data class MapSenseDataHandleData(var value: String?, var time: String?)
