package com.ixmevex.basemodule.bean

/**
 * A saved monitor layout; content is the JSON list of the MonitorDevice windows.
 */
data class MonitorMode(var content: String? = null, var id: String? = null, var name: String? = null)
