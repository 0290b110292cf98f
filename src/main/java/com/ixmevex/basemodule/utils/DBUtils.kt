/*
 * Fetches a dictionary list from the common API and hands non-empty results to a listener.
 */
package com.ixmevex.basemodule.utils

import com.ixmevex.basemodule.callback.HttpDictListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.net.RetrofitManager
import com.ixmevex.net.RxSchedulers
import io.reactivex.disposables.Disposable

object DBUtils {
    fun getDict(key: String, url: String, type: String, listener: HttpDictListener): Disposable{
        // The request is authorised with the token of the login bean for key, or with an empty
        // token when there is none. The caller can dispose the returned Disposable to cancel the
        // request.
        return RetrofitManager.getService(AppConfig.getApiUrl(), RouteUtils.getLoginBean(key)?.token.orEmpty(), BaseCommonApiService::class.java)
                .getDict(url, type)
                .compose(RxSchedulers.applySchedulers())
                .subscribe({ responseBody ->
                    if (responseBody.isStatus) {
                        // A false status, null data or an empty list calls nothing on the
                        // listener, and a request error is only printed.
                        if (responseBody.data!=null && responseBody.data.isNotEmpty()) {
                            listener.getDataSucceed(responseBody.data)
                        }
                    }
                }) { it.printStackTrace() }
    }
}
