/*
 * A title and its count, which is 0 when the reply leaves cnt out.
 */
package com.ixmevex.firemodule.bean

/**
 * A titled count.
 */
class OperationNumberBean {
    val title: String? = null
    val cnt: Int = 0
}
