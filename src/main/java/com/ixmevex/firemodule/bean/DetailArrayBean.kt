/*
 * Both row kinds share this class, and a row leaves the other kind's fields null.
 */
package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * A row of a detail's sub list: a meeting log entry (time, event, op, obj) or a meeting file
 * (url, starttime/endtime in seconds, upload progress in percent).
 */
class DetailArrayBean : Serializable {
    val time: String? = null
    val event: String? = null
    val op: String? = null
    val obj: String? = null
    var name: String? = null
    val url: String? = null
    val starttime: Long? = null
    val endtime: Long? = null
    /**
     * Missing progress reads as 0.
     */
    val progress: Int = 0
}
