/*
 * Presenter that loads one alarm point's detail and sends protect, unprotect or clear-alarm
 * commands for it, handing each response to AlarmPointLayoutView. Each call adds its subscription
 * to the inherited disposables, so its lifetime follows that container.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiCommonService
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.view.AlarmPointLayoutView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult

class AlarmPointLayoutPresenter(view: AlarmPointLayoutView) : BasePresenter<AlarmPointLayoutView>(view) {
    
    // Lazy Service Init
    private val mApiService: ApiCommonService by lazy { ApiServiceFactory.getCommonService() }

    fun getAlarmPointDetail(id: Int) {
        val params = ArrayMap<String, String>()
        params["id"] = id.toString()
        
        // The service is created lazily on first use. On success the HttpResult goes to the view
        // unchanged, so the view must check its status itself.
        val disposable = mApiService.request("alarm/alarm/getAlarmPointDetail", params)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(
                { result: HttpResult<FireBean> ->
                    view.getDetailComplete(result)
                },
                { _ ->
                    // A failed request is reported as an unsuccessful result
                    val errorResult = HttpResult<FireBean>()
                    // The thrown error is dropped, so the view gets only a false status with no
                    // message or data.
                    errorResult.isStatus = false
                    view.getDetailComplete(errorResult)
                }
            )
        disposables.add(disposable)
    }

    /**
     * 报警点布防/撤防/清除报警
     */
    fun setProtect(id: Int, type: Int) {
        // type: 1=布防, 2=撤防, 3=清除报警
        val url = when (type) {
             // Type 2 selects unsetProtect and 3 selects clearAlarm; 1 and any other value fall
             // back to setProtect.
             1 -> AppConfig.baseUrl + "alarm/alarm/setProtect"
             2 -> AppConfig.baseUrl + "alarm/alarm/unsetProtect"
             3 -> AppConfig.baseUrl + "alarm/alarm/clearAlarm"
             else -> AppConfig.baseUrl + "alarm/alarm/setProtect"
        }

        val params = ArrayMap<String, String>()
        // The alarm point id is sent under the key unique, not id as in getAlarmPointDetail.
        params["unique"] = id.toString()
        params["type"] = "5"

        // This url already includes AppConfig.baseUrl. The original type is passed back so the
        // view can tell which action finished.
        val disposable = SensorTypeRepository.request(url, params) { result: HttpResult<Void> ->
             view.setProtectCompelte(result, type)
        }
        
        disposables.add(disposable)
    }
}
