/*
 * Fetches one device for the add/edit screen and saves a new or edited device through
 * DeviceService, reporting each outcome to DeviceAddView. Each request is added to disposables,
 * and its subscribe callbacks turn a success flag, a server message or a thrown error into a view
 * call.
 */
package com.ixmevex.xiaowei.ui.device.add

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.presenter.BaseAddPresenter
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.xiaowei.api.DeviceService
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.bean.DeviceBean
import com.tencent.bugly.Bugly

class DeviceAddPresenter(v: DeviceAddView) : BaseAddPresenter<DeviceBean, DeviceAddView>(v) {
    /**
     * 加载设备详情
     */
    fun getDeviceDetail(id: Int) {
        disposables.add(
            DeviceService.getService().getDetail(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe({ result: HttpResult<DeviceBean> ->
                    if (result.isStatus && result.data != null) {
                        view.getDetailSucceed(result.data!!)
                    } else {
                        view.getDetailFailed(result.msg)
                    }
                }, { e ->
                    view.getDetailFailed(e.message)
                })
        )
    }

    /**
     * Saves the device (device/device/setdevice): a new one, or the one with id when editing.
     */
    override fun request(url: String?, map: ArrayMap<String, String?>, type: String, id: Int?) {
        val fields = ArrayMap<String, String>()
        // Set only when an id is given, so a new device is sent without one; an "id" entry in map
        // replaces it, since map is copied afterwards.
        id?.let { fields["id"] = it.toString() }
        // Entries with null values are dropped rather than sent.
        map.forEach { entry -> entry.value?.let { value -> fields[entry.key] = value } }
        disposables.add(
            DeviceService.getService().setDevice(fields)
                .compose(RxSchedulers.io_main<HttpResult<Void>>())
                .subscribe({
                    if (it.isStatus) view.showMessage(Bugly.applicationContext.getString(R.string.xw_device_saved))
                    else view.showError(it.msg)
                }, { view.showError(it.message) })
        )
    }
}
