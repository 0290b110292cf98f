/*
 * Holds one broadcast endpoint: isCheck carries its selection and starts false, and t stays 0,
 * neither video nor audio, until it is filled from uuid.
 */
package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * An output or input of a quick broadcast. uuid is "deviceUuid[_x]_input_channel"; t, input and
 * channel are filled from it when the device is invited (t 1 video, 2 audio).
 */
class FastBroadInAndOut : Serializable {
    var uuid: String? = null
    var name: String? = null
    val fullname: String? = null
    val sub_category: String? = null
    var isCheck: Boolean = false
    var t: Int = 0
    var input: Int = 0
    var channel: Int = 0
}
