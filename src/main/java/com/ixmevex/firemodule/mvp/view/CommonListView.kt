/*
 * Adds three answers to row operations on top of the paged FireBean callbacks. Delete reports a
 * plain success flag, while the other two hand over the raw HttpResult, which the list reads
 * itself.
 */
package com.ixmevex.firemodule.mvp.view

import com.ixmevex.basemodule.mvp.view.BaseCommonListView
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.net.bean.HttpResult

/**
 * A fire list (BaseListFragment): its pages, and the answers of the row operations the list
 * offers (delete a map, rename a used address, unset today's network check).
 */
interface CommonListView : BaseCommonListView<FireBean> {
    fun showDeleteResult(succeed: Boolean)

    fun showResult(result: HttpResult<Void>)

    fun showUnsetResult(result: HttpResult<Void>)
}
