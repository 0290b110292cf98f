/*
 * Hands a MixSetting to RecyclerViewDialog's setContent and returns the dialog, so the call can be
 * chained before show.
 */
package com.ixmevex.basemodule.widget

import android.content.Context
import com.ixmevex.basemodule.bean.MixSetting

/**
 * The sense-data popup: one chart per data series of each SENSE device of the setting.
 */
class SenseDataDialog(context: Context, themeResId: Int) : RecyclerViewDialog(context, themeResId) {

    fun setMixSetting(setting: MixSetting): SenseDataDialog {
        setContent(setting)
        return this
    }
}
