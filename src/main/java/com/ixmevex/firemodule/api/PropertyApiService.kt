/*
 * Declares the Retrofit endpoints for asset data, returned as RxJava Observables wrapped in
 * HttpResult. One endpoint uses a fixed relative path. The list and detail calls take a full URL
 * plus query parameters from the caller.
 */
package com.ixmevex.firemodule.api

import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.bean.PropertyBean
import com.ixmevex.firemodule.bean.PropertyResult
import com.ixmevex.firemodule.bean.PropertyStatistics
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Modify DESC -> 资产接口类
 */
interface PropertyApiService {

    // 出入库分析
    @GET("house/house/inoutAnalysis")
    fun inoutAnalysis(): Observable<HttpResult<PropertyStatistics>>

    @GET
    fun getList(@Url url:String,@QueryMap map: Map<String, String?>): Observable<HttpResult<PropertyResult>>

    /**
     * Same URL and query rules as getList, but the response is parsed as a single PropertyBean.
     */
    @GET
    fun getDetail(@Url url:String,@QueryMap map: Map<String, String?>): Observable<HttpResult<PropertyBean>>

    companion object {
        // Default arguments are evaluated on each call, so a new login or a changed API host takes
        // effect on the next getService call. When no login bean is saved, the token falls back to
        // an empty string.
        fun getService(
            host: String = AppConfig.getApiUrl(),
            token: String = RouteUtils.getLoginBean(AppConfig.saveKey)?.token ?: ""
        ): PropertyApiService {
            return ApiServiceFactory.createService(host, token, PropertyApiService::class.java)
        }
    }
}
