package com.ixmevex.basemodule.bean

/**
 * One page of devices.
 */
data class MonitorResultBean(var list: ArrayList<MonitorDevice>? = null)
