package com.ixmevex.basemodule.bean

import android.graphics.Bitmap

/**
 * A station on the water level view: position in percent of the view size, name and an own icon
 * (null for the default station icon).
 */
data class MarkerBean(
    var x: Float = 0f,
    var y: Float = 0f,
    var name: String? = null,
    var bitmap: Bitmap? = null
)
