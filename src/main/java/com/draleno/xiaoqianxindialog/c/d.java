package com.draleno.xiaoqianxindialog.c;

import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener;

/** Single-choice callback told the chosen index through a(int). */
public interface d extends SingleChoiceListener {
    void a(int position);

    @Override
    default void onSelected(int index) {
        a(index);
    }
}
