package com.draleno.xiaoqianxindialog.c;

/** Click callback of a dialog button. */
public interface a {
    void onClick();
}
