/*
 * Returns the LoginBean that RouteUtils gives for AppConfig.fireLoginKey, or null when it has
 * none.
 */
package com.ixmevex.firemodule.mvp.ui.common

import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils

internal object LoginBeanProvider : () -> LoginBean? {
    override fun invoke(): LoginBean? = RouteUtils.getLoginBean(AppConfig.fireLoginKey)
}
