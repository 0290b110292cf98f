package com.ixmevex.firemodule.api

import com.ixmevex.firemodule.bean.CheckResultList
import com.ixmevex.firemodule.bean.FoTangChart
import com.ixmevex.firemodule.bean.FoTangGIS
import com.ixmevex.firemodule.bean.TaskBean
import com.ixmevex.firemodule.bean.TaskProcess
import com.ixmevex.firemodule.bean.TempPlan
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 巡查巡检接口: check plans, their progress and reports, and the GIS pages of the patrol areas.
 */
interface CheckApiService {

    /**
     * 关闭报警
     */
    @FormUrlEncoded
    @POST("patrol/check/closeAlarm")
    fun closeAlarm(@Field("id") id: Int, @Field("content") content: String): Observable<HttpResult<Void>>

    /**
     * 获取(或新建)平台当前的临时计划
     */
    @GET("patrol/check/getPlan")
    fun getPlan(@Query("plat") plat: String): Observable<HttpResult<TempPlan>>

    /**
     * 把对象加入计划: id, points[i] / facilities[i] / devices[i]
     */
    @FormUrlEncoded
    @POST("patrol/check/createCheckPlan")
    fun createCheckPlan(@FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>

    /**
     * 提交巡检报告
     */
    @FormUrlEncoded
    @POST("patrol/check/submitReport")
    fun submitReport(@FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>

    /**
     * GIS数据 (map/map/fotangGis, map/map/jiangdongGis)
     */
    @GET
    fun getData(@Url url: String): Observable<HttpResult<FoTangGIS>>

    /**
     * GIS图表 (map/map/fotangGisChart, map/map/jiangdongGisChart)
     */
    @GET
    fun getChart(@Url url: String, @Query("t") t: String): Observable<HttpResult<FoTangChart>>

    /**
     * 任务详情 (patrol/check/newGetCheckPlanDetail, patrol/patrol/getCheckPlanDetail, patrol/patrol/getCyclePlanDetail)
     */
    @GET
    fun getTaskDetail(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<TaskBean>>

    /**
     * 删除任务
     */
    @FormUrlEncoded
    @POST
    fun deleteTask(@Url url: String, @FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>

    /**
     * 任务流程
     */
    @GET("patrol/patrol/getPlanProcess")
    fun getPlanProcess(@Query("id") id: Int): Observable<HttpResult<ArrayList<TaskProcess>>>

    /**
     * 任务检测结果
     */
    @GET("patrol/patrol/getPlanReport")
    fun getPlanReport(@Query("id") id: Int): Observable<HttpResult<CheckResultList>>

    /**
     * 开始(1)或暂停(2)任务
     */
    @FormUrlEncoded
    @POST("patrol/patrol/startAndStop")
    fun startAndStop(@Field("type") type: Int, @Field("id") id: Int): Observable<HttpResult<Void>>

    /**
     * 启用(1)或关闭(0)循环任务
     */
    @FormUrlEncoded
    @POST("patrol/patrol/enableCyclePlan")
    fun enableCyclerTask(@Field("id") id: Int, @Field("enable") enable: Int): Observable<HttpResult<Void>>
}
