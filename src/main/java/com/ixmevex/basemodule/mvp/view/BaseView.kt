/*
 * MVP base view: shows toasts through the Bugly application context, and implementers hide
 * loading.
 */
package com.ixmevex.basemodule.mvp.view

import com.ixmevex.basemodule.utils.AppUtils
import com.tencent.bugly.Bugly

/**
 * mvp模式的Base View
 */
interface BaseView {

    fun showToast(msg: String?) {
        AppUtils.showToast(Bugly.applicationContext, msg)
    }

    fun hideLoading()
}
