/*
 * Each map entry becomes a query parameter; list may be null in the result, so readers handle a
 * page without it.
 */
package com.ixmevex.av.api

import com.ixmevex.av.bean.MeetingModeResult
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

/** The meeting templates of the create-meeting screen. */
interface MeetingApi {
    @GET("broad/conference/getTemplateList")
    fun getTemplateList(@QueryMap map: Map<String, String>): Observable<HttpResult<MeetingModeResult>>
}
