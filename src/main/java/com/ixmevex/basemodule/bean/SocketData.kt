package com.ixmevex.basemodule.bean

/**
 * A socket message: its kind t and payload p.
 */
data class SocketData(
    var t: String? = null,
    var p: SocketP? = null
)
