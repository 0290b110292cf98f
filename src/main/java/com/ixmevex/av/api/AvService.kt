/*
 * Retrofit GETs whose queries carry a uuid or the map's entries. The returned Observables send
 * nothing until subscribed.
 */
package com.ixmevex.av.api

import com.ixmevex.av.bean.AvCommonBean
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Lookups of the broadcast and meeting screens.
 */
interface AvService {

    /** Category, name and flag of the node whose uuid is given (without "_DEV_"). */
    @GET("device/device/getDevice")
    fun getCategory(@Query("uuid") uuid: String): Observable<HttpResult<AvCommonBean>>

    /** The channels (inputs and outputs) of the device whose flag is given. */
    @GET("device/video/getChildVideos")
    fun getDeviceList(@QueryMap map: Map<String, String>): Observable<HttpResult<ArrayList<MonitorDevice>>>

    /**
     * A getter, not a stored value: every read calls createService again with the token stored at
     * that moment, or an empty one.
     */
    companion object {
        /** The service with the fire login's token. */
        val instance: AvService
            get() = ApiServiceFactory.createService(AppConfig.getApiUrl(),
                    RouteUtils.getLoginBean(AppConfig.FIRE_KEY)?.token ?: "", AvService::class.java)
    }
}
