/*
 * An abstract OnInputListener that a caller extends with only an onInput body; it is accepted
 * wherever an input listener goes.
 */
package com.draleno.xiaoqianxindialog.callback;

import com.draleno.xiaoqianxindialog.listener.OnInputListener;

/** Input callback to extend with an onInput body. */
public abstract class SimpleInputCallback implements OnInputListener {
    @Override
    public abstract void onInput(String text);
}
