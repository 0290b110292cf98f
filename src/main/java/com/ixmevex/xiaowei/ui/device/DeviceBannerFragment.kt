/*
 * Shows a banner page whose header background is a drawable id passed in the arguments under
 * "img"; its weather callback is empty and it never asks the presenter for weather.
 */
package com.ixmevex.xiaowei.ui.device

import android.os.Bundle
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.bean.WeatherBean
import kotlinx.android.synthetic.main.xw_fragment_device_banner.*

class DeviceBannerFragment :
    BaseMvpLazyLoadFragment<DeviceFragmentPresenter>(), DeviceFragmentView {
    private var imageRes: Int? = null

    override fun createPresenter(): DeviceFragmentPresenter {
        return DeviceFragmentPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt yields 0 when "img" is absent, so arguments without that key still set
            // imageRes, to 0.
            imageRes = it.getInt("img")
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.xw_fragment_device_banner
    }

    override fun initView() {
        // Null only when no arguments were given, so the layout's own background is kept; a value
        // of 0 clears it.
        imageRes?.let {
            clHead.setBackgroundResource(it)
        }
    }

    override fun initEvent() {
    }

    override fun getWeatherSucceed(city: String?, weatherBean: WeatherBean) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
