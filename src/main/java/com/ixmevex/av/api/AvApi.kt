/*
 * One shared instance; each getDeviceInfo call builds an AvService with the token of the login
 * stored under AppConfig.FIRE_KEY, read at that moment, or an empty token when none is stored.
 */
package com.ixmevex.av.api

import com.ixmevex.av.bean.AvCommonBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable

/**
 * AvService with the fire login's token, for the watch screen.
 */
class AvApi private constructor() {

    /** Category, name and flag of the device whose uuid is given (without "_DEV_"). */
    fun getDeviceInfo(uuid: String): Observable<HttpResult<AvCommonBean>> =
            ApiServiceFactory.createService<AvService>(AppConfig.getApiUrl(),
                    RouteUtils.getLoginBean(AppConfig.FIRE_KEY)?.token ?: "", AvService::class.java).getCategory(uuid)

    companion object {
        private val instance = AvApi()

        @JvmStatic
        fun getInstance() = instance
    }
}
