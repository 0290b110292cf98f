package com.ixmevex.firemodule.api

import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.firemodule.bean.DetailArrayBean
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.FireListBean
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 通用接口: the list, detail, delete and status endpoints whose path the caller passes in.
 */
interface ApiCommonService {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST
    fun login(@Field("mobile") mobile: String, @Field("password") password: String,
              @Url url: String = "base/account/login"): Observable<HttpResult<LoginBean>>

    /**
     * 分页列表, data = {list}
     */
    @GET
    fun getList(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<FireListBean>>

    /**
     * 列表, data = the list itself
     */
    @GET
    fun getDataList(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<FireBean>>>

    /**
     * 附属列表, data = {list}
     */
    @GET
    fun getExtraDatas(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<FireListBean>>

    /**
     * 详情
     */
    @GET
    fun getDetail(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<FireBean>>

    /**
     * 详情 (报警点等)
     */
    @GET
    fun request(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<FireBean>>

    /**
     * 附属列表信息 (会议日志, 会议文件)
     */
    @GET
    fun getExtraArrMsg(@Url url: String, @QueryMap map: Map<String, String?>): Observable<HttpResult<ArrayList<DetailArrayBean>>>

    /**
     * 删除
     */
    @FormUrlEncoded
    @POST
    fun delete(@Url url: String, @Field("id") id: Int): Observable<HttpResult<Void>>

    /**
     * 更改状态: ids[0..n], status
     */
    @FormUrlEncoded
    @POST
    fun setStatus(@Url url: String, @FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>

    /**
     * 提交表单 (添加, 编辑, 操作), the path given by the caller
     */
    @FormUrlEncoded
    @POST
    fun submit(@Url url: String, @FieldMap map: Map<String, String?>): Observable<HttpResult<Void>>
}
