/*
 * Describes one chart as a title, a kind code t and a list of labelled points; after parsing, only
 * title and each point's name and cnt can be changed.
 */
package com.ixmevex.firemodule.bean

/**
 * One chart: its title, its kind t (a sensor type code, "sz" or "pie") and its points.
 */
class FoTangChartBean {
    var title: String? = null
    val t: String? = null
    val data: ArrayList<Item>? = null

    /**
     * A point: n the label and v the value; the chart page reads them as name and cnt.
     */
    class Item {
        val n: String? = null
        val v: String? = null
        /**
         * Not filled from the reply; written only through setName and setCnt.
         */
        private var name: String? = null
        private var cnt: String? = null

        fun setName(name: String?) {
            this.name = name
        }

        fun setCnt(cnt: String?) {
            this.cnt = cnt
        }
    }
}
