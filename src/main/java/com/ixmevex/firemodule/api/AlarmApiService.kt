/*
 * Declares the alarm-module endpoints as a Retrofit interface. Each call returns an RxJava
 * Observable wrapping the server's HttpResult envelope and sends nothing until it is subscribed.
 * Replies without a body are typed HttpResult<Void>.
 */
package com.ixmevex.firemodule.api

import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.MonitorLayoutBean
import com.ixmevex.firemodule.bean.Sense
import com.ixmevex.firemodule.bean.WorkReceive
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Query
import retrofit2.http.Url

interface AlarmApiService {
    /**
     * 获取所有事件
     */
    @Headers("Cache-Control: public, max-age=86400")
    @GET("alarm/alarm/getEvent")
    fun getEvent(@Query("type") type: Int): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * 通过ID获取生命体征数据
     */
    @GET("alarm/monitor/getSenseDataByMonitors")
    fun getSenseDataByMonitors(@Query("ids") ids: String): Observable<HttpResult<ArrayList<ArrayList<FireBean>>>>

    /**
     * 清除告警
     */
    @FormUrlEncoded
    @POST
    fun clearAlarm(@Url url: String = "alarm/alarm/clearAlarm", @Field("unique") unique: String, @Field("type") type: Int
    ): Observable<HttpResult<Void>>

    /**
     * 获取传感器TOP排名
     */
    @GET("alarm/monitor/getSenseTops")
    fun getSenseTops(@QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<Sense>>>

    /**
     * 获取监测点布局信息
     */
    @GET("alarm/monitor/getMonitorPointLayout")
    fun getMonitorPointLayout(@Query("id") id: Int): Observable<HttpResult<MonitorLayoutBean>>

    /**
     * 获取监测点详情
     */
    @GET("alarm/monitor/getMonitorPointDetail")
    fun getMonitorPointDetail(@Query("id") id: Int): Observable<HttpResult<FireBean>>

    /**
     * The default receivers of a work order made from the alarm id.
     */
    @GET("alarm/alarm/getDefaulWorkReceive")
    fun getDefaulWorkReceive(@Query("id") id: Int?): Observable<HttpResult<ArrayList<WorkReceive>>>
}
