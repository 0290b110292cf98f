/*
 * Application class that, after the base creation step, switches the host, starts Bugly crash
 * reporting with the debug flag, then applies configuration.
 */
package com.ixmevex.xiaowei.app

import com.ixmevex.basemodule.base.BaseApplication
import com.ixmevex.basemodule.utils.AppUtils
import com.tencent.bugly.Bugly

/**
 * @describe app中心
 */
class XiaoWeiApp : BaseApplication() {
    override fun onBaseCreate() {
        super.onBaseCreate()
        AppUtils.changeHost(16)
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", AppUtils.isDebug())
        AppUtils.setConfig(applicationContext,14)
    }

}
