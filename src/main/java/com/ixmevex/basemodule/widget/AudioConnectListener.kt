package com.ixmevex.basemodule.widget

import android.view.View

/** Taps on an AudioConnectWidget: action is the widget's state word (e.g. AudioConnectWidget.DISCONNECT). */
interface AudioConnectListener {
    fun onClick(view: View, action: String?, widget: AudioConnectWidget)
}
