/*
 * Exposes the current login data as a () -> LoginBean? function; each call looks it up again
 * through RouteUtils under the fire module's login key, so nothing is cached between calls.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils

/**
 * 通过 RouteUtils 获取当前登录信息的提供者对象。
 */
internal object LoginBeanProvider : () -> LoginBean? {

    override fun invoke(): LoginBean? = fetchLoginBean()

    private fun fetchLoginBean(): LoginBean? {
        return RouteUtils.getLoginBean(AppConfig.FIRE_LOGIN_KEY)
    }
}
