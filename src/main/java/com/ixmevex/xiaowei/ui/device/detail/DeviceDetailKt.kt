/*
 * Returns a string fit for display, falling back to a fixed placeholder when isShow rejects it.
 */
package com.ixmevex.xiaowei.ui.device.detail

import com.ixmevex.basemodule.utils.isShow

fun String?.showOrUnknown(): String {
    return if (isShow(this)) this!! else "\u672A\u77E5";
}
