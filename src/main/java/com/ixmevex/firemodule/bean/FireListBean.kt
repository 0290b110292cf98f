package com.ixmevex.firemodule.bean

/**
 * A page of records.
 */
class FireListBean {
    var list: ArrayList<FireBean>? = null
}
