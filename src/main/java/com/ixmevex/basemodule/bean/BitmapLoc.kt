package com.ixmevex.basemodule.bean

import android.graphics.Bitmap

/**
 * A station drawn on the water level view: its icon, the icon box in pixels (the tap area), its
 * name with the measured text size, and the marker it was made from.
 */
data class BitmapLoc(
    var mBitmap: Bitmap,
    var top: Float,
    var bottom: Float,
    var left: Float,
    var right: Float,
    var name: String,
    var textWidth: Int,
    var textHeight: Int,
    var marker: MarkerBean
)
