/*
 * One timestamped sensor reading keyed by sensor code, plus the type, unit and name that screens
 * fill in for history series.
 */
package com.ixmevex.firemodule.bean

/**
 * A reading of a sensor device: its time in seconds and the value per sensor code. History
 * series also carry their sensor type code, filled with its unit and name by the screens.
 */
class MapSenseData {
    /**
     * In seconds, not milliseconds; multiply by 1000 for java.util.Date.
     */
    val timestamp: Long = 0
    /**
     * Starts empty, so a reply without sense yields no values rather than null.
     */
    val sense: HashMap<String, String> = HashMap()
    var type: String? = null
    var danwei: String? = null
    var name: String? = null
}
