/*
 * Inflates the layout and wires both buttons in init, during the BaseDialog constructor, so the
 * synthetic views exist before any setter runs. setContent then fills the title and field, and
 * setListener stores the callback that confirm reads.
 */
package com.draleno.xiaoqianxindialog.view

import android.content.Context
import android.text.InputFilter
import android.view.View
import com.draleno.xiaoqianxindialog.R
import com.draleno.xiaoqianxindialog.base.BaseDialog
import com.draleno.xiaoqianxindialog.listener.DialogListener
import com.draleno.xiaoqianxindialog.listener.OnInputListener
import kotlinx.android.synthetic.main.dialog_edittext.*

/**
 * A title and one text field. Params "title" and "content" fill the title and the field; confirm
 * hands the typed text to the OnInputListener and closes, cancel only closes.
 */
open class EditTextDialog(context: Context, themeResId: Int) : BaseDialog(context, themeResId) {

    // Its initializer runs after init() has already run; init never writes it, so it starts as
    // null.
    private var mListener: OnInputListener? = null

    override fun init() {
        setContentView(View.inflate(mContext, R.layout.dialog_edittext, null))
        mTvCancel.setOnClickListener { dismiss() }
        // mListener is read at click time, so a listener set after show still gets the text; with
        // none set, confirm only closes.
        mTvConfirm.setOnClickListener {
            mListener?.onInput(mEtContent.text.toString())
            dismiss()
        }
    }

    override fun setContent(content: Any?): BaseDialog {
        // Any String is taken as the title, whether it came from setTitle or setMessage.
        if (content is String) {
            mTvTitle.text = content
        }
        // Only String values under "title" and "content" are used; a missing key or a value of
        // another type leaves that view as it was.
        if (content is Map<*, *>) {
            (content["title"] as? String)?.let { mTvTitle.text = it }
            (content["content"] as? String)?.let {
                mEtContent.setText(it)
                // Puts the cursor after the last character; for example, "abc" gives selection 3.
                mEtContent.setSelection(it.length)
            }
        }
        return this
    }

    // A listener of any other DialogListener type throws here.
    override fun setListener(listener: DialogListener?): BaseDialog {
        mListener = listener as OnInputListener?
        return this
    }

    /** At most length characters can be typed. */
    fun setInputLength(length: Int): EditTextDialog {
        // Replaces every filter on the field with this one; with length 6, a seventh character is
        // refused.
        mEtContent.filters = arrayOf(InputFilter.LengthFilter(length))
        return this
    }

    /** Sets the field's input type (android.text.InputType flags). */
    fun setInputType(inputType: Int): EditTextDialog {
        mEtContent.inputType = inputType
        return this
    }
}
