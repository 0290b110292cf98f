/*
 * A layout's placed devices; points is null when the reply carries none.
 */
package com.ixmevex.firemodule.bean

/**
 * A layout (monitor point layout, map popup) and its points.
 */
class MonitorLayoutBean {
    val points: ArrayList<MapLayoutItem>? = null
}
