/*
 * The callbacks through which the device list receives pages and preview updates.
 */
package com.ixmevex.xiaowei.ui.device.list

import com.ixmevex.xiaowei.bean.DeviceBean

interface DeviceListFragmentView {
    /** Page pageNumber (from 1) of the list arrived with at least one device. */
    fun onDataLoaded(list: ArrayList<DeviceBean>, pageNumber: Int)

    /** Page pageNumber came back empty or failed. */
    fun onNoData(pageNumber: Int)

    /** A video device got its preview picture. */
    fun onPreviewUpdated()
}
