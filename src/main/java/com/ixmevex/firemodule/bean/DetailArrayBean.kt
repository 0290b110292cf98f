package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * A row of a detail's sub list: a meeting log entry (time, event, op, obj) or a meeting file
 * (url, starttime/endtime in seconds, upload progress in percent).
 */
class DetailArrayBean : Serializable {
    var time: String? = null
    var event: String? = null
    var op: String? = null
    var obj: String? = null
    var name: String? = null
    var url: String? = null
    var starttime: Long? = null
    var endtime: Long? = null
    var progress: Int = 0
}
