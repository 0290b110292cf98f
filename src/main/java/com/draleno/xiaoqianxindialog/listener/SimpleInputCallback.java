package com.draleno.xiaoqianxindialog.listener;

/** The callback.SimpleInputCallback under the listener package, where some callers import it. */
public abstract class SimpleInputCallback extends com.draleno.xiaoqianxindialog.callback.SimpleInputCallback {
}
