package com.ixmevex.basemodule.bean

/**
 * A device whose live data a MixSetting dialog shows: flag is its uuid, identify its kind
 * ("SENSE" for a sensor).
 */
data class DetecDevice(
    var flag: String? = null,
    var fullname: String? = null,
    var identify: String? = null
)
