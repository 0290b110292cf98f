package com.ixmevex.firemodule.bean

/**
 * A default receiver of alarm work orders.
 */
class WorkReceive {
    var id: Int? = null
    var username: String? = null
}
