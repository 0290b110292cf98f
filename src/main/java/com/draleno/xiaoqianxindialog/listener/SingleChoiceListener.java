/*
 * Reaches a dialog through setListener or setOnSelectListener; both OnItemSelect variants funnel
 * into onSelected.
 */
package com.draleno.xiaoqianxindialog.listener;

/** Told the index of the item chosen in a SingleChoiceDialog. */
public interface SingleChoiceListener extends DialogListener {
    void onSelected(int index);
}
