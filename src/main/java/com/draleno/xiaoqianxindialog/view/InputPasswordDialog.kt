package com.draleno.xiaoqianxindialog.view

import android.content.Context

/**
 * The input dialog that DialogFactory builds for type 6 (callers cast it to EditTextDialog).
 */
class InputPasswordDialog(context: Context, themeResId: Int) : EditTextDialog(context, themeResId)
