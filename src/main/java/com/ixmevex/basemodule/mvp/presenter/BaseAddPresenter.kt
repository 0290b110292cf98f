package com.ixmevex.basemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.view.BaseAddView

/**
 * Presenter of an add/edit form: request submits the checked form fields.
 */
abstract class BaseAddPresenter<T, V : BaseAddView<T>>(view: V) : BasePresenter<V>(view) {
    /**
     * Sends the form: url is the root auth's endpoint (null when the screen has none), type the
     * page type (1 new, otherwise an edit) and id the edited record's id (null for a new one).
     */
    abstract fun request(url: String?, map: ArrayMap<String, String?>, type: String, id: Int?)
}
