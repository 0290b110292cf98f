/*
 * Combines a LinearLayoutManager with a PagerSnapHelper, attached when the RecyclerView attaches
 * this manager, so flings stop on one item. Three hooks feed the listener. The first is the
 * child-detach listener. The second is onLayoutCompleted, for the first layout that has children.
 * The third is onScrollStateChanged: when scrolling goes idle, it compares the snap view's
 * position with lastPosition. Events that happen before setOnViewPagerListener is called are not
 * reported.
 */
package com.ixmevex.basemodule.utils

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.callback.ActionCallback

/**
 * A list that pages one full-size card at a time. The listener hears onComplete once the first
 * card is laid out, onStateChanged(false, position) when a card leaves, and onResult(position,
 * isNext) when paging settles on a card.
 */
class ViewPagerLayoutManager(context: Context, orientation: Int) : LinearLayoutManager(context, orientation, false) {

    private val snapHelper = PagerSnapHelper()
    private var listener: ActionCallback? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Set once and never reset, so onComplete fires once per manager, even across relayouts or a
     * new adapter.
     */
    private var completed = false
    /**
     * Starts at 0. Settling from 0 to 1 reports isNext true, from 1 to 0 reports false, and
     * settling on the same position again reports false.
     */
    private var lastPosition = 0

    fun setOnViewPagerListener(listener: ActionCallback) {
        this.listener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        snapHelper.attachToRecyclerView(view)
        view.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(child: View) {}

            override fun onChildViewDetachedFromWindow(child: View) {
                // Reports the adapter position of the child leaving the window, with false as the
                // state.
                listener?.onStateChanged(false, getPosition(child))
            }
        })
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // A layout with no children, as with an empty adapter, does not count, so onComplete waits
        // for the first item.
        if (!completed && childCount > 0) {
            completed = true
            listener?.onComplete()
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // With no snap view, nothing is reported and lastPosition keeps its value.
            val snap = snapHelper.findSnapView(this) ?: return
            val position = getPosition(snap)
            listener?.onResult(position, position > lastPosition)
            lastPosition = position
        }
    }
}
