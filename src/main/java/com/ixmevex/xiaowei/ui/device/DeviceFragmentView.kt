/*
 * Presenter-to-fragment callback carrying a nullable city and one weather entry.
 */
package com.ixmevex.xiaowei.ui.device

import com.ixmevex.xiaowei.bean.WeatherBean

interface DeviceFragmentView {
    fun getWeatherSucceed(city: String?,weatherBean: WeatherBean)
}
