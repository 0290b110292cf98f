/*
 * Declares a one-method callback interface with no parameters or result.
 */
package com.ixmevex.basemodule.widget

/**
 * 音频连接控件被移除时的回调
 */
interface AudioConnectWidgetListener {
    fun remove()
}
