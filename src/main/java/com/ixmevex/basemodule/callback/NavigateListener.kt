/*
 * Reports how a navigation ended: success, or an error with an optional message.
 */
package com.ixmevex.basemodule.callback

interface NavigateListener {
    fun onSuccess()
    fun onError(msg: String?)
}
