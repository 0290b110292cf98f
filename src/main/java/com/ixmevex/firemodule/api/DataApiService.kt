package com.ixmevex.firemodule.api

import com.ixmevex.firemodule.bean.CountDangerStatus
import com.ixmevex.firemodule.bean.MapSenseData
import com.ixmevex.firemodule.bean.MultiDataBean
import com.ixmevex.firemodule.bean.OperationBean
import com.ixmevex.firemodule.bean.StatisticBean
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 数据接口: statistics and sensor data series.
 */
interface DataApiService {

    /**
     * 统计 (count/count/countalarm, count/count/countorg): type, time
     */
    @GET
    fun request(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<StatisticBean>>>

    /**
     * 水电指数: type, date
     */
    @GET("count/count/elecWaterIndex")
    fun elecWaterIndex(@QueryMap map: Map<String, String?>): Observable<HttpResult<OperationBean>>

    /**
     * 隐患统计
     */
    @GET("count/count/countDangerStatus")
    fun countDangerStatus(): Observable<HttpResult<CountDangerStatus>>

    /**
     * 单个设备的历史数据: uuid, type (j 最近, y/m/d), time, t
     */
    @GET("device/device/getSenseHistoryData")
    fun getSingerData(@QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<MapSenseData>>>

    /**
     * 同 getSingerData, 图表卡片用
     */
    @GET("device/device/getSenseHistoryData")
    fun getHistoryData(@QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<MapSenseData>>>

    /**
     * 多个数据源的对比数据: start, end, uuids[i] = "uuid||t"
     */
    @GET("count/count/getMultiData")
    fun getMultiData(@QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<MultiDataBean>>>
}
