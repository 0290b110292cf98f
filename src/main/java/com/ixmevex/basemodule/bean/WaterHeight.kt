/*
 * textWidth and textHeight stay 0 until the label is measured.
 */
package com.ixmevex.basemodule.bean

/**
 * A water level (value in m) and its label with the measured label size.
 */
data class WaterHeight(var value: String, var text: String) {
    var textWidth: Int = 0
    var textHeight: Int = 0
}
