package com.ixmevex.av.bean

/** One page of the saved meeting templates (presets). */
class MeetingModeResult(var list: ArrayList<MeetingMode>? = null, var total: Int = 0)

/** A saved meeting template: its id, name and type ("all" audio-video, "a" audio); check is the local pick. */
class MeetingMode(
    var id: String? = null,
    var name: String? = null,
    var t: String? = null,
    var t_name: String? = null,
    var check: Boolean = false
)
