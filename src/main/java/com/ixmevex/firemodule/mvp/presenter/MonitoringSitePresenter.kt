/*
 * Loads a monitoring point's layout, its fire detail and the sensor readings for one chart widget,
 * and passes each result to the MonitoringSiteView. Each request is an Rx stream whose
 * subscription is added to the inherited compositeDisposable. getLastData also writes into the
 * ChartWidgetBean it is given. A call with isInit true fetches without a start time. Later calls
 * with isInit false send the bean's startTime and then move it forward to the newest timestamp
 * received.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.layout.MonitoringSiteOperationActivity
import com.ixmevex.firemodule.mvp.callback.MonitoringSiteView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult

/**
 * 类描述：火警监控Presenter
 */
class MonitoringSitePresenter(view: MonitoringSiteView) : BasePresenter<MonitoringSiteView>(view) {

    /**
     * 加载岗点布局图
     */
    fun getLayout(id: String?) {
        // A null id falls back to gid 0, so gid is never null and the later gid!! cannot fail. A
        // non-numeric id makes parseInt throw before any request is made.
        var gid: Int? = 0
        if (id != null) {
            gid = Integer.parseInt(id)
        }
        compositeDisposable.add(ApiServiceFactory.getAlarmService()
                .getMonitorPointLayout(gid!!)
                .compose(RxSchedulers.transformer())
                .subscribe({ monitorLayout ->
                    if (monitorLayout.isStatus && monitorLayout.data != null) {
                        // The layout reaches the view only when status is true and data is
                        // present. Otherwise the server's msg is shown as an error.
                        view.showMonitorLayout(monitorLayout.data!!)
                    } else {
                        view.showError(monitorLayout.msg)
                    }
                }) { throwable -> view.showError(throwable.message) })
    }

    /**
     * 加载岗点布局图上的设备数据
     */
    fun getLastData(uuid: String?, b: MonitoringSiteOperationActivity.ChartWidgetBean, isInit: Boolean = false) {
        val map = ArrayMap<String, String?>()
        map.put("uuid", uuid)
        if (!isInit) {
            // Only non-init calls send "start", and only when the bean already has a startTime. An
            // init call asks for data without a start bound.
            b.startTime?.let { map.put("start", it.toString()) }
        }
        compositeDisposable.add(ApiServiceFactory.getDeviceService()
                .getSenseData(map)
                .compose(RxSchedulers.transformer())
                .subscribe({ result ->
                    if (result.isStatus) {
                        if (result.data != null && result.data!!.size > 0) {
                            val mapSenseData = result.data!![0]
                            // Only the first series in the response is used, and the timestamp
                            // comes from its final entry.
                            val timestamp = mapSenseData.last().timestamp
                            if (!isInit)
                                // For example, if startTime was 100 and the last entry has
                                // timestamp 160, the next non-init call sends start=160. Init
                                // calls leave startTime unchanged.
                                b.startTime = timestamp
                            b.senseData = result.data!![0]
                            // A false status or an empty result produces no view callback, and
                            // stream errors are only printed.
                            view.showMapSenseData(uuid, b, isInit)
                        }
                    }
                }) { it.printStackTrace() })
    }

    /**
     * 加载监控岗点火情数据
     */
    fun getMonitorPointDetail(id: String?) {
        var gid: Int? = 0
        if (id != null) {
            gid = Integer.parseInt(id)
        }
        compositeDisposable.add(ApiServiceFactory.getAlarmService()
                .getMonitorPointDetail(gid!!)
                .compose(RxSchedulers.transformer())
                .subscribe({ fireBean -> view.showFireBean(fireBean) }) { throwable ->
                    val fireBeanHttpResult = HttpResult<FireBean?>()
                    fireBeanHttpResult.isStatus = false
                    view.showFireBean(fireBeanHttpResult)
                })
    }
}
