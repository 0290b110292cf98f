/*
 * Fetches the LoginBean that RouteUtils returns for AppConfig.fireLoginKey, and callers must
 * handle a null result.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils

object LoginBeanSupplier : () -> LoginBean? {

    override fun invoke(): LoginBean? = loadLoginBean()

    private fun loadLoginBean(): LoginBean? {
        return RouteUtils.getLoginBean(AppConfig.fireLoginKey)
    }
}
