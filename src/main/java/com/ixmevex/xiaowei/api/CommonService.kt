/*
 * Declares Retrofit endpoints for a weather lookup and for saving user profile settings. Instances
 * are created through getService with the configured host and the current login token.
 */
package com.ixmevex.xiaowei.api

import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.xiaowei.bean.WeatherBean
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CommonService {

    /**
     * Sends city together with appid and appsecret query parameters, which fall back to the
     * defaults shown when callers leave them out.
     */
    @GET("api")
    fun getWeather(
        @Query("city") city: String,
        @Query("appid") appId: String? = "YOUR_APP_ID",
        @Query("appsecret") appsecret: String? = "YOUR_APP_SECRET"
    ): Observable<HttpResult<ArrayList<WeatherBean>>>

    @FormUrlEncoded
    @POST("user/user/profile")
    fun saveSetting(
        @FieldMap map: Map<String, String>
    ): Observable<HttpResult<Void>>

    companion object {
        // As in the other services, the token falls back to an empty string when no login is
        // saved.
        fun getService(
            host: String = AppConfig.apiUrl,
            token: String = RouteUtils.getLoginBean(AppConfig.saveKey)?.token ?: ""
        ): CommonService {
            return ApiServiceFactory.create(host, token, CommonService::class.java)
        }
    }
}
