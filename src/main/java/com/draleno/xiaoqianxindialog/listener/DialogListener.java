package com.draleno.xiaoqianxindialog.listener;

/** Marker of every callback a BaseDialog takes through setListener. */
public interface DialogListener {
}
