/*
 * A subclass's init() runs inside this constructor before the subclass's own field initializers,
 * so init must not rely on them, and anything it writes to such a field is overwritten. The
 * String, String[] and Map setters all reach one setContent, and every listener overload ends in
 * the abstract setListener(DialogListener), where the subclass casts to the type it needs.
 */
package com.draleno.xiaoqianxindialog.base;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.draleno.xiaoqianxindialog.listener.DialogListener;
import com.draleno.xiaoqianxindialog.listener.OnInputListener;
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener;

import java.util.Map;

/**
 * Base of the library's dialogs: a subclass builds its views in init(), which runs in the constructor,
 * and takes what it shows through setContent and its callback through setListener. The chain methods
 * below hand their value to setContent, so each dialog decides what a title, items or params mean.
 */
public abstract class BaseDialog extends Dialog {

    public Context mContext;

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Set before init() because a subclass inflates its layout with mContext there.
        mContext = context;
        init();
    }

    protected abstract void init();

    public abstract BaseDialog setContent(Object content);

    public abstract BaseDialog setListener(DialogListener listener);

    /** The choice listener, under the name some screens call. */
    public BaseDialog setOnSelectListener(SingleChoiceListener listener) {
        return setListener(listener);
    }

    public BaseDialog setListener(SingleChoiceListener listener) {
        // The cast selects the abstract setListener(DialogListener); without it, overload
        // resolution would pick this same method again and recurse forever.
        return setListener((DialogListener) listener);
    }

    /** The input listener, under the name some screens call. */
    public BaseDialog setOnInputListener(OnInputListener listener) {
        return setListener(listener);
    }

    /**
     * The parameter is String, so this overloads Dialog.setTitle(CharSequence) rather than
     * overriding it; a String argument lands here and goes to setContent instead of the window
     * title.
     */
    public BaseDialog setTitle(String title) {
        return setContent(title);
    }

    public BaseDialog setItems(String[] items) {
        return setContent(items);
    }

    public BaseDialog setParams(Map<String, String> params) {
        return setContent(params);
    }

    /**
     * Passes a String just as setTitle does, so a subclass cannot tell a message from a title.
     */
    public BaseDialog setMessage(String message) {
        return setContent(message);
    }
}
