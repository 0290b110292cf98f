/*
 * getListData and getData are the loads a paged list screen calls. The meaning of getData's extra
 * isRequestList flag is left to each implementation, and filter may be null.
 */
package com.ixmevex.basemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.view.BaseCommonListView

/**
 * Presenter of a paged list: pageNum is the page the next request asks for; refresh starts again
 * at 1.
 */
abstract class BaseCommonListPresenter<T>(view: BaseCommonListView<T>) : BasePresenter<BaseCommonListView<T>>(view) {

    var pageNum = 1

    abstract fun getListData(url: String, parameters: ArrayMap<String, String?>, filter: HashMap<String, String?>?, refresh: Boolean)

    abstract fun getData(url: String, parameters: ArrayMap<String, String?>, filter: HashMap<String, String?>?, refresh: Boolean, isRequestList: Boolean)
}
