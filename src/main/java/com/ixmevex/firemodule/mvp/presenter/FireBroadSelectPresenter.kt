/*
 * Loads device records page by page from the fire-device service and passes each page to the view,
 * using pageNumber to track which page comes next. A refresh call resets the counter to 1. Blank
 * filters are dropped, and paging keys are added to each request. Every response, whether success,
 * empty or error, reports the page it used and then increments the counter.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.bean.MonitorResultBean
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.mvp.callback.FireBroadSelectView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpObserver

class FireBroadSelectPresenter(view: FireBroadSelectView): BasePresenter<FireBroadSelectView>(view){

    /**页码*/
    private var pageNumber = 1

    /**
     * 获取设备列表
     */
    fun getDeviceType(params: ArrayMap<String, String?>, isRefresh: Boolean) {
        // A non-refresh call uses whatever page number the last response left. The counter only
        // advances when a response arrives, so two calls made before then request the same page.
        if(isRefresh){
            pageNumber = 1
        }
        val service = ApiServiceFactory.getFireDeviceService()
        val hashMap = ArrayMap<String, String>()
        params.forEach {
            val value = it.value
            // Null or blank values are dropped. For example, {"type":"3","name":""} sends only
            // type, pageSize and pageNum.
            if (!value.isNullOrBlank()) {
                hashMap[it.key] = value
            }
        }
        hashMap["pageSize"] = AppConfig.pageSize.toString()
        hashMap["pageNum"] = pageNumber.toString()
        disposables.add(service.getDeviceTypes(hashMap)
            .compose(RxSchedulers.applySchedulers())
            .subscribeWith(object : HttpObserver<MonitorResultBean>() {
                override fun onSucceed(t: MonitorResultBean?) {
                    val bean = t as MonitorResultBean?
                    onResult(bean)
                }

                override fun onError(e: Throwable) {
                    mView.showEmpty(pageNumber)
                    // The counter advances even after a failure, so the next non-refresh call
                    // skips past the failed page.
                    pageNumber ++
                }
            })
        )
    }

    /**
     * An empty or missing list goes to showEmpty and anything else goes to showDevices. Both
     * receive the page number the request used, because the increment comes afterwards.
     */
    private fun onResult(bean: MonitorResultBean?) {
        if (bean?.list.isNullOrEmpty()) {
            mView.showEmpty(pageNumber)
        } else {
            mView.showDevices(bean?.list!!, pageNumber)
        }
        pageNumber ++
    }
}
