/*
 * The default onSelected hands the index straight to onItemSelected, so implementing
 * onItemSelected alone is enough for the dialog's call to arrive there.
 */
package com.draleno.xiaoqianxindialog.listener;

/** A SingleChoiceListener that is told the chosen index through onItemSelected. */
public interface OnItemSelectedListener extends SingleChoiceListener {
    void onItemSelected(int position);

    @Override
    default void onSelected(int index) {
        onItemSelected(index);
    }
}
