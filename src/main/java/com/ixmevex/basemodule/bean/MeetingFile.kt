/*
 * Extending LitePalSupport makes each instance a row of a local table, saved and queried through
 * inherited methods. startTime and endTime are nullable, so a row may lack them.
 */
package com.ixmevex.basemodule.bean

import org.litepal.crud.LitePalSupport

/**
 * A meeting recording kept in the local database until it is uploaded: the live it belongs to,
 * the meeting id, its number within the meeting, start and end time (ms) and the local file.
 */
class MeetingFile : LitePalSupport() {
    var liveName: String? = null
    var meetingId: String? = null
    var index: Int = 0
    var startTime: Long? = null
    var endTime: Long? = null
    var path: String? = null
}
