/*
 * Lets the user drag the container: a gesture is intercepted once it moves past the touch slop,
 * and the container then follows it through translationX and translationY. A down event and small
 * moves still reach the children, so their clicks work; once a drag starts, the children get a
 * cancel and the rest of the gesture comes to onTouchEvent. Positions are raw screen coordinates,
 * because translating the view would shift its own coordinates under the finger.
 */
package com.ixmevex.basemodule.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * A floating container the user can drag around inside its parent (the floating video player).
 * Taps still reach the children; a move beyond the touch slop drags the whole container.
 */
class SlideFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * How far a finger may move, in pixels for this screen, before a tap becomes a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                lastX = ev.rawX
                lastY = ev.rawY
                // Every gesture starts as a tap, and whether it drags is decided anew.
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // A move past the slop on either axis starts a drag; with a slop of 16 px, for
                // example, a 20 px horizontal move drags and a 10 px one does not.
                if (Math.abs(ev.rawX - downX) > touchSlop || Math.abs(ev.rawY - downY) > touchSlop) {
                    dragging = true
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // lastX and lastY still hold the down position, so the first step covers the slop
                // distance too and the container catches up with the finger.
                moveBy(event.rawX - lastX, event.rawY - lastY)
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        // Always true, so the rest of the gesture keeps coming here, even when no child took the
        // down event.
        return true
    }

    /** Moves the container, keeping it inside its parent. */
    private fun moveBy(dx: Float, dy: Float) {
        // Without a View parent the move is not limited.
        val parent = parent as? View
        var x = translationX + dx
        var y = translationY + dy
        if (parent != null) {
            // Translation is bounded so that the frame stays inside the parent: with left 100,
            // right 300 and a parent 1000 wide, x stays between -100 and 700. When the frame is
            // wider than the parent, the upper bound is raised to the lower one, since coerceIn
            // throws when its minimum is above its maximum.
            x = x.coerceIn((-left).toFloat(), (parent.width - right).toFloat().coerceAtLeast((-left).toFloat()))
            y = y.coerceIn((-top).toFloat(), (parent.height - bottom).toFloat().coerceAtLeast((-top).toFloat()))
        }
        translationX = x
        translationY = y
    }
}
