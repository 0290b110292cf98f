/*
 * A title and its count, which is 0 when missing.
 */
package com.ixmevex.firemodule.bean

/**
 * A titled count of a statistics chart, handed to the chart page.
 */
class StatisticBean {
    val title: String? = null
    val cnt: Int = 0
}
