package com.ixmevex.firemodule.bean

/**
 * A titled count.
 */
class OperationNumberBean {
    var title: String? = null
    var cnt: Int = 0
}
