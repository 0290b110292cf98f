/*
 * Loads a paged device list for a fragment view and, for online video inputs, captures a preview
 * frame over P2P. loadDevices builds the query from the shared pageNumber, fetches on an IO thread
 * and hands the results to the view. It then passes the same list to generatePreviews. Each
 * preview opens a video request, waits three seconds, writes a snapshot to a file and asks the
 * view to refresh. The list request and every preview timer are added to disposables.
 */
package com.ixmevex.xiaowei.ui.device.list

import android.text.TextUtils
import android.util.ArrayMap
import android.view.SurfaceView
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.utils.FilePathUtils
import com.ixmevex.net.RxSchedulers
import com.ixmevex.xiaowei.api.DeviceService
import com.ixmevex.xiaowei.bean.DeviceBean
import com.orhanobut.logger.Logger
import entity.Request
import io.reactivex.Observable
import listener.RequestListener
import sdk.P2PSdk
import java.util.concurrent.TimeUnit

class DeviceListFragmentPresenter(view: DeviceListFragmentView) : BasePresenter<DeviceListFragmentView>(view) {

    /**
     * Next page to request: it starts at 1, is reset by a refresh and advances after each
     * successful response, whether or not that response had rows.
     */
    private var pageNumber: Int = 1

    fun loadDevices(url: String, parameters: ArrayMap<String, String>, isRefresh: Boolean) {
        if (isRefresh) {
            pageNumber = 1
        }
        val service = DeviceService.getService()
        // Caller parameters are added after the paging keys, so a non-empty caller entry with the
        // same key replaces them, while entries with empty values are dropped.
        val map = ArrayMap<String, String>().apply {
            put("pageSize", AppConfig.getPageSize().toString())
            put("pageNum", pageNumber.toString())
            parameters.forEach { entry ->
                if (!TextUtils.isEmpty(entry.value)) {
                    put(entry.key, entry.value)
                }
            }
        }
        disposables.add(
            service.getList(url, map)
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    val list = it.data?.list
                    if (it.isStatus && list != null && list.isNotEmpty()) {
                        view.onDataLoaded(list, pageNumber)
                        generatePreviews(list)
                    } else {
                        view.onNoData(pageNumber)
                    }
                    // This runs after the view callbacks, so they receive the page just loaded:
                    // page 1 loads, the view gets 1, and the next call asks for 2. The error path
                    // skips this, so the same page is requested again.
                    pageNumber++

                }, {
                    view.onNoData(pageNumber)
                }))
    }

    private fun generatePreviews(list: ArrayList<DeviceBean>) {
        // Only the first item's category decides whether any previews are made, and the caller
        // only gets here with a non-empty list.
        if (list[0].category != "video") {
            return
        }
        list.forEach { bean ->
            val uuid = bean.uuid
            if (bean.subCategory == "videoin"
                && bean.isOnline == 1 && uuid != null && !uuid.contains("://")
            ) {
                val device = Request.Device()
                // A uuid like "abc_1_2" becomes device "_DEV_abc" with input 1 and channel 2,
                // while a uuid with no underscore is used whole after the "_DEV_" prefix.
                if (!uuid.contains("_")) {
                    device.uuid = "_DEV_" + uuid
                } else {
                    val strings = uuid.split("_")
                    device.uuid = "_DEV_" + strings[0]
                    device.input = strings[1].toInt()
                    device.channel = strings[2].toInt()
                }
                val parameter = Request.VideoParameter()
                P2PSdk.getInstance().request(
                    device, 15000L, parameter,
                    Request.VIDEO, null,
                    object : RequestListener {
                        override fun requestSucceed(paramRequest: Request?, paramSurfaceView: SurfaceView?) {
                            // The frame is taken three seconds after the request succeeds, and the
                            // request is stopped afterwards whatever the snapshot result.
                            disposables.add(Observable.timer(3, TimeUnit.SECONDS)
                                .compose(RxSchedulers.timerToMain())
                                .subscribe {
                                    //延时三秒后截取预览图
                                    val videoPre = FilePathUtils.getStorageName(1)
                                    val videoPreview = paramRequest?.videoPreview(videoPre) ?: 0
                                    Logger.e("videoPreview:$videoPreview  path:$videoPre")
                                    // A result of zero or less is taken as a written snapshot, so
                                    // its file path is stored on the bean before the view is told
                                    // to redraw.
                                    if (videoPreview <= 0) {
                                        bean.previewPic = videoPre
                                        view.onPreviewUpdated()
                                    }
                                    paramRequest?.stop()
                                })
                        }

                        override fun close(paramRequest: Request?) {}

                        override fun requestFailed(deviceId: String?, errorCode: Int) {}
                    }, false)

            }
        }
    }
}
