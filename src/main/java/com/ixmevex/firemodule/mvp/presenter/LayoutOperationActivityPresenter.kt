/*
 * Requests an electricity and water index for a LayoutOperationActivityView. It builds the query
 * map from optional filters and reports both success and failure through elecWaterIndexComplete.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.OperationBean
import com.ixmevex.firemodule.mvp.callback.LayoutOperationActivityView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult

class LayoutOperationActivityPresenter(view: LayoutOperationActivityView) : BasePresenter<LayoutOperationActivityView>(view) {

    fun elecWaterIndex(type: String?, date: String? = null) {
        val api = ApiServiceFactory.getSingerDataApi()
        val map = ArrayMap<String, String>()
        // Keys are added only when they have a usable value, so a null type or a blank date is
        // left out instead of sent empty. For example, type "1" with date " " produces only
        // type=1.
        if (type != null) map.put("type", type)
        if(!date.isNullOrBlank()){
            map.put("date", date)
        }
        disposables.add(api.elecWaterIndex(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                view.elecWaterIndexComplete(it)
            }, {
                // A failure is wrapped as an HttpResult holding only the exception message, so the
                // view handles one result type.
                val error = HttpResult<OperationBean>()
                error.setMsg(it.message)
                view.elecWaterIndexComplete(error)
            })
        )
    }
}
