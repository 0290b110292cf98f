/*
 * Stops the pending request when the waiting dialog is cancelled; with a null request, cancelling
 * does nothing.
 */
package com.ixmevex.firemodule.mvp.ui.conference

import android.content.DialogInterface
import com.draleno.xiaoqianxindialog.listener.DialogListener
import entity.Request

/** The waiting dialog of a meeting application: cancelling it gives up the pending request. */
class RequestDialogListener(private val request: Request?) : DialogListener, DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        request?.stop()
    }
}
