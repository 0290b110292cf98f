/*
 * Either measures like a VideoView, fitting the video's shape, or takes all the space its parent
 * offers, depending on aspectRatio.
 */
package com.ixmevex.basemodule.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A VideoView whose shape can be chosen: aspectRatio 0 keeps the video's own shape inside the
 * view, 1 fills the whole view.
 */
class RatioVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs) {

    /**
     * Changing the mode asks for a new layout, so onMeasure runs again with it.
     */
    var aspectRatio = 0
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (aspectRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // getDefaultSize with 0 takes the size the spec offers, e.g. 1080 by 600 for a cell of
            // that size, whatever the video's shape; an unspecified spec gives 0.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
        }
    }
}
