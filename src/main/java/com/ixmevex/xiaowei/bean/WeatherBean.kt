package com.ixmevex.xiaowei.bean

import java.io.Serializable

/**
 * 天气: tem1 最高温, tem2 最低温, wea 天气, weaImg 图标名 (xw_wea_<weaImg>)
 */
data class WeatherBean(
    val tem1: String? = null,
    val tem2: String? = null,
    val wea: String? = null,
    val weaImg: String? = null
) : Serializable
