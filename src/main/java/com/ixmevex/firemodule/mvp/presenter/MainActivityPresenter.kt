/*
 * Gets a login token for the publish host on behalf of a MainActivityView. The first call logs in
 * over the network with the mobile and password stored under the fire login key. Later calls reuse
 * a login stored under the publish key if one exists and only go to the network otherwise. A login
 * with a true status and data is saved under the publish key, and the outcome is passed to
 * getPublishTokenComplete.
 */
package com.ixmevex.firemodule.mvp.presenter

import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.PUBLISH_HOST
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.api.ApiCommonService
import com.ixmevex.firemodule.mvp.callback.MainActivityView
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult

class MainActivityPresenter(view: MainActivityView): BasePresenter<MainActivityView>(view) {

    /**
     * Cleared only when a network response arrives, even one whose status is false. An error
     * leaves it true, so the next call skips the cache again.
     */
    private var isFirstGetPublishToken = true

    fun getPublishToken() {
        if (!isFirstGetPublishToken) {
            val loginBean = RouteUtils.getLoginBean(AppConfig.publishKey)
            if (loginBean != null) {
                val result = HttpResult<LoginBean>()
                result.setData(loginBean)
                result.setStatus(true)
                view.getPublishTokenComplete(result)
                return
            }
        }
        val fireLoginBean = RouteUtils.getLoginBean(AppConfig.fireLoginKey)
        // A missing fire login falls back to an empty token and empty credentials, so the request
        // is still sent.
        val fireService = com.ixmevex.net.ApiServiceFactory.getService(PUBLISH_HOST + "apis/", fireLoginBean?.getToken()?: "", ApiCommonService::class.java)
        disposables.add(fireService.login(fireLoginBean?.getInfo()?.mobile ?: "", fireLoginBean?.getInfo()?.password ?: "", url = "base/account/login")
            .subscribeOn(RxSchedulers.io())
            .subscribe(
                { //成功
                    if (it.isStatus && it.data != null) {
                        RouteUtils.saveLoginBean(AppConfig.publishKey, it.data, false)//登录成功才保存
                    }
                    view.getPublishTokenComplete(it)
                    // The flag is cleared after the view has been notified.
                    isFirstGetPublishToken = false
                }, {
                    // The error result has status false and no data or message.
                    val result = HttpResult<LoginBean>()
                    result.setStatus(false)
                    view.getPublishTokenComplete(result)
                }
            )
        )
    }
}
