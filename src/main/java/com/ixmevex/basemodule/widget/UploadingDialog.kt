/*
 * Shows an upload progress bar with a cancel button that calls mListener. Callers set the total
 * with setAllProgress and then advance the bar with addProgress. setContent and setListener return
 * the dialog unchanged, so the cancel callback has to be assigned to mListener directly.
 */
package com.ixmevex.basemodule.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.ixmevex.basemodule.R
import com.draleno.xiaoqianxindialog.base.BaseDialog
import com.draleno.xiaoqianxindialog.listener.DialogListener

class UploadingDialog(context: Context, themeResId:Int):BaseDialog(context, themeResId) {

    companion object {
        public interface UploadListener {
            fun cancel()
        }
    }


    var mListener: UploadListener? = null

    override fun setContent(content: Any?): BaseDialog {
        return this
    }


    @SuppressLint("InflateParams")
    override fun init() {
        //布局
        val layoutView = getLayoutInflater().inflate(R.layout.base_upload_dialog, null)
        setContentView(layoutView)
        val toastTextView = findViewById<TextView>(R.id.base_button)
        toastTextView.setOnClickListener(View.OnClickListener {
            // A null mListener makes the click do nothing.
            mListener?.cancel()
        })
    }

    /**
     * Only the bar's maximum is set, so a total of 500 means later increments fill the bar in
     * proportion to 500.
     */
    fun setAllProgress(progress: Int){
        val base_seekbar = findViewById<ProgressBar>(R.id.base_seekbar)
        base_seekbar.max = progress
    }
    /**
     * Adds to the bar's current value instead of replacing it, so calls of 100 then 150 leave the
     * progress at 250.
     */
    fun addProgress(progress: Int){
        findViewById<ProgressBar>(R.id.base_seekbar).progress = findViewById<ProgressBar>(R.id.base_seekbar).progress + progress
    }

    override fun setListener(listener: DialogListener?): BaseDialog {
        return this
    }
}
