/*
 * Wraps the waiting layout as a BaseDialog: setContent sets the message text, and setListener only
 * wires a cancel callback. A listener of any other type is dropped without error.
 */
package com.draleno.xiaoqianxindialog.view

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.draleno.xiaoqianxindialog.R
import com.draleno.xiaoqianxindialog.base.BaseDialog
import com.draleno.xiaoqianxindialog.listener.DialogListener
import kotlinx.android.synthetic.main.dialog_waiting.*

/**
 * Waiting dialog: a spinner and a message (setMessage / a String content). The caller dismisses it;
 * back cancels it, which is passed on to a listener that is a DialogInterface.OnCancelListener.
 */
class InputSpeedSizeDialog(context: Context, themeResId: Int) : BaseDialog(context, themeResId) {

    override fun init() {
        // Touching outside does nothing, so only the back key or dismiss closes the dialog.
        setCanceledOnTouchOutside(false)
        setContentView(View.inflate(mContext, R.layout.dialog_waiting, null))
    }

    override fun setContent(content: Any?): BaseDialog {
        // String is a CharSequence, so setTitle and setMessage both set the message; arrays and
        // maps are ignored.
        if (content is CharSequence) {
            mTvMessage.text = content
        }
        return this
    }

    override fun setListener(listener: DialogListener?): BaseDialog {
        // as? gives null for any other listener type, which clears a cancel listener set earlier.
        setOnCancelListener(listener as? DialogInterface.OnCancelListener)
        return this
    }
}
