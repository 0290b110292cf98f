/*
 * One listener belongs to one PushWidget. The full-screen toggle state lives in small, which is
 * non-null exactly while the tile is stretched.
 */
package com.ixmevex.av.widget

import android.view.ViewGroup
import com.ixmevex.basemodule.widget.BaseCommonWidget
import entity.Request

/**
 * Buttons of a member row's PushWidget: full screen stretches the tile over its row and back,
 * close stops the stream and takes the tile away.
 */
class WidgetClickListener(private val widget: PushWidget) : BaseCommonWidget.OnWidgetClickListener {

    /**
     * The width and height before stretching; null means the tile is at its normal size.
     */
    private var small: ViewGroup.LayoutParams? = null

    override fun onFullClick(config: BaseCommonWidget.Config, request: Request?, request1: Request?) {
        val params = widget.layoutParams ?: return
        // The first tap saves the size and widens the tile to MATCH_PARENT with its height kept;
        // the second tap restores, for example, 300x200 and clears small.
        if (small == null) {
            small = ViewGroup.LayoutParams(params.width, params.height)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            params.width = small!!.width
            params.height = small!!.height
            small = null
        }
        // Assigning layoutParams again makes the view lay itself out anew; changing the fields
        // alone would not.
        widget.layoutParams = params
    }

    /**
     * Playback stops first; if the widget has no ViewGroup parent, it is only stopped.
     */
    override fun onClose() {
        widget.stopPlay()
        (widget.parent as? ViewGroup)?.removeView(widget)
    }

    override fun onStateChanged(state: Int) {}

    override fun onToggle(checked: Boolean) {}
}
