/*
 * Turns view requests into network calls and routes each outcome back to the view. Each method
 * builds an RxJava chain from a service in ApiServiceFactory, applies RxSchedulers.ioMain() and
 * adds the subscription to the inherited disposables. Beyond the two lazily created services,
 * calls share no state. Errors go to the same view callbacks as an empty or null result, or as a
 * message string.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FireListBean
import com.ixmevex.firemodule.mvp.view.BaseRecyclerFragmentView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpObserver
import io.reactivex.functions.Consumer

class BaseRecyclerFragmentPresenter(view: BaseRecyclerFragmentView) : BasePresenter<BaseRecyclerFragmentView>(view) {
    /**
     * Built on first use, so a presenter that never makes a request never creates the service.
     */
    private val mApiService by lazy { ApiServiceFactory.getApiService() }
    private val mDeviceService by lazy { ApiServiceFactory.getDeviceService() }

    /**
     * The list is shown only when both the response and its list are non-null and non-empty. A
     * null result, an empty list and any error all end in showEmpty.
     */
    fun getExtraDatas(url: String, params: ArrayMap<String, String>) {
        val observer = object : HttpObserver<FireListBean>() {
            override fun onSucceed(result: FireListBean?) {
                if (result != null) {
                    val list = result.list
                    if (!list.isNullOrEmpty()) {
                        view.showFireList(result.list)
                        // Returning here skips the showEmpty fallback below.
                        return
                    }
                }
                view.showEmpty()
            }

            override fun onError(e: Throwable) {
                view.showEmpty()
            }
        }
        disposables.add(mApiService
                .getExtraDatas(url, params)
                .compose(RxSchedulers.ioMain())
                .subscribeWith(observer))
    }

    /**
     * type picks which showChildren overload gets the result: 0 passes subCategory, and any other
     * value passes bean. A null flag is sent as an empty string.
     */
    fun getChild(flag: String?, type: Int = 0, bean: MonitorDevice? = null, subCategory: String? = null) {
        val observer = object : HttpObserver<ArrayList<MonitorDevice>>() {
            override fun onSucceed(result: ArrayList<MonitorDevice>?) {
                if (type == 0) {
                    view.showChildren(result, subCategory)
                } else {
                    view.showChildren(result, bean)
                }
            }

            // Errors keep the same split but pass a null list, so the view treats a failure as
            // having no children.
            override fun onError(e: Throwable) {
                if (type == 0) {
                    view.showChildren(null, subCategory)
                } else {
                    view.showChildren(null, bean)
                }
            }
        }
        disposables.add(mDeviceService.getChildVideos(flag ?: "")
                .compose(RxSchedulers.ioMain())
                .subscribeWith(observer))
    }

    fun getAudioIn(flag: String?) {
        val observer = object : HttpObserver<ArrayList<MonitorDevice>>() {
            override fun onSucceed(result: ArrayList<MonitorDevice>?) {
                view.showAudioIn(result)
            }

            override fun onError(e: Throwable) {
                view.showAudioIn(null)
            }
        }
        // Same child-video request as getChild, but the result goes to showAudioIn instead.
        disposables.add(mDeviceService.getChildVideos(flag ?: "")
                .compose(RxSchedulers.ioMain())
                .subscribeWith(observer))
    }

    /**
     * Success needs isStatus to be true and data to be non-empty. Otherwise the server's msg goes
     * to showError, and on failure so does the exception message.
     */
    fun getTransPlayUrl(uuid: String?) {
        disposables.add(mDeviceService.getTransPlayUrl(uuid ?: "")
                .compose(RxSchedulers.ioMain())
                .subscribe(Consumer { result ->
                    if (result.isStatus && !result.data.isNullOrEmpty()) {
                        view.showDeviceUrls(result.data)
                    } else {
                        view.showError(result.msg)
                    }
                }, Consumer { e -> view.showError(e.message) }))
    }

    /**
     * clearAlarm is called with a fixed third argument of 1. s is never sent and is only passed
     * back to onProtectSucceed.
     */
    fun setProtect(url: String, flag: String?, s: String) {
        disposables.add(ApiServiceFactory.getAlarmService()
                .clearAlarm(url, flag ?: "", 1)
                .compose(RxSchedulers.ioMain())
                .subscribe(Consumer { result ->
                    if (result.isStatus) {
                        view.onProtectSucceed(s)
                    } else {
                        view.onProtectFailed(result.msg)
                    }
                }, Consumer { e -> view.onProtectFailed(e.message) }))
    }
}
