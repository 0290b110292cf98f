package com.ixmevex.firemodule.api

import com.ixmevex.firemodule.bean.NfcInfo
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 基层数据采集接口
 */
interface BaseDataApiService {

    /**
     * NFC标签绑定的对象 (巡更点, 设施或设备)
     */
    @GET("patrol/patrol/getNfcInfo")
    fun getNfcInfo(@Query("nfc") nfc: String): Observable<HttpResult<NfcInfo>>
}
