/*
 * Declares the single load a detail screen calls; BaseDetailActivity passes the id in params, its
 * setUrl value and type 0.
 */
package com.ixmevex.basemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.view.BaseDetailView

/**
 * Presenter of a detail screen: loads one record from url and hands it to the view with type.
 */
abstract class BaseDetailPresenter<T>(view: BaseDetailView<T>) : BasePresenter<BaseDetailView<T>>(view) {

    abstract fun getDetail(params: ArrayMap<String, String?>, url: String, type: Int)
}
