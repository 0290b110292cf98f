package com.ixmevex.firemodule.mvp.view

import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.firemodule.bean.DeviceUrl
import com.ixmevex.firemodule.bean.FireBean

/** What BaseRecyclerFragmentPresenter hands back to its fragment. */
interface BaseRecyclerFragmentView {
    fun showFireList(list: ArrayList<FireBean>)
    fun showEmpty()
    /** First level of a device's inputs, kept to subCategory when one is given. */
    fun showChildren(result: ArrayList<MonitorDevice>?, subCategory: String?)
    /** Channels of the chosen input bean. */
    fun showChildren(result: ArrayList<MonitorDevice>?, bean: MonitorDevice?)
    fun showAudioIn(result: ArrayList<MonitorDevice>?)
    fun showDeviceUrls(data: ArrayList<DeviceUrl>)
    fun showError(msg: String?)
    fun onProtectSucceed(s: String)
    fun onProtectFailed(msg: String?)
}
