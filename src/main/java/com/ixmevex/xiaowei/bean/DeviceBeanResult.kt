package com.ixmevex.xiaowei.bean

import java.io.Serializable

/**
 * 设备列表一页 (device/device/index)
 */
data class DeviceBeanResult(val list: ArrayList<DeviceBean>? = null) : Serializable
