package com.ixmevex.basemodule.mvp.view

/**
 * A paged list screen: page is the page number the rows or the empty answer belong to (1 is the
 * first page, which replaces what the list shows).
 */
interface BaseCommonListView<T> {
    fun showList(list: ArrayList<T>, page: Int)
    fun showEmpty(page: Int)
}
