/*
 * One series of the comparison chart, with its points in reply order.
 */
package com.ixmevex.firemodule.bean

/**
 * A series of the data comparison chart; uuid echoes the request's "uuid||t".
 */
class MultiDataBean {
    /**
     * Defaults to an empty string; tName and fullName are set by the app, and data starts as an
     * empty list.
     */
    val uuid: String = ""
    var tName: String? = null
    var fullName: String? = null
    val data: ArrayList<Point> = ArrayList()

    /** One reading of the series: its time in seconds and its value. */
    class Point {
        val timestamp: Long = 0
        val value: String? = null
    }
}
