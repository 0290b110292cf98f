/*
 * Callbacks the device add/edit presenter uses to hand over a loaded device or its load error.
 */
package com.ixmevex.xiaowei.ui.device.add

import com.ixmevex.basemodule.mvp.view.BaseAddView
import com.ixmevex.xiaowei.bean.DeviceBean

interface DeviceAddView : BaseAddView<DeviceBean> {
    fun getDetailSucceed(data: DeviceBean)
    fun getDetailFailed(msg: String?)
}
