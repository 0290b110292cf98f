package com.ixmevex.firemodule.bean

/**
 * A series of the data comparison chart; uuid echoes the request's "uuid||t".
 */
class MultiDataBean {
    val uuid: String = ""
    var tName: String? = null
    var fullName: String? = null
}
