/*
 * Keeps login data per tag in an in-memory map mirrored to preferences as JSON, and fetches it by
 * token when a tag is not cached in memory. navigation saves a successful response through
 * saveLoginBean without changing AppConfig.saveKey, then notifies the listener. getLoginBean falls
 * back to preferences but does not put the parsed bean back into the map.
 */
package com.ixmevex.basemodule.utils

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager
import android.util.ArrayMap
import com.google.gson.Gson
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.callback.NavigateListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.RxSchedulers
import com.tencent.bugly.Bugly

object RouteUtils {

    // In-memory cache of login info per tag, backed by preferences
    private val mRouteSave by lazy { ArrayMap<String, LoginBean>() }

    fun getLoginBean(tag: String): LoginBean? {
        if (mRouteSave[tag] != null) {
            return mRouteSave[tag]
        } else {
            // On a memory miss, the stored JSON is read, and a missing or blank entry yields null.
            val content = PreferenceUtils.getPrefString(Bugly.applicationContext, tag, "")
            if (!content.isNullOrBlank()) {
                return Gson().fromJson(content, LoginBean::class.java)
            }
        }
        return null
    }

    /**
     * Writes both the map and preferences so the bean can be read back after the map is lost;
     * saveKey also marks this tag in AppConfig.
     */
    fun saveLoginBean(tag: String, bean: LoginBean, saveKey: Boolean = true) {
        mRouteSave[tag] = bean
        PreferenceUtils.setPrefString(Bugly.applicationContext, tag, Gson().toJson(bean))
        if (saveKey) {
            AppConfig.saveKey = tag
        }
    }

    fun clearCache() {
        mRouteSave.clear()
        // Empties the map and hands the default shared preferences to clearPreference.
        PreferenceUtils.clearPreference(PreferenceManager.getDefaultSharedPreferences(Bugly.applicationContext))
    }

    @SuppressLint("CheckResult")
    fun navigation(context: Context, tag: String, token: String, listener: NavigateListener?) {
        // Only the memory map is checked, so a bean held only in preferences still leads to a
        // loginByToken call.
        if (mRouteSave.containsKey(tag)) {
            listener?.onSuccess()
        } else {
            ApiServiceFactory
                    .create(AppConfig.baseUrl, token, BaseCommonApiService::class.java)
                    .loginByToken()
                    .compose(RxSchedulers.schedulers())
                    .subscribe({
                        if (it.isStatus && it.data != null) {
                            saveLoginBean(tag, it.data!!, false)
                            listener?.onSuccess()
                            if (tag == AppConfig.fireLoginKey) {
                                AppUtils.startFireService(context)
                            }
                        } else {
                            listener?.onError(it.msg)
                        }
                    }, { throwable ->
                        listener?.onError(throwable.message)
                    })
        }
    }
}
