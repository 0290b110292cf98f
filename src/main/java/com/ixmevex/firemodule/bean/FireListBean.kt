/*
 * Holds one page of FireBean records; list stays null when the reply has none.
 */
package com.ixmevex.firemodule.bean

/**
 * A page of records.
 */
class FireListBean {
    val list: ArrayList<FireBean>? = null
}
