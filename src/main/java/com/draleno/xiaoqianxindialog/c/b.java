package com.draleno.xiaoqianxindialog.c;

import com.draleno.xiaoqianxindialog.listener.OnInputListener;

/** Input callback (the text confirmed in an EditTextDialog). */
public interface b extends OnInputListener {
}
