package com.ixmevex.basemodule.mvp.view

/**
 * The view of an add/edit form (BaseAddActivity) for records of type T: told how a submit ended.
 */
interface BaseAddView<T> {
    /** The record was saved; msg tells the user so. */
    fun showMessage(msg: String)

    /** The submit failed with the server's or the connection's message. */
    fun showError(msg: String?)
}
