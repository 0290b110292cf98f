/*
 * The callbacks from DeviceDetailActivityPresenter: one pair for loading the device, one pair
 * shared by all four actions.
 */
package com.ixmevex.xiaowei.ui.device.detail

import com.ixmevex.xiaowei.bean.DeviceBean

interface DeviceDetailActivityView {
    /**
     * Receives a device that is always non-null.
     */
    fun getDetailSucceed(data: DeviceBean)

    /**
     * msg is the server's message or the transport error's message, either of which may be null.
     */
    fun getDetailFailed(msg: String?)

    /**
     * An action succeeded: type 1 rename (msg is the new name), 2 protection cancelled, 3 protected,
     * 4 alarm cleared (msg tells which).
     */
    fun handlerSucceed(msg: String, type: Int)

    /**
     * May receive a null msg, like getDetailFailed.
     */
    fun handlerFailed(msg: String?)
}
