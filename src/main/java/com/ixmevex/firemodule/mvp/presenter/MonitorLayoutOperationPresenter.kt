/*
 * Loads detail and sensor data for one monitoring point and sends protect, unprotect or
 * clear-alarm commands, forwarding each result to MonitorLayoutOperationView. On a network error,
 * the detail and sensor requests build an HttpResult with isStatus false, so the view handles
 * failures through the same callback it uses for responses. setProtect only prints errors and does
 * not notify the view.
 */
package com.ixmevex.firemodule.mvp.presenter

import com.google.gson.Gson
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.callback.MonitorLayoutOperationView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.functions.Consumer

/**
 * 监控详情
 */
class MonitorLayoutOperationPresenter(view: MonitorLayoutOperationView) : BasePresenter<MonitorLayoutOperationView>(view) {


    /**
     * 获取设备详情
     * 告警信息
     * */
    fun getMonitorPointDetail(id:String){
        // The id string is parsed with toInt, so a non-numeric id throws before any request is
        // made.
        mDisposables.add(ApiServiceFactory.getAlarmService().getMonitorPointDetail(id.toInt())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(Consumer {
                    mView.getDetailComplete(it)
                }, Consumer {
                    // The synthesised result carries no data, so the view must check isStatus
                    // before reading it.
                    val result = HttpResult<FireBean>().apply { this.isStatus=false }
                    mView.getDetailComplete(result)
                }))
    }

    /**
     * 告警信息
     * */
    fun getSenseDataByMonitors(mId:Int){
        // The monitor id is sent as a one-element JSON array of strings, for example 7 becomes
        // ["7"].
        mDisposables.add(ApiServiceFactory.getAlarmService().getSenseDataByMonitors(Gson().toJson(ArrayList<String>().apply { add(mId.toString()) }))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(Consumer {
                    mView.getSenseDataByMonitorsComplete(it)
                }, Consumer {
                    val result = HttpResult<ArrayList<ArrayList<FireBean>>>().apply { this.isStatus=false }
                    mView.getSenseDataByMonitorsComplete(result)
                }))
    }



    /**
     * 设置保护、撤防或清除告警
     */
    fun setProtect(id:Int,type:Int) {
        mDisposables.add(ApiServiceFactory.getAlarmService()
            .clearAlarm(when(type){
                1->"${AppConfig.baseUrl}alarm/alarm/setProtect"
                2->"${AppConfig.baseUrl}alarm/alarm/unsetProtect"
                3->"${AppConfig.baseUrl}alarm/alarm/clearAlarm"
                else -> "${AppConfig.baseUrl}alarm/alarm/setProtect"
            },id.toString(),6)
            .compose(RxSchedulers.applySchedulers()).subscribe(Consumer { mView.setProtectCompelte(it,type) }, Consumer<Throwable> { it.printStackTrace() }))
    }
}
