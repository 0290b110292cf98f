package com.ixmevex.av.api

import com.ixmevex.av.bean.AvCommonBean
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Lookups of the broadcast and meeting screens.
 */
interface AvService {

    /** Category, name and flag of the node whose uuid is given (without "_DEV_"). */
    @GET("device/device/getDevice")
    fun getCategory(@Query("uuid") uuid: String): Observable<HttpResult<AvCommonBean>>
}
