/*
 * Dialog button listener that dismisses the dialog, whichever button was pressed.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
