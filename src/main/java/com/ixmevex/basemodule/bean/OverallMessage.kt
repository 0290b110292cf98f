/*
 * Carries a task banner event; SocketUtil.dispatch parses the socket payload into Content and then
 * sets its t.
 */
package com.ixmevex.basemodule.bean

/**
 * A task notice pushed over the socket and shown as a banner; p.t is "worktask" or "checktask",
 * p.id the task id.
 */
data class OverallMessage(var p: Content = Content()) {
    data class Content(
        var t: String? = null,
        var time: String? = null,
        var content: String? = null,
        var id: String? = null
    )
}
