/*
 * One notice row in the local LitePal database, saved and queried through its LitePalSupport base.
 */
package com.ixmevex.basemodule.bean

import org.litepal.crud.LitePalSupport

/**
 * A notice kept in the local database for the notice list of a user.
 */
class NoticeBean : LitePalSupport() {
    var userId: Int? = null
    var time: Long = 0
    var type: Int = 0
    var msg: String? = null
}
