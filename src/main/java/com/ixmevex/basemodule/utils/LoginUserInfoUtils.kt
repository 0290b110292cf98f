/*
 * A thin facade: every call goes straight to RouteUtils, which keeps the logins.
 */
package com.ixmevex.basemodule.utils

import android.content.Context
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig

/**
 * The saved logins, one per key, kept by RouteUtils in memory and in the preferences.
 */
object LoginUserInfoUtils {

    /** Saves the login under [key] and makes it the current one (AppConfig.saveKey). */
    fun saveLoginUserInfo(context: Context, key: String?, bean: LoginBean) {
        // A null key stores the login under AppConfig.saveKey.
        RouteUtils.saveLoginBean(key ?: AppConfig.saveKey, bean)
    }

    fun getLoginUserInfo(context: Context, key: String): LoginBean? = RouteUtils.getLoginBean(key)

    /** Forgets every saved login. */
    fun clearData(context: Context) {
        RouteUtils.clearCache()
    }
}
