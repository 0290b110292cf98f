/*
 * Hands out a Retrofit service for each endpoint group, and builds every one through a single
 * private helper that reads the base URL and login token at call time instead of keeping them in
 * fields. Alias getters map the names that screens use onto those groups. Only getDeviceService is
 * @JvmStatic, so Java callers reach the other getters through INSTANCE.
 */
package com.ixmevex.firemodule.api

import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RetrofitClient

object ApiServiceFactory {

    /**
     * 通用接口
     */
    fun getCommonService(): ApiCommonService = getService(ApiCommonService::class.java)

    /**
     * 巡查巡检接口
     */
    fun getCheckService(): CheckApiService = getService(CheckApiService::class.java)

    /**
     * 设备接口
     */
    @JvmStatic
    fun getDeviceService(): DeviceApiService = getService(DeviceApiService::class.java)

    /**
     * 告警流程接口
     */
    fun getAlarmService(): AlarmApiService = getService(AlarmApiService::class.java)

    /**
     * 基层数据采集接口
     */
    fun getBaseDataApiService(): BaseDataApiService = getService(BaseDataApiService::class.java)

    /**
     * 地图接口
     */
    fun getMapService(): MapApiService = getService(MapApiService::class.java)

    /**
     * 广播会议接口
     */
    fun getBroadMeetingService(): BroadMeetingApiService = getService(BroadMeetingApiService::class.java)

    /**
     * 数据接口
     */
    fun getDataService(): DataApiService = getService(DataApiService::class.java)

    /**
     * The names the screens ask for; each returns the service that holds their endpoints.
     */
    fun getApiService(): ApiCommonService = getCommonService()

    fun getFireTaskService(): CheckApiService = getCheckService()

    fun getNfcService(): BaseDataApiService = getBaseDataApiService()

    fun getMapApiService(): MapApiService = getMapService()

    fun getMarkerService(): MapApiService = getMapService()

    fun getFireDeviceService(): BroadMeetingApiService = getBroadMeetingService()

    fun dataApi(): DataApiService = getDataService()

    /**
     * Four aliases resolve to the data service. Each call goes through getService again rather
     * than sharing one instance held here.
     */
    fun getSingerDataApi(): DataApiService = getDataService()

    fun getSensorDataService(): DataApiService = getDataService()

    fun getStatisticsService(): DataApiService = getDataService()

    /**
     * 消防接口
     */
    fun getFireService(): FireApi = getService(FireApi::class.java)


    private fun <T> getService(clazz: Class<T>): T {
        val baseUrl = AppConfig.getBaseUrl()
        // If no login is stored under FIRE_LOGIN_KEY, or the stored login has a null token, token
        // keeps its initial empty value.
        val bean = RouteUtils.getLoginBean(AppConfig.FIRE_LOGIN_KEY)
        var token = ""
        if (bean != null) {
            token = bean.token ?: ""
        }
        // The base URL and token are read anew on every call to this helper, so a getter called
        // after login passes the newly stored token.
        return RetrofitClient.create(baseUrl, token, clazz)
    }

}
