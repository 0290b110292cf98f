/*
 * A receiver's id and user name; the name is empty when missing.
 */
package com.ixmevex.firemodule.bean

/**
 * A default receiver of alarm work orders.
 */
class WorkReceive {
    val id: Int? = null
    val username: String = ""
}
