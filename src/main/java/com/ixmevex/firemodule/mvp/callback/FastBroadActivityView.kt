/*
 * The presenter-facing view of the fast broadcast screen; implementers provide only
 * getDetailCompelte, deleteFailed and deleteSucceed, and the defaults route the other names to
 * them.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.firemodule.bean.FastBroadDetail
import com.ixmevex.net.bean.HttpResult

/**
 * The fast broadcast screen as its presenter sees it. The presenter calls the show/on names; the
 * screen implements the older names, which the defaults below forward to.
 */
interface FastBroadActivityView {

    /** The saved inputs and outputs, or a failed result with its message. */
    fun getDetailCompelte(result: HttpResult<FastBroadDetail>)

    /**
     * Also receives any error sent through showError, not only delete failures.
     */
    fun deleteFailed(msg: String?)

    fun deleteSucceed()

    /**
     * Forwards to getDetailCompelte, so overriding that one is enough.
     */
    fun showDetail(result: HttpResult<FastBroadDetail>) = getDetailCompelte(result)

    fun onDeleteSuccess() = deleteSucceed()

    fun showError(msg: String?) = deleteFailed(msg)
}
