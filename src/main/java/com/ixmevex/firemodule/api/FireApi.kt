/*
 * Declares the fire module's Retrofit endpoints, each returning an RxJava Observable of
 * HttpResult, and hands out an implementation through the companion. getOnlineMapMarkers takes its
 * path from the caller, while the other two use fixed paths.
 */
package com.ixmevex.firemodule.api

import android.util.ArrayMap
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.firemodule.bean.MapMarkerResultBean
import com.ixmevex.firemodule.bean.StatisticBean
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 消防接口: danger statistics, online map markers and the transport device tree.
 */
interface FireApi {

    /**
     * 隐患统计图表: type (jb/zt/qy/hy/xf/xz), time
     */
    @GET("count/count/countDanger")
    fun getStatistics(@QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<StatisticBean>>>

    /**
     * 在线地图标注, 按类型分组 (map/map/getOnlineMapMarkers)
     */
    @GET
    fun getOnlineMapMarkers(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayMap<String, MapMarkerResultBean>>>

    /**
     * 传输设备树
     */
    @GET("device/device/getdevicetranstree")
    fun getDeviceTransTree(): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * Read instance at the point of each request instead of keeping it in a field, so a later base
     * URL or token reaches the call.
     */
    companion object {
        // Built on every read, with the current base URL and fire login token.
        val instance: FireApi
            get() = ApiServiceFactory.getFireService()
    }
}
