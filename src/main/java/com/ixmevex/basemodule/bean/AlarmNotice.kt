package com.ixmevex.basemodule.bean

import java.io.Serializable

/**
 * An alarm kind the user can switch on or off (LoginBean.alarmnotice); isopen is 1 when on.
 */
data class AlarmNotice(
    var code: String? = null,
    var name: String? = null,
    var isopen: Int = 0
) : Serializable
