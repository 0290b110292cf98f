/*
 * Shows city, temperature range, weather text and icon; on first visibility it asks the presenter
 * to locate the device and fetch weather, and the presenter reports back through
 * getWeatherSucceed.
 */
package com.ixmevex.xiaowei.ui.device

import android.annotation.SuppressLint
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.bean.WeatherBean
import kotlinx.android.synthetic.main.xw_fragment_device_one.*

class DeviceFragmentOne :
    BaseMvpLazyLoadFragment<DeviceFragmentPresenter>(), DeviceFragmentView {
    override fun createPresenter(): DeviceFragmentPresenter {
        return DeviceFragmentPresenter(this)
    }
    override fun getLayoutId(): Int {
        return R.layout.xw_fragment_device_one
    }

    override fun initView() {
    }

    override fun initEvent() {
    }

    @SuppressLint("CheckResult")
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        presenter.getWeather(context)
    }

    override fun getWeatherSucceed(city: String?, weatherBean: WeatherBean) {
        tvCity.text = city ?: getString(R.string.xw_unknown)
        // tem2 comes first: tem2 "12" and tem1 "20" give "12—20".
        tvTemperature.text = "%s—%s".format(weatherBean.tem2, weatherBean.tem1)
        tvWeather.text = weatherBean.wea ?: ""
        // Looks up a drawable named from weaImg, e.g. "abc" gives "xw_wea_abc"; a null lookup
        // falls back to xw_wea_qing, and context!! throws if the fragment is detached.
        ivWeather.setImageResource(
            AppUtils.getIconByString(
                "xw_wea_${weatherBean.weaImg}",
                context!!
            ) ?: R.drawable.xw_wea_qing
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
