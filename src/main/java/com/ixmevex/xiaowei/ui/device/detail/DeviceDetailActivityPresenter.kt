/*
 * A presenter for the device detail screen. getDetail fetches one device by id. The four actions
 * post to the device or alarm service, and each result goes through handle, which tags it with a
 * type code from 1 to 4 so the view can tell what happened. Every subscription is added to
 * disposables. Protect, unprotect and clear-alarm address the device by flag, with a null flag
 * sent as an empty string, and rename addresses it by id.
 */
package com.ixmevex.xiaowei.ui.device.detail

import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.api.AlarmService
import com.ixmevex.xiaowei.api.DeviceService
import com.ixmevex.xiaowei.bean.DeviceBean
import com.tencent.bugly.Bugly
import io.reactivex.Observable

/**
 * Loads a device and runs its actions: rename, protect, cancel protection, clear the alarm.
 */
class DeviceDetailActivityPresenter(view: DeviceDetailActivityView) :
    BasePresenter<DeviceDetailActivityView>(view) {

    fun getDetail(id: Int) {
        disposables.add(
            DeviceService.getService().getDetail(id)
                .compose(RxSchedulers.io_main<HttpResult<DeviceBean>>())
                .subscribe({
                    // A true status with null data counts as a failure, so getDetailSucceed always
                    // receives a device.
                    if (it.isStatus && it.data != null) view.getDetailSucceed(it.data!!)
                    else view.getDetailFailed(it.msg)
                }, { view.getDetailFailed(it.message) })
        )
    }

    fun rename(bean: DeviceBean, name: String) {
        // The message passed on is the new name itself. For type 1 the view gets the name, not a
        // success text.
        handle(DeviceService.getService().renameDevice(bean.id, mapOf("name" to name)), name, 1)
    }

    fun cancelProtect(bean: DeviceBean) {
        handle(AlarmService.getService().unsetProtect(bean.flag ?: ""), text(R.string.xw_unprotect_succeed), 2)
    }

    fun protect(bean: DeviceBean) {
        handle(AlarmService.getService().setProtect(bean.flag ?: ""), text(R.string.xw_protect_succeed), 3)
    }

    fun clearAlarm(bean: DeviceBean) {
        handle(AlarmService.getService().clearAlarm(bean.flag ?: ""), text(R.string.xw_clear_alarm_succeed), 4)
    }

    /**
     * The string is resolved through the application context that Bugly holds, because the
     * presenter has no context of its own.
     */
    private fun text(id: Int): String = Bugly.applicationContext.getString(id)

    /**
     * Shared by all four actions. On a true status the view gets msg and type. Otherwise it gets
     * the server's message or the transport error's message.
     */
    private fun handle(call: Observable<HttpResult<Void>>, msg: String, type: Int) {
        disposables.add(
            call.compose(RxSchedulers.io_main<HttpResult<Void>>())
                .subscribe({
                    if (it.isStatus) view.handlerSucceed(msg, type) else view.handlerFailed(it.msg)
                }, { view.handlerFailed(it.message) })
        )
    }
}
