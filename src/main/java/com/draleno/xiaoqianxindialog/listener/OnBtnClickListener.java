/*
 * A no-argument callback; it does not extend DialogListener, so setListener cannot take it.
 */
package com.draleno.xiaoqianxindialog.listener;

/** Click callback of a dialog button. */
public interface OnBtnClickListener {
    void onClick();
}
