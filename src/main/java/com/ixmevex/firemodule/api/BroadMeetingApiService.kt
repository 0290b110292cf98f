package com.ixmevex.firemodule.api

import com.ixmevex.basemodule.bean.MonitorResultBean
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 广播会议接口: the devices that can join a broadcast or a meeting, a page at a time.
 */
interface BroadMeetingApiService {

    /**
     * 设备分页列表 (broad/broad/getGlobalBroadDevice)
     */
    @GET
    fun getMonitorList(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<MonitorResultBean>>

    /**
     * 可播报设备分页列表
     */
    @GET("broad/broad/getGlobalBroadDevice")
    fun getDeviceTypes(@QueryMap map: Map<String, String?>): Observable<HttpResult<MonitorResultBean>>
}
