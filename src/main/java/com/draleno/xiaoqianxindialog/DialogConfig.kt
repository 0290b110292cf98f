/*
 * Keeps one process-wide theme colour that only setThemeColor can change, parsing the colour
 * string it is given; SingleChoiceAdapter reads the colour for the checked row's title.
 */
package com.draleno.xiaoqianxindialog

import android.graphics.Color

/**
 * Settings shared by the library's dialogs.
 */
class DialogConfig {
    companion object {
        /** Colour of the checked item in a list dialog. */
        var themeColor: Int = Color.parseColor("#3265d9")
            private set

        fun setThemeColor(color: String) {
            themeColor = Color.parseColor(color)
        }
    }
}
