/*
 * Extends DialogListener so it can pass through BaseDialog.setListener, where EditTextDialog casts
 * it back.
 */
package com.draleno.xiaoqianxindialog.listener;

/** Told the text confirmed in an EditTextDialog. */
public interface OnInputListener extends DialogListener {
    void onInput(String text);
}
