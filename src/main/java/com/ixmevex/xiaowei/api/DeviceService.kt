/*
 * Declares Retrofit endpoints for listing, reading, adding, editing and renaming devices, plus
 * dictionary lookups for device types and for cj and xh values. Every call returns an Observable
 * of HttpResult. Instances come from getService, bound to the configured host and the saved login
 * token. The dictionary lookups are marked as cacheable for one day.
 */
package com.ixmevex.xiaowei.api

import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.xiaowei.bean.DeviceBean
import com.ixmevex.xiaowei.bean.DeviceBeanResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface DeviceService {

    /**
     * The full path is chosen on each call through url, and each map entry becomes a query
     * parameter.
     */
    @GET
    fun getList(
        @Url url: String,
        @QueryMap map: Map<String, String>
    ): Observable<HttpResult<DeviceBeanResult>>

    @GET("device/device/getDeviceType")
    @Headers("Cache-Control: public, max-age=86400")
    fun getDeviceType(
        @Query("p_code") pCode: String
    ): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * The id and the map entries are merged into one form body, and Retrofit leaves out the id
     * field when it is null.
     */
    @FormUrlEncoded
    @POST("device/device/renameDevice")
    fun renameDevice(
        @Field("id") id: Int?,
        @FieldMap map: Map<String, String>
    ): Observable<HttpResult<Void>>

    /**
     * Adds a device, or edits the one whose id is among the fields.
     */
    @FormUrlEncoded
    @POST("device/device/setdevice")
    fun setDevice(
        @FieldMap map: Map<String, String>
    ): Observable<HttpResult<Void>>

    @GET("device/device/getDevice")
    fun getDetail(
        @Query("id") id: Int?
    ): Observable<HttpResult<DeviceBean>>

    @GET("system/system/getDeviceCj")
    @Headers("Cache-Control: public, max-age=86400")
    fun getDeviceCj(): Observable<HttpResult<ArrayList<MainDict>>>

    @GET("system/system/getDeviceXh")
    @Headers("Cache-Control: public, max-age=86400")
    fun getDeviceXh(
        @Query("cj") cj: String
    ): Observable<HttpResult<ArrayList<MainDict>>>


    companion object {
        // The token is read from the saved login on each call and is empty when no login exists.
        fun getService(
            host: String = AppConfig.apiUrl,
            token: String = RouteUtils.getLoginBean(AppConfig.saveKey)?.token ?: ""
        ): DeviceService {
            return ApiServiceFactory.create(host, token, DeviceService::class.java)
        }
    }
}
