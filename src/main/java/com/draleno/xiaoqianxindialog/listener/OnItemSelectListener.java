/*
 * Implements onSelected by forwarding to onItemSelect, so an implementer writes only onItemSelect
 * and the dialog's onSelected call still reaches it with the same index.
 */
package com.draleno.xiaoqianxindialog.listener;

/** A SingleChoiceListener that is told the chosen index through onItemSelect. */
public interface OnItemSelectListener extends SingleChoiceListener {
    void onItemSelect(int position);

    @Override
    default void onSelected(int index) {
        onItemSelect(index);
    }
}
