/*
 * Requests the property in/out analysis and reports it to the view. inoutAnalysisSucceed is called
 * when status is true and data is present. inoutAnalysisFailed is called with the server's msg
 * otherwise, or with the exception message when the stream fails.
 */
package com.ixmevex.firemodule.mvp.presenter

import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.PropertyApiService
import com.ixmevex.firemodule.mvp.callback.PropertyStatisticsView
import com.ixmevex.net.RxSchedulers

class PropertyStatisticsPresenter(v: PropertyStatisticsView) : BasePresenter<PropertyStatisticsView>(v) {

    fun inoutAnalysis() {
        compositeDisposable.add(PropertyApiService.getService()
                .inoutAnalysis()
                .compose(RxSchedulers.transformer())
                .subscribe({ stats ->
                    if (stats.isStatus && stats.data != null) {
                        view.inoutAnalysisSucceed(stats.data!!)
                    } else {
                        view.inoutAnalysisFailed(stats.msg)
                    }
                }) { throwable -> view.inoutAnalysisFailed(throwable.message) })
    }
}
