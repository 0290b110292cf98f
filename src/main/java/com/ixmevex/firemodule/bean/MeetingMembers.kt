package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * A member of a meeting: its user name and the video (v) and audio (a) source it joins with.
 */
class MeetingMembers : Serializable {
    var u_name: String? = null
    var v: String? = null
    var v_name: String? = null
    var a: String? = null
    var a_name: String? = null
}
