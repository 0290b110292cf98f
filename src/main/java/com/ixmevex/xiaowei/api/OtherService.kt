/*
 * Retrofit interface for organization requests. getService builds an instance through
 * ApiServiceFactory with the base URL and the saved login token, or an empty token when no login
 * is saved.
 */
package com.ixmevex.xiaowei.api

import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.xiaowei.bean.OrgBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface OtherService {
    companion object {
        /**
         * The default arguments are evaluated on each call, so every instance reads the current
         * token.
         */
        fun getService(host: String = AppConfig.getBaseUrl(), token: String = RouteUtils.getLoginBean(AppConfig.getSaveKey())?.token?:""): OtherService {
            return ApiServiceFactory.create(host, token, OtherService::class.java)
        }
    }

    /*
   * 获取机构概览
   * */
    @GET("user/org/getOrgOverview")
    fun getOrgOverview(@Query("org_id") id: Int?): Observable<HttpResult<OrgBean>>
}
