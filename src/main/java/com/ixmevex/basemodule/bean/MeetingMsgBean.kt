package com.ixmevex.basemodule.bean

/**
 * A running meeting the user is invited to: its id, P2P group, admin device, video and audio live
 * names, data channel and the name of its creator.
 */
data class MeetingMsgBean(
    var id: Int? = null,
    var cGroup: String? = null,
    var cAdmin: String? = null,
    var cVideoLive: String? = null,
    var cAudioLive: String? = null,
    var cData: String? = null,
    var createrName: String? = null
)
