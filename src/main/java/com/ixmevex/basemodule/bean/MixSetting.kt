package com.ixmevex.basemodule.bean

/**
 * What a data dialog shows: the devices, the kind of view (3 sense data charts), the login key
 * whose token is used and the data url.
 */
data class MixSetting(
    var settings: ArrayList<DetecDevice>?,
    var type: Int,
    var key: String?,
    var url: String?
)
