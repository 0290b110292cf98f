/*
 * Contract a presenter calls to deliver one fetched record to a detail screen, or the failure's
 * message.
 */
package com.ixmevex.basemodule.mvp.view

/**
 * A detail screen: the record of the given type, or the message of a failed request.
 */
interface BaseDetailView<T> {
    fun showDetail(bean: T, type: Int)

    fun showError(msg: String?)
}
