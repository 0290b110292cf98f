package com.draleno.xiaoqianxindialog.listener;

/** A SingleChoiceListener under the name some callers use. */
public interface OnSelectListener extends SingleChoiceListener {
}
