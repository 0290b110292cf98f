/*
 * Debounces taps for plain views and BaseQuickAdapter lists. Each constructor fills exactly one of
 * the three wrapped listeners. If the instance is registered for one of the other two callbacks,
 * that callback does nothing. Every callback first asks pass(), which compares the
 * elapsed-realtime clock with the time of the last accepted call.
 */
package com.ixmevex.basemodule.bean

import android.os.SystemClock
import android.view.View
import com.draleno.library.adapter.base.BaseQuickAdapter

/**
 * Wraps a click, item click or item child click listener and drops calls that come within
 * [INTERVAL] ms of the last one it let through, so a double tap does not open a screen twice.
 * One instance keeps one guard for every view it is set on.
 */
class PreventShakeListener private constructor(
    private val clickListener: View.OnClickListener?,
    private val itemClickListener: BaseQuickAdapter.OnItemClickListener?,
    private val itemChildClickListener: BaseQuickAdapter.OnItemChildClickListener?
) : View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    constructor(listener: View.OnClickListener) : this(listener, null, null)

    constructor(listener: BaseQuickAdapter.OnItemClickListener) : this(null, listener, null)

    constructor(listener: BaseQuickAdapter.OnItemChildClickListener) : this(null, null, listener)

    // Starts one interval back, so the first call always passes.
    private var lastTime = -INTERVAL

    /**
     * elapsedRealtime keeps counting during sleep and ignores wall-clock changes. A dropped call
     * does not move lastTime, so taps at 0, 300 and 600 ms pass only at 0 and 600.
     */
    private fun pass(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastTime < INTERVAL) return false
        lastTime = now
        return true
    }

    override fun onClick(v: View?) {
        if (pass()) clickListener?.onClick(v)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (pass()) itemClickListener?.onItemClick(adapter, view, position)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (pass()) itemChildClickListener?.onItemChildClick(adapter, view, position)
    }

    companion object {
        const val INTERVAL = 500L
    }
}
