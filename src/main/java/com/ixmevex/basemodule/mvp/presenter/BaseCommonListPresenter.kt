package com.ixmevex.basemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.view.BaseCommonListView

/**
 * Loads the pages of a list screen: pageNum is the page the next request asks for, the url the
 * list endpoint, parameters the screen's own and filter the user's filter values.
 */
abstract class BaseCommonListPresenter<T>(view: BaseCommonListView<T>) : BasePresenter<BaseCommonListView<T>>(view) {
    var pageNum = 1

    abstract fun getListData(url: String, parameters: ArrayMap<String, String?>, filter: HashMap<String, String?>?, isRequestList: Boolean)

    abstract fun getData(url: String, parameters: ArrayMap<String, String?>, filter: HashMap<String, String?>?, refresh: Boolean, isRequestList: Boolean)
}
