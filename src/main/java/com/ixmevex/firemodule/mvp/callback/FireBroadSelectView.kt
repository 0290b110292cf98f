/*
 * A paged device list contract: showDevices delivers a page, and showEmpty reports that the given
 * page had no devices.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.basemodule.bean.MonitorDevice

/** The broadcast device picker: a page of devices, or none for the page asked. */
interface FireBroadSelectView {
    fun showEmpty(pageNumber: Int)
    fun showDevices(data: ArrayList<MonitorDevice>, pageNumber: Int)
}
