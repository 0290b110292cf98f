/*
 * Shows a dialog with a title and text content that callers set through setTitle and setContent.
 * Its copy button puts the content text on the clipboard as plain text and shows a toast.
 */
package com.ixmevex.basemodule.widget

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.utils.AppUtils
import com.tencent.bugly.Bugly

class ShowCopyDialog(context: Context, style: Int) : Dialog(context, style) {
    init {
        setContentView(layoutInflater.inflate(R.layout.base_dialog_show_copy, null))

        findViewById<Button>(R.id.btnCopy).setOnClickListener {
            // Empty or blank content is not copied, and no toast is shown.
            if (!findViewById<TextView>(R.id.tvContent).text.isNullOrBlank()) {
                val cmb: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The text is read from the view at click time, so whatever setContent last set is
                // copied.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", findViewById<TextView>(R.id.tvContent).text))
                // The toast uses the application context from Bugly, not the dialog's context.
                AppUtils.showToast(
                    Bugly.applicationContext,
                    context.getString(R.string.base_copyed_to_parse_broad)
                )
            }
        }
    }

    fun setTitle(title: String?) {
        // A null title shows as empty text.
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    fun setContent(content: String?) {
        findViewById<TextView>(R.id.tvContent).text = content
    }
}
