/*
 * Loads GIS map data and chart data for FoTangGISView and clears alarms, subscribing with plain
 * Consumer callbacks on the main thread. A failed request is turned into an empty HttpResult whose
 * msg holds the exception message. That lets the view handle success and failure through the same
 * method. Every subscription is added to disposables.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.app.Application
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FoTangChart
import com.ixmevex.firemodule.bean.FoTangGIS
import com.ixmevex.firemodule.mvp.view.FoTangGISView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.functions.Consumer

class FoTangGISPresenter(v: FoTangGISView) : BasePresenter<FoTangGISView>(v) {

    /**
     * 获取GIS数据
     * */
    fun getData(url: String) {
        val data = ApiServiceFactory.getFireTaskService().getData(url)
                .compose(RxSchedulers.mainThread())
                .subscribe(Consumer<HttpResult<FoTangGIS>> {
                    view.showData(it)
                }, {
                    // This result carries only msg, so the view must not expect data on this path.
                    val result = HttpResult<FoTangGIS>()
                    result.msg = it.message
                    view.showData(result)
                })
        disposables.add(data)
    }

    /**
     * 获取图表数据
     * */
    fun getChart(t: String, url: String) {
        // t is sent with the request and passed back to showChart so the view knows which chart
        // arrived.
        val data = ApiServiceFactory.getFireTaskService().getChart(url, t)
                .compose(RxSchedulers.mainThread())
                .subscribe(Consumer<HttpResult<FoTangChart>> {
                    view.showChart(it, t)
                }, {
                    val result = HttpResult<FoTangChart>()
                    result.msg = it.message
                    view.showChart(result, t)
                })
        disposables.add(data)
    }

    /**
     * 清除报警
     * */
    fun eliminateAlarm(application: Application, flag: String, type: Int) {
        val subscribe = ApiServiceFactory.getAlarmService().clearAlarm(unique = flag, type = type)
                .compose(RxSchedulers.mainThread())
                .subscribe(Consumer<HttpResult<Void>> {
                    // The second argument is 1 only when the server's status flag is set. It is 0
                    // with the server's msg when the flag is false, and 0 with the exception
                    // message on a network error.
                    if (it.isStatus)
                        view.showEliminateResult(application.getString(R.string.fire_eliminate_succeed), 1)
                    else
                        view.showEliminateResult(it.msg, 0)
                }, {
                    view.showEliminateResult(it.message, 0)
                })
        disposables.add(subscribe)
    }
}
