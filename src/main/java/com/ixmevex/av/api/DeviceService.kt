/*
 * Each map entry becomes a query parameter; this is the same path as AvService.getDeviceList,
 * typed here as List.
 */
package com.ixmevex.av.api

import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * The inputs and channels of a device (flag, type), to pick what a member row plays.
 */
interface DeviceService {

    @GET("device/video/getChildVideos")
    fun devices(@QueryMap map: Map<String, String>): Observable<HttpResult<List<MonitorDevice>>>
}
