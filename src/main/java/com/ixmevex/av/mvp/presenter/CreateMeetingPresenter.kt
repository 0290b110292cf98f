/*
 * Fetches one page of meeting templates per call from MeetingApi, using the stored login token,
 * and passes each result to the view. The page counter moves forward only after a successful
 * response, so repeated calls walk through the pages in order. A failure leaves the counter
 * unchanged and only prints the stack trace.
 */
package com.ixmevex.av.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.av.api.MeetingApi
import com.ixmevex.av.bean.MeetingModeResult
import com.ixmevex.av.mvp.callback.MeetingTemplateCallback
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.functions.Consumer

class CreateMeetingPresenter(view: MeetingTemplateCallback) : BasePresenter<MeetingTemplateCallback>(view) {

    /**
     * Next page to request, starting at 1; nothing in this class resets it.
     */
    var pageNum = 1

    fun getTemplateList(){
        val url = AppConfig.apiUrl
        val loginBean = RouteUtils.getLoginBean(AppConfig.fireLoginKey)
        var token = loginBean?.token
        // A missing login or a missing token falls back to an empty token, and the request is
        // still sent.
        if (loginBean == null || token == null) {
            token = ""
        }
        val api = ApiServiceFactory.createService(url, token, MeetingApi::class.java)
        val map = ArrayMap<String,String>()
        map["pageNum"] = pageNum.toString()
        // The page size is taken from AppConfig.pageSize, not from a fixed count.
        map["pageSize"] = AppConfig.pageSize.toString()
        disposables.add(api.getTemplateList(map)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(Consumer<HttpResult<MeetingModeResult>> { result ->
                    //success
                    view.onTemplateListComplete(result)
                    // Incremented after the view callback: for example, after page 1 loads, the
                    // next call asks for page 2.
                    pageNum+=1
                }, Consumer<Throwable> { it.printStackTrace() }))
    }
}
