/*
 * Fetches one PropertyBean detail from a caller-supplied url and params, then passes it to the
 * detail view along with the caller's type.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.presenter.BaseDetailPresenter
import com.ixmevex.basemodule.mvp.view.BaseDetailView
import com.ixmevex.firemodule.api.PropertyApiService
import com.ixmevex.firemodule.bean.PropertyBean
import com.ixmevex.net.RxSchedulers

class PropertyDetailPresenter(v: BaseDetailView<PropertyBean>) : BaseDetailPresenter<PropertyBean>(v) {

    /**
     * type is not used in the request. It is handed back unchanged to showDetail, so the view can
     * tell which request a result belongs to.
     */
    override fun getDetail(params: ArrayMap<String, String?>, url: String, type: Int) {
        compositeDisposable.add(PropertyApiService.getService()
                .getDetail(url, params)
                .compose(RxSchedulers.transformer())
                .subscribe({ propertyBean ->
                    if (propertyBean.isStatus && propertyBean.data != null) {
                        view.showDetail(propertyBean.data!!, type)
                    } else {
                        // A false status or missing data shows the server's msg, and a stream
                        // failure shows the exception message.
                        view.showError(propertyBean.msg)
                    }
                }) { throwable -> view.showError(throwable.message) })
    }
}
