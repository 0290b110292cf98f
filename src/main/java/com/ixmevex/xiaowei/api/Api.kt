/*
 * Wraps three dictionary requests. Each one runs on io, delivers its result on the main thread and
 * returns the Disposable, which the caller must keep and dispose. A false status or a transport
 * error is only logged, and the callback is never called.
 */
package com.ixmevex.xiaowei.api

import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.callback.HttpDictListener
import com.ixmevex.net.RxSchedulers
import com.orhanobut.logger.Logger
import io.reactivex.disposables.Disposable

/**
 * 设备字典: 类别 (title, value), 厂家和型号 (name, code)
 */
object Api {

    /** 设备大类, 给出 pCode 时为该大类的小类 */
    fun categoryDict(cb: (ArrayList<MainDict>) -> Unit, pCode: String? = null): Disposable {
        // A null pCode is sent as an empty string. A true status with null data still calls back,
        // with an empty list.
        return DeviceService.getService().getDeviceType(pCode ?: "")
            .compose(RxSchedulers.ioMain())
            .subscribe({ if (it.isStatus) cb(it.data ?: ArrayList()) else Logger.e(it.msg ?: "") },
                { Logger.e(it.message ?: "") })
    }

    /** 厂家的型号 */
    fun xhDict(cj: String, cb: (ArrayList<MainDict>) -> Unit): Disposable {
        // Gets the models for maker code cj. The null-data and failure handling is the same as in
        // categoryDict.
        return DeviceService.getService().getDeviceXh(cj)
            .compose(RxSchedulers.ioMain())
            .subscribe({ if (it.isStatus) cb(it.data ?: ArrayList()) else Logger.e(it.msg ?: "") },
                { Logger.e(it.message ?: "") })
    }

    /** 厂家 */
    fun cjDict(listener: HttpDictListener): Disposable {
        // Reports to a listener object instead of a lambda. Otherwise it follows the same rules.
        return DeviceService.getService().getDeviceCj()
            .compose(RxSchedulers.ioMain())
            .subscribe({ if (it.isStatus) listener.getDataSucceed(it.data ?: ArrayList()) else Logger.e(it.msg ?: "") },
                { Logger.e(it.message ?: "") })
    }
}
