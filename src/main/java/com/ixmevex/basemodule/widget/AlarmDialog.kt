/*
 * A builder-style wrapper over WarningDialog: each setter forwards to the parent and returns this
 * dialog so calls can be chained. setClickListener adapts the dialog library's OnBtnClickListener
 * to the WarningListener that WarningDialog calls.
 */
package com.ixmevex.basemodule.widget

import android.content.Context
import com.draleno.xiaoqianxindialog.listener.OnBtnClickListener
import com.ixmevex.basemodule.bean.SocketP

/**
 * The alarm popup of a socket alarm: the coloured message, the alarm sound and the "enter map"
 * button, whose click goes to the listener.
 */
class AlarmDialog(context: Context, themeResId: Int) : WarningDialog(context, themeResId) {

    fun setClickListener(listener: OnBtnClickListener): AlarmDialog {
        // The adapter only forwards the warning button's click to listener.onClick.
        setListener(object : WarningListener {
            override fun onWarningBtnClick() {
                listener.onClick()
            }
        })
        return this
    }

    fun setContent(content: CharSequence): AlarmDialog {
        super.setContent(content)
        return this
    }

    /** Picks the sound for the alarm's event. */
    fun setAlarm(alarm: SocketP): AlarmDialog {
        // Hands the whole SocketP to WarningDialog's setContent overload for it, not the
        // CharSequence overload used above.
        super.setContent(alarm)
        return this
    }
}
