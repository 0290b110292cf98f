/*
 * Returns "yiwu" when the gray service id equals the publish key, else "fire".
 */
package com.ixmevex.firemodule.icon

import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes

object RouteUtils2 {
    fun getRouteHead(): String {
        return if (AppConfig.grayServiceId == DictCodes.publishKey) "yiwu" else "fire"
    }
}
