/*
 * Starts with only the icon and the text; the sizes stay 0 and both Rect boxes stay null until the
 * view measures them.
 */
package com.ixmevex.basemodule.bean

import android.graphics.Rect

/**
 * Weather shown in the corner of the water level view: icon resource and text; the view fills in
 * the text size and the icon source and target boxes.
 */
class Weather(var resouce: Int, var content: String) {
    var textWidth: Int = 0
    var textHeight: Int = 0
    var rect: Rect? = null
    var rect1: Rect? = null
}
