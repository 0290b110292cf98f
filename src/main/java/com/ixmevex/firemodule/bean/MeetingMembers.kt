/*
 * A Serializable meeting member with a user name and the ids and names of the video and audio
 * sources it joins with; every field may be null.
 */
package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * A member of a meeting: its user name and the video (v) and audio (a) source it joins with.
 */
class MeetingMembers : Serializable {
    val u_name: String? = null
    val v: String? = null
    val v_name: String? = null
    val a: String? = null
    val a_name: String? = null
}
