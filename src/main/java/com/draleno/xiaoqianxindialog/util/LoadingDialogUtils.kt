/*
 * Builds a dialog from the library's Dialog style and waiting layout without showing it. Each call
 * inflates a new layout into a new Dialog, so dismissing it takes the same instance that was
 * shown; the back key does not close it.
 */
package com.draleno.xiaoqianxindialog.util

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.draleno.xiaoqianxindialog.R

object LoadingDialogUtils {

    /**
     * Builds a loading dialog over the activity without showing it; the caller shows and dismisses
     * it. It cannot be cancelled.
     */
    fun onCreateLoadingDialog(activity: Activity): Dialog {
        val dialog = Dialog(activity, R.style.Dialog)
        dialog.setContentView(View.inflate(activity, R.layout.dialog_waiting, null))
        dialog.setCancelable(false)
        return dialog
    }
}
