/*
 * Contract a presenter calls to hand a paged list screen one page of rows, or to report that a
 * page brought none.
 */
package com.ixmevex.basemodule.mvp.view

/**
 * A paged list screen: page is the page number the presenter asked for (1 = first page).
 */
interface BaseCommonListView<T> {
    fun showList(list: ArrayList<T>, page: Int)

    /** The page came back empty or failed. */
    fun showEmpty(page: Int)
}
