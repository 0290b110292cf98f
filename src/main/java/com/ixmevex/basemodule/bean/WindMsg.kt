/*
 * Created from the description and the angle alone. Every drawing field starts null or 0, so code
 * reading the text, bitmaps or boxes must expect them unset until the view fills them.
 */
package com.ixmevex.basemodule.bean

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * Wind shown on the water level view: description and direction in degrees. The view fills in
 * the label, the dial and needle bitmaps with their boxes and the label size.
 */
class WindMsg(var content: String?, var wind: Int) {
    var text: String? = null
    var bitmap: Bitmap? = null
    var needle: Bitmap? = null
    var pRect: Rect? = null
    var pRect1: Rect? = null
    var rect: Rect? = null
    var rect1: Rect? = null
    var textWidth: Int = 0
    var textHeight: Int = 0
}
