package com.ixmevex.basemodule.bean

/**
 * The request value of a form field and the index of its AddBean row in the adapter.
 */
data class AddItem(var index: Int, var value: String?)
