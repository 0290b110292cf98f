/*
 * Declares the device-module endpoints as a Retrofit interface returning RxJava Observables of
 * HttpResult. They cover device and video-channel lookups, sensor data and its configuration,
 * dictionary and department trees, and quick-broadcast detail and deletion. Dictionary lookups
 * carry Cache-Control headers so a configured HTTP cache can reuse them. A nested object wraps
 * getChildVideos for picking meeting output sources.
 */
package com.ixmevex.firemodule.api

import com.ixmevex.basemodule.bean.DefaultBroad
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.firemodule.bean.DeviceUrl
import com.ixmevex.firemodule.bean.FastBroadDetail
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.MapSenseData
import com.ixmevex.firemodule.bean.MapStatistics
import com.ixmevex.firemodule.bean.SenseConfig
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface DeviceApiService {

    /**
     * 获取设备信息
     */
    @GET("device/device/getDevice")
    fun getDevice(@Query("uuid") uuid: String): Observable<HttpResult<FireBean>>

    /**
     * 获取视频通道信息
     */
    @GET("device/video/getChildVideos")
    fun getChildVideos(@Query("flag") flag: String, @Query("type") type: Int? = null):
            Observable<HttpResult<ArrayList<MonitorDevice>>>

    /**
     * 获取历史接口
     */
    @GET("device/device/getSenseHistoryData")
    fun getSenseHistoryData(
        @Query("flag") flag: String,
        @Query("time") time: String,
        @Query("datat") data: String?
    ): Observable<HttpResult<ArrayList<MapSenseData>>>

    /**
     *
     * 获得设备生命体征分钟,小时,日
     */
    @GET("device/device/getSenseData")
    fun getSenseData(@QueryMap map:Map<String,String?>): Observable<HttpResult<ArrayList<ArrayList<MapSenseData>>>>

    /**
     * 获取巡更类型
     */
    @Headers("Cache-Control: public, max-age=86400")
    @GET("system/system/getPatrolDeviceType")
    fun getPatrolDeviceType(): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * 获取设备型号
     */
    @Headers("Cache-Control: public, max-age=86400")
    @GET("system/system/getDeviceXh")
    fun getDeviceXh(@Query("cj") cj: String): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * 获取生命体征类型
     */
    @Headers("Cache-Control: public, max-age=86400")
    @GET("device/device/getSenseDataType")
    fun getSenseDataType(): Observable<HttpResult<HashMap<String, SensorType>>>

    /**
     * 获取设备厂家
     */
    @Headers("Cache-Control: public, max-age=86400")
    @GET("system/system/getDeviceCj")
    fun getDeviceCj(): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * 通过父级编码获取设备类型
     */
    @Headers("Cache-Control: public, max-age=86400")
    @GET("device/device/getDeviceType")
    fun getDeviceType(@Query("p_code") pCode: String): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * 获取设备类型树
     */
    @Headers("Cache-Control: public, max-age=86400")
    @GET("device/device/getDeviceTypeTree")
    fun getDeviceTypeTree():Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * 获取井盖统计图表
     */
    @GET("pipeline/pipeline/getSewercoverCharts")
    fun getSewercoverCharts():Observable<HttpResult<MapStatistics>>

    /**
     * 主机传感器配置
     */
    @GET("device/device/getSenseConfig")
    fun getSenseConfig(@Query("uuid") uuid: String):
            Observable<HttpResult<SenseConfig>>

    /**
     * 获取设备默认播报设备
     */
    @GET("device/device/getDeviceBroadDefault")
    fun getDeviceBroadDefault(@Query("uuids") uuids: String):
            Observable<HttpResult<ArrayList<DefaultBroad>>>

    /**
     * 设置主机传感器配置
     */
    @FormUrlEncoded
    @POST("device/device/setSenseConfig")
    fun setSenseConfig(@FieldMap map:Map<String,String?>):
            Observable<HttpResult<Void>>
    /**
     * 获取设备树
     */
    @Headers("Cache-Control: public, max-age=300")
    @GET("device/device/getdevicetranstree")
    fun getdevicetranstree():Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * 获取播放地址
     */
    @GET("device/device/gettransplayurl")
    fun getTransPlayUrl(@Query("uuid") uuid: String):Observable<HttpResult<ArrayList<DeviceUrl>>>

    /**
     * 获取部门树
     */
    @GET("system/system/getDepartTree")
    fun getDepartTree(): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * 获取快捷播报详情
     */
    @GET("broad/broad/getBroadCustomDetail")
    fun getBroadDetail(@Query("id") id: Int): Observable<HttpResult<FastBroadDetail>>

    /**
     * 删除快捷播报
     */
    @FormUrlEncoded
    @POST("broad/broad/deleteBroadCustom")
    fun deleteCustomBroad(@Field("id") id: Int): Observable<HttpResult<Void>>

    /**
     * 会议输出源: the video channels of a device
     */
    object SourceSelectRequest {
        // Takes the service as an argument instead of building one, so the caller chooses it, for
        // instance ApiServiceFactory.getDeviceService(). Only flag is passed, so type keeps its
        // null default and is left out of the request. The reply lists the device's video channels
        // as MonitorDevice entries.
        fun getMeetingDeviceList(service: DeviceApiService, flag: String): Observable<HttpResult<ArrayList<MonitorDevice>>> =
            service.getChildVideos(flag)
    }
}
