package com.ixmevex.firemodule.bean

/**
 * A titled count of a statistics chart, handed to the chart page.
 */
class StatisticBean {
    var title: String? = null
    var cnt: Int = 0
}
