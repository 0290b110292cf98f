package com.ixmevex.basemodule.bean

/**
 * Token for one upload to the file store.
 */
data class UpToken(var upToken: String = "")
