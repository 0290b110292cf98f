/*
 * Locates the device, queries weather for its city and passes the first returned entry to the
 * view. Only the listener's second callback acts; the request goes into disposables, and errors or
 * empty data leave the view uncalled.
 */
package com.ixmevex.xiaowei.ui.device

import android.content.Context
import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.callback.GetLocationListener
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.net.RxSchedulers
import com.ixmevex.xiaowei.api.CommonService
import io.reactivex.functions.Consumer

class DeviceFragmentPresenter(v: DeviceFragmentView) : BasePresenter<DeviceFragmentView>(v) {
    fun getWeather(context: Context?) {
        val getLocationListener: GetLocationListener = object : GetLocationListener {
            override fun getSucceed(latLng: LatLng) {

            }

            override fun getSucceedTwo(location: BDLocation) {
                // No city means no request and no view callback.
                var city = location.city ?: return
                // Any name containing 市 loses its final character, so a three-character name
                // ending in it keeps the first two.
                if (city.contains("市")) city = city.substring(0, city.length - 1)
                disposables.add(
                    CommonService.getService("https://www.tianqiapi.com/", "")
                        .getWeather(city)
                        .compose(RxSchedulers.io_main()).subscribe(Consumer { data ->
                            if (data.data.isNullOrEmpty()) return@Consumer
                            // The view gets the unshortened city, not the one used in the query.
                            view.getWeatherSucceed(location.city, data.data[0])
                        }, Consumer<Throwable> {
                            // errors are ignored
                        })
                )
            }
        }
        // context!! throws on a null context before any location request.
        AppUtils.getCurrentLocation(context!!, getLocationListener)
    }

}
