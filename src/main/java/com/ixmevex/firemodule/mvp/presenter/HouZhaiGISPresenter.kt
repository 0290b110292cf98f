/*
 * Loads map markers and sewercover chart statistics for a HouZhaiGISView. Each method makes one
 * API call and adds the subscription to the shared disposables. Each method reports to its view
 * callback whether the call succeeds or fails.
 */
package com.ixmevex.firemodule.mvp.presenter

import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.HouZhaiMarkerBeanList
import com.ixmevex.firemodule.bean.MapStatistics
import com.ixmevex.firemodule.mvp.callback.HouZhaiGISView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult

class HouZhaiGISPresenter(v: HouZhaiGISView) : BasePresenter<HouZhaiGISView>(v) {

    fun getMarkers() {
        // The request runs on the io thread and the view is called back on the main thread.
        disposables.add(ApiServiceFactory.getMapApiService().getMarkers()
            .compose(RxSchedulers.ioToMain())
            .subscribe({ result ->
                view.getMarkerComplete(result);
            }, {
                // On failure a new HttpResult holding only the throwable's message goes to the
                // same callback. The view must tell errors apart by the result's content, not by
                // which method was called.
                val result = HttpResult<HouZhaiMarkerBeanList>()
                result.setMsg(it.message);
                view.getMarkerComplete(result);
            }));
    }

    /**
     * Follows the same pattern as getMarkers but uses the device service.
     */
    fun getSewercoverCharts() {
        disposables.add(ApiServiceFactory.getDeviceService().getSewercoverCharts()
            .compose(RxSchedulers.ioToMain())
            .subscribe({ result ->
                view.getSewercoverChartsComplete(result)
            }, {
                // The error result carries only the message, which may be null.
                val result = HttpResult<MapStatistics>()
                result.setMsg(it.message)
                view.getSewercoverChartsComplete(result)
            })
        )
    }
}
