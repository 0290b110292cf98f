/*
 * Keeps the whole gesture for the children: the down event asks every parent up the chain to stop
 * intercepting, and up or cancel gives interception back for the next gesture. The event itself is
 * still dispatched as usual.
 */
package com.ixmevex.basemodule.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A frame whose touches stay with its children: while a finger is down the parents (a drawer,
 * a scrolling list) are asked not to take the gesture, so a map or a seek bar inside can be dragged.
 */
open class MapContainerFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }
}
