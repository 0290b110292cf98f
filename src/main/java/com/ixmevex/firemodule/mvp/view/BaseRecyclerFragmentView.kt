/*
 * Gathers every callback that BaseRecyclerFragmentPresenter makes into the tab list: list pages,
 * device children for three purposes, play urls, errors and protect results. The two showChildren
 * overloads differ only in their second parameter, String? or MonitorDevice?. A call that passes a
 * literal null therefore needs a typed argument to pick one.
 */
package com.ixmevex.firemodule.mvp.view

import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.firemodule.bean.DeviceUrl
import com.ixmevex.firemodule.bean.FireBean

/**
 * The tab list (BaseRecyclerFragment) as BaseRecyclerFragmentPresenter calls it.
 */
interface BaseRecyclerFragmentView {
    /** A page of the extra list (getExtraDatas). */
    fun showFireList(list: ArrayList<FireBean>)

    /** The extra list came back empty or failed. */
    fun showEmpty()

    /** The children of the device (null when failed), to filter by subCategory. */
    fun showChildren(result: ArrayList<MonitorDevice>?, subCategory: String?)

    /** The channels of the chosen child bean (null when failed). */
    fun showChildren(result: ArrayList<MonitorDevice>?, bean: MonitorDevice?)

    /** The children of the device, to find its audio input (null when failed). */
    fun showAudioIn(result: ArrayList<MonitorDevice>?)

    /** The play urls of a transcoded source. */
    fun showDeviceUrls(data: ArrayList<DeviceUrl>)

    fun showError(msg: String?)

    fun onProtectSucceed(s: String)

    fun onProtectFailed(msg: String?)
}
