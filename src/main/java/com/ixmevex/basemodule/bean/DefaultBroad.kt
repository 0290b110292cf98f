package com.ixmevex.basemodule.bean

/**
 * The default broadcast channels of a device: v the video input and a the audio input
 * ("uuid_id_channel"), empty when it has none.
 */
data class DefaultBroad(
    var v: String = "",
    var a: String = ""
)
