package com.ixmevex.basemodule.bean

/**
 * Payload of a message pushed over the socket, also used for the members of a broadcast. t is the
 * kind ("alarm", "sense", "video", "p2pMsg"); info the p2p message text; ext the alarm details;
 * deviceName and uuid the device it is about. isPerson marks a mobile user instead of a device,
 * flag is the device flag used to look up its channels.
 */
data class SocketP(
    var t: String? = null,
    var info: String? = null,
    var ext: Ext? = null,
    var deviceName: String? = null,
    var uuid: String? = null,
    var isPerson: Boolean = false,
    var flag: String? = null
) {
    /** Alarm details: device name, event name and code, time. */
    data class Ext(
        var name: String? = null,
        var event_name: String? = null,
        var event_code: String? = null,
        var time: String? = null
    )
}
