package com.ixmevex.firemodule.api

import com.ixmevex.firemodule.bean.HistoryLocationResult
import com.ixmevex.firemodule.bean.HouZhaiMarkerBeanList
import com.ixmevex.firemodule.bean.MapBuildDetailResult
import com.ixmevex.firemodule.bean.MapMarkerList
import com.ixmevex.firemodule.bean.MapMarkerResultBean
import com.ixmevex.firemodule.bean.MonitorLayoutBean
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
 * 地图接口: markers, layouts and saved map positions.
 */
interface MapApiService {

    /**
     * 管网GIS标注
     */
    @GET("pipeline/pipeline/getMarkers")
    fun getMarkers(): Observable<HttpResult<HouZhaiMarkerBeanList>>

    /**
     * 弹窗列表项 (布局点位)
     */
    @GET
    fun getLayout(@Url url: String): Observable<HttpResult<MonitorLayoutBean>>

    /**
     * 离线地图上的标注: type, map_id
     */
    @GET
    fun getMark(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<MapMarkerList>>

    /**
     * 项目地图上的标注
     */
    @GET("map/map/getMarkers")
    fun getMapMarkers(@Query("map_id") mapId: String): Observable<HttpResult<MapMarkerList>>

    /**
     * 在线地图标注, 按类型分组: {type: {list}}
     */
    @GET
    fun getMarker(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<HashMap<String, MapMarkerResultBean>>>

    /**
     * 保存地图位置: name, address, lng, lat, type=1, zoom
     */
    @FormUrlEncoded
    @POST("map/map/saveMapAddress")
    fun saveMapAddress(@FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>

    /**
     * 修改常用地址: type=2, id, name, address, lat, lng, zoom
     */
    @FormUrlEncoded
    @POST("map/map/updateMapAddress")
    fun updateAddress(@FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>

    /**
     * 删除地图
     */
    @FormUrlEncoded
    @POST("map/map/deleteMap")
    fun delete(@Field("id") id: Int): Observable<HttpResult<Void>>

    /**
     * 删除标注
     */
    @FormUrlEncoded
    @POST
    fun deleteMarker(@Url url: String, @Field("id") id: Int): Observable<HttpResult<Void>>

    /**
     * 人/车历史定位: uuids[0], start, end
     */
    @GET("map/map/getHistoryLocation")
    fun getHistoryLocation(@QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<HistoryLocationResult>>>

    /**
     * 楼栋详情 (house/house/getLayoutBuildDetail, map/total/getLayoutBuildDetail)
     */
    @GET
    fun requestBuildDetail(@Url url: String, @Query("id") id: Int): Observable<HttpResult<MapBuildDetailResult>>
}
