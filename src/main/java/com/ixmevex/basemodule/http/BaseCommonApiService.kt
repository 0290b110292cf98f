/*
 * Declares the app's shared HTTP endpoints as a Retrofit interface: login and user settings,
 * upload token and file upload, dictionary and base-data lookups, device, video, conference and
 * sensor queries. Callers get an instance through the companion's getService, then subscribe to
 * the returned RxJava Observable; most responses arrive wrapped in HttpResult. Methods taking a
 * @Url parameter have the caller supply the path or full address, so one method can reach several
 * endpoints. upLoadFile posts to "/", which Retrofit resolves against the root of whatever host
 * the service was built with, so that service must be created with the upload host. Its result is
 * a bare QiNiuUpdateResult, not an HttpResult.
 */
package com.ixmevex.basemodule.http

import android.util.ArrayMap
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.BaseData
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.bean.MapSenseData
import com.ixmevex.basemodule.bean.MeetingMsgBean
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.QiNiuUpdateResult
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.bean.UpToken
import com.ixmevex.basemodule.bean.WxMsg
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Each method only describes a request; nothing is sent until the returned Observable is
 * subscribed.
 */
interface BaseCommonApiService {
    companion object {
        /**
         * Kotlin evaluates default arguments on every call without them, so the token is read from
         * the login bean saved under AppConfig.saveKey each time. If no bean is stored, or its
         * token is null, an empty string is passed instead. A service obtained before login
         * therefore keeps the empty token; call getService again after login to pick up the new
         * one.
         */
        fun getService(host: String = AppConfig.apiUrl, token: String = RouteUtils.getLoginBean(AppConfig.saveKey)?.token
                ?: ""): BaseCommonApiService {
            // The interface class is passed so the factory can build an implementation from the
            // annotations below, using the given host and token.
            return ApiServiceFactory.create(host, token, BaseCommonApiService::class.java)
        }
    }

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("user/user/login")
    fun login(@FieldMap map: Map<String, String?>): Observable<HttpResult<LoginBean>>

    /**
     * 使用token刷新用户信息
     */
    @GET("user/user/loginByToken")
    fun loginByToken(): Observable<HttpResult<LoginBean>>

    /**
     * 登出
     */
    @POST("user/user/logout")
    fun logout(): Observable<HttpResult<Void>>

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("user/user/forgetPassword")
    fun forgetPassword(@Field("mobile") mobile: String): Observable<HttpResult<String>>

    /**
     * 忘记密码发送短信验证
     */
    @FormUrlEncoded
    @POST("user/user/forgetPasswordSendSms")
    fun forgetPasswordSendSms(@Field("mobile") mobile: String,
                              @Field("code") code: String): Observable<HttpResult<Void>>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("user/user/modifyPassword")
    fun modifyPassword(@FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>

    /**
     *个人信息
     */
    @FormUrlEncoded
    @POST("user/user/profile")
    fun profile(@FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>

    /**
     * 设置是否接收告警
     */
    @FormUrlEncoded
    @POST("user/user/setAcceptAlarm")
    fun setAcceptAlarm(@Field("acceptalarm") acceptAlarm: Int): Observable<HttpResult<Void>>

    /**
     * 获取用户微信信息
     */
    @GET("user/user/getUserWx")
    fun getUserWx(@Query("user_id")userId:String): Observable<HttpResult<WxMsg>>



    /**
     * 获取七牛上传凭据
     */
    @GET("common/common/getUpToken")
    fun getUpToken(): Observable<HttpResult<UpToken>>

    /**
     * 七牛文件上传
     */
    @Multipart
    @POST("/")
    fun upLoadFile(@PartMap params: ArrayMap<String, RequestBody>): Observable<QiNiuUpdateResult>

    /**
     * 查询井盖详情
     */
    @GET("pipeline/pipeline/getSewerCoverDetail")
    fun getSewerCoverDetail(@Query("qrcode") code: String): Observable<HttpResult<BaseData>>

    /**
     * 查询巡检点详情
     */
    @GET("patrol/patrol/getPatrolDetail")
    fun getPointDetail(@Query("code") code: String): Observable<HttpResult<BaseData>>

    /**
     * 获取数据列表
     */
    @GET
    fun getTressData(@Url url: String): Observable<HttpResult<ArrayList<BaseData>>>

    /**
     * 获取字典
     */
    @Headers("Cache-Control: public, max-age=86400")
    @GET
    fun getDict(@Url url: String, @Query("type") type: String): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * 获取基础数据
     */
    @GET
    fun getBashData(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<MainDict>>>

    /**
     * 获取子设备列表
     */
    @GET("device/video/getChildVideos")
    fun getChildVideos(@QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<MonitorDevice>>>

    /**
     * 删除视频模板（url 为 host + DELETE_VIDEO_MODE）
     */
    @FormUrlEncoded
    @POST
    fun deleteVideoMode(@Url url: String, @Field("id") id: String?): Observable<HttpResult<Void>>

    /**
     * 获取未参会列表
     */
    @GET("broad/conference/getNotInConference")
    fun getNotInConference(): Observable<HttpResult<ArrayList<MeetingMsgBean>>>


    /**
     * 上传会议文件
     */
    @FormUrlEncoded
    @POST("broad/conference/uploadConferenceFile")
    fun uploadConferenceFile(@FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>

    /**
     * 获取设备详情
     */
    @GET("device/device/getDevice")
    fun getDevice(@Query("uuid") uuid: String): Observable<HttpResult<BaseCommonBean>>

    /**
     * 保存用户告警设置
     */
    @FormUrlEncoded
    @POST("user/user/setUserAlarmNoticeSetting")
    fun setUserAlarmNoticeSetting(@FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>

    /**
     * 查询传感数据类型
     */
    @GET("device/device/getSenseDataType")
    @Headers("Cache-Control: public, max-age=86400")
    fun getSenseDataType(): Observable<HttpResult<HashMap<String, SensorType>>>

    /**
     * 查询传感数据
     */
    @GET("device/device/getSenseData")
    fun getSenseData(@QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<ArrayList<MapSenseData>>>>

}
