/*
 * Wraps the common API service's calls, returning each call's Disposable so the caller can cancel
 * it. Each method builds its request, applies the shared scheduler transformer, subscribes and
 * passes the result to caller-supplied callbacks. login and getUpToken report both failure
 * statuses and thrown errors to their callers. getBashData and initSenseType notify only on
 * success and just print errors. initSenseType builds its service from the base URL and the stored
 * login token.
 */
package com.ixmevex.basemodule.http

import android.util.ArrayMap
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.callback.HttpDictListener
import com.ixmevex.basemodule.callback.SenseDataTypeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RxSchedulers
import io.reactivex.disposables.Disposable

object HttpUtils {

    fun login(
        mobile: String?,
        password: String?,
        type : Int = 2,
        force : Int = 1,
        call: (loginBean: LoginBean?, isOk: Boolean, error: String?) -> Unit
    ): Disposable {
        // The defaults type 2 and force 1 are sent as strings, and plat is always "1".
        return BaseCommonApiService.getService().login(ArrayMap<String, String>().apply {
            put("mobile", mobile)
            put("password", password)
            put("type", type.toString())
            put("force", force.toString())
            put("plat", "1")
            put("sj", AppUtils.getPhoneBroad().toString())
        })
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                // The callback runs for both success and failure statuses; network errors are
                // printed and reported to it as a failure.
                call(it.data, it.isStatus(), it.msg)
            }, { e ->
                e.printStackTrace()
                call(null, false, e.message)
            })
    }

    fun getUpToken(success: (String) -> Unit, failed: (String) -> Unit): Disposable {
        return BaseCommonApiService.getService()
            .getUpToken()
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                if (it.isStatus) {
                    success(it.data.upToken)
                } else {
                    failed(it.msg)
                }
            }, { e ->
                e.printStackTrace()
                // An exception message can be null, so the exception's string form is used instead
                // and failed always gets a non-null text.
                failed(e.message ?: e.toString())
            })

    }

    /**
     * 获取基础数据
     */
    fun getBashData(params: ArrayMap<String, String?>, callBack : HttpDictListener, url: String = AppConfig.baseDataPath): Disposable {
        return BaseCommonApiService.getService().getBashData(url, params)
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                if (it.isStatus) {
                    // A failure status, a null list or an empty list calls nothing, so the caller
                    // gets no signal in those cases.
                    it.data?.let { list -> if (list.isNotEmpty()) callBack.getDataSucceed(list) }
                }
            }, Throwable::printStackTrace)
    }

    fun initSenseType(listener : SenseDataTypeListener? = null): Disposable {
        // With no login bean stored under fireLoginKey, the service is requested with an empty
        // token.
        return BaseCommonApiService.getService(AppConfig.getBaseUrl(), RouteUtils.getLoginBean(AppConfig.fireLoginKey)?.token ?: "").getSenseDataType()
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                if (it.isStatus) {
                    val sensorTypData = ArrayList<SensorType>()
                    // Keeps only each entry's value, in response order; with a null listener the
                    // list is built and dropped.
                    it.data.forEach { data ->
                        sensorTypData.add(data.value)
                    }
                    listener?.getTypeSucceed(sensorTypData)
                }
            }, Throwable::printStackTrace)
    }

}
