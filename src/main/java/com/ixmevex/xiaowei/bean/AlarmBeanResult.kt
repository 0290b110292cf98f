package com.ixmevex.xiaowei.bean

import java.io.Serializable

/**
 * 预警日志或预警联动列表一页
 */
data class AlarmBeanResult(val list: ArrayList<AlarmBean>? = null) : Serializable
