/*
 * Declares the Retrofit endpoints for alarm linkages and alarm protection, each returning an
 * RxJava Observable that wraps the reply in HttpResult. Callers get an instance through
 * getService, which binds the host and login token. The list and save calls take a URL from the
 * caller, while the other calls use fixed relative paths under alarm/alarm.
 */
package com.ixmevex.xiaowei.api

import android.util.ArrayMap
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.xiaowei.bean.AlarmBean
import com.ixmevex.xiaowei.bean.AlarmBeanResult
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

interface AlarmService {

    /**
     * The path comes from url on each call, so one method can serve any list endpoint, and each
     * map entry becomes a query parameter.
     */
    @GET
    fun getList(
        @Url url: String,
        @QueryMap map: Map<String, String?>
    ): Observable<HttpResult<AlarmBeanResult>>

    /**
     * Marks the response as cacheable for 86400 seconds, which is one day.
     */
    @GET("alarm/alarm/getEvent")
    @Headers("Cache-Control: public, max-age=86400")
    fun getEvent(
        @Query("type") type: Int
    ): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * Each map entry is sent as one form field to the url the caller gives.
     */
    @FormUrlEncoded
    @POST
    fun addOrEdit(
        @Url url: String,
        @FieldMap map: ArrayMap<String, String>
    ): Observable<HttpResult<Void>>


    @GET("alarm/alarm/getAlarmLinkageDetail")
    fun getAlarmLinkageDetail(
        @Query("id") id: Int?
    ): Observable<HttpResult<AlarmBean>>


    @FormUrlEncoded
    @POST("alarm/alarm/deleteAlarmLinkage")
    fun delete(
        @Field("id") id: Int?
    ): Observable<HttpResult<Void>>


    /**
     * Callers that leave out type send 1, and setProtect, unsetProtect and clearAlarm all share
     * this form of unique plus type.
     */
    @FormUrlEncoded
    @POST("alarm/alarm/setProtect")
    fun setProtect(
        @Field("unique") unique: String,
        @Field("type") type: Int = 1
    ): Observable<HttpResult<Void>>

    @FormUrlEncoded
    @POST("alarm/alarm/unsetProtect")
    fun unsetProtect(
        @Field("unique") unique: String,
        @Field("type") type: Int = 1
    ): Observable<HttpResult<Void>>

    @FormUrlEncoded
    @POST("alarm/alarm/clearAlarm")
    fun clearAlarm(
        @Field("unique") unique: String,
        @Field("type") type: Int = 1
    ): Observable<HttpResult<Void>>

    companion object {
        // Default arguments are evaluated on every call, so the token is read again from the saved
        // login, and an empty token is passed when there is no login.
        fun getService(
            host: String = AppConfig.apiUrl,
            token: String = RouteUtils.getLoginBean(AppConfig.saveKey)?.token ?: ""
        ): AlarmService {
            return ApiServiceFactory.create(host, token, AlarmService::class.java)
        }
    }
}
