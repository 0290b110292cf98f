package com.ixmevex.firemodule.api

import com.ixmevex.firemodule.bean.NfcInfo
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * 基层数据采集接口
 */
interface BaseDataApiService {

    /**
     * NFC标签绑定的对象 (巡更点, 设施或设备)
     */
    @GET("patrol/patrol/getNfcInfo")
    fun getNfcInfo(@Query("nfc") nfc: String): Observable<HttpResult<NfcInfo>>

    /**
     * 绑定NFC标签: the tag to the patrol point of id (url patrol/patrol/bindNfc)
     */
    @FormUrlEncoded
    @POST
    fun bindNfc(@Url url: String, @Field("nfc") nfc: String, @Field("id") id: String): Observable<HttpResult<Void>>
}
