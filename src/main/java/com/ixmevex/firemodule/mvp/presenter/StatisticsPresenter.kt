/*
 * Presenter that loads a list of StatisticBean items from a url the caller supplies and shows it
 * on StatisticsView. getData builds the query, subscribes through RxSchedulers and records the
 * disposable, and each outcome ends in one showData or showError call.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.StatisticBean
import com.ixmevex.firemodule.mvp.view.StatisticsView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult

class StatisticsPresenter(view: StatisticsView) : BasePresenter<StatisticsView>(view) {

    fun getData(url: String, requestType: String?, time: String?, type: String?) {
        val service = ApiServiceFactory.getSingerDataApi()
        
        val params = ArrayMap<String, String>()
        // A null requestType leaves the type key out of the query.
        requestType?.let { params["type"] = it }
        
        // The time value is sent only when type is alarmAnalyzeSub and time is non-null; for any
        // other type it is ignored.
        if (type == "alarmAnalyzeSub" && time != null) {
            params["time"] = time
        }
        
        val disposable = service.request(url, params)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(
                { result: HttpResult<ArrayList<StatisticBean>> ->
                    if (result.isStatus && !result.data.isNullOrEmpty()) {
                        view.showData(result.data!!)
                    } else {
                        view.showError(result.msg)
                    }
                },
                { e ->
                    view.showError(e.message)
                }
            )
        disposables.add(disposable)
    }
}
