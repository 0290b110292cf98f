/*
 * Monitoring requests through one Retrofit interface. MonitorActivityPresenter uses the GETs with
 * the default host and token, and calls the save with AppConfig.baseUrl, the token of the key it
 * is given, and a full @Url that replaces the base for that request.
 */
package com.ixmevex.av.api

import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.MonitorCommonResult
import com.ixmevex.basemodule.bean.MonitorMode
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * 视频监控：单位、单位下的设备分组与模板
 */
interface MonitorApi {
    /**
     * Default arguments are evaluated on every call without them, so the host and the stored token
     * are read anew each time.
     */
    companion object {
        /** The fire host and the token of the fire login, read on each call. */
        fun getService(host: String = AppConfig.getBaseUrl(), token: String = RouteUtils.getLoginBean(AppConfig.FIRE_KEY)?.token ?: ""): MonitorApi {
            // Passing both arguments, as saveMonitor does, skips the defaults entirely.
            return ApiServiceFactory.create(host, token, MonitorApi::class.java)
        }
    }

    /** 有视频设备的单位，分页 */
    @GET("device/video/getVideoOrgs")
    fun getVideoOrgs(@Query("pageNumber") pageNumber: Int, @Query("pageSize") pageSize: Int): Observable<HttpResult<ArrayList<BaseCommonBean>>>

    /** 单位下的设备分组及下级单位 */
    @GET("device/video/getVideoDevices")
    fun getVideoDevices(@Query("org_id") orgId: String): Observable<HttpResult<MonitorCommonResult>>

    /** 已保存的模板 */
    @GET("device/video/getVideoMode")
    fun getVideoMode(): Observable<HttpResult<ArrayList<MonitorMode>>>

    /** 保存模板（url 为 host + AppConfig.savePlayModePath） */
    @FormUrlEncoded
    @POST
    fun saveVideoMode(@Url url: String, @Field("name") name: String?, @Field("content") content: String?): Observable<HttpResult<MonitorMode>>
}
