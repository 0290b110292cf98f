/*
 * Loads a paged list of monitor devices for the MeetingSelectListView and fills in default video
 * and audio sources for a chosen device. getData merges the caller's parameters, the page size,
 * the current page and optional filters into one query map, then passes the requested page number
 * to showList or showEmpty. pageNumber advances after every response, success or failure, so each
 * call fetches the next page unless refresh resets it to 1. getDefault does not notify the view;
 * it sets fields on the passed device in place. Every subscription is kept in mDisposables.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.text.TextUtils
import android.util.ArrayMap
import com.google.gson.Gson
import com.ixmevex.basemodule.bean.DefaultBroad
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.mvp.view.MeetingSelectListView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.functions.Consumer

class MeetingSelectListPresenter(view: MeetingSelectListView) : BasePresenter<MeetingSelectListView>(view) {
    /**
     * Page to request next: starts at 1, is reset to 1 by a refresh, and is incremented after each
     * response.
     */
    private var pageNumber = 1

    fun getData(url: String?, parameters: HashMap<String, String?>, filter: HashMap<String, String?>?, refresh: Boolean) {
        if (refresh) {
            this.pageNumber = 1
        }

        // A null url is sent as an empty string. Only non-empty values are copied, and later puts
        // win: pageSize and pageNum override same-named parameters, and filter entries override
        // both.
        mDisposables.add(ApiServiceFactory.getFireDeviceService().getMonitorList(if (url==null)"" else url,ArrayMap<String, String?>().apply {
            parameters.forEach { (t, u) ->
                if (!TextUtils.isEmpty(u)){
                    this.put(t,u)
                }
            }
            // The page size is taken from AppConfig.pageSize, not from a fixed number.
            this.put("pageSize", AppConfig.pageSize.toString())
            this.put("pageNum", pageNumber.toString())

            if (filter !=null){
                filter.forEach { (t, u) ->
                    if (!TextUtils.isEmpty(u)){
                        this.put(t,u)
                    }
                }
            }
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(
                        Consumer {
                            // The list is shown only when status is true and the list is non-null
                            // and non-empty; anything else shows empty for the same page.
                            if (it.isStatus && it.data?.list!=null && it.data!!.list!!.isNotEmpty()){
                                mView.showList(it.data!!.list!!,pageNumber)
                            } else {
                                mView.showEmpty(pageNumber)
                            }
                            // The increment runs after the view call, so the view sees the page
                            // that was requested. For example, an empty page 3 reports 3 and then
                            // moves to 4. The error path does the same.
                            pageNumber ++
                        } , Consumer { mView.showEmpty(pageNumber);pageNumber ++ }
                ))
    }

    /***请求默认设备*/
    fun getDefault(bean: MonitorDevice) {
        // The single uuid is sent as a one-element JSON array, for example "abc" becomes ["abc"].
        mDisposables.add(
                ApiServiceFactory.getDeviceService()
                        .getDeviceBroadDefault(Gson().toJson(arrayOf(bean.uuid)))
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(Consumer<HttpResult<ArrayList<DefaultBroad>>> { result ->
                            // 默认应用处理
                            if (!result.isStatus || result.data==null || result.data!!.isEmpty()){
                                // With no usable default, a non-"person" device gets vo and ao ids
                                // of uuid plus "_0_0", for example "abc_0_0". A "person" device is
                                // left unchanged. Only vo receives the flag.
                                if (bean.category!="person"){
                                    bean.vo = MonitorDevice("${bean.uuid}_0_0",bean.flag)
                                    bean.ao = MonitorDevice("${bean.uuid}_0_0")
                                }
                            } else {
                                // Only the first returned entry is used.
                                val broad = result.data!![0]
                                // v is accepted only if it is non-blank and contains an
                                // underscore. Otherwise it falls back as above.
                                if (broad.v.isBlank() || !broad.v.contains("_")){
                                    if (bean.category!="person"){
                                        bean.vo = MonitorDevice("${bean.uuid}_0_0",bean.flag)
                                    }
                                } else {
                                    bean.vo = MonitorDevice(broad.v,bean.flag)
                                }
                                // a is checked separately from v, so vo can come from the server
                                // while ao falls back.
                                if (broad.a.isBlank() || !broad.a.contains("_")){
                                    if (bean.category!="person"){
                                        bean.ao = MonitorDevice("${bean.uuid}_0_0")
                                    }
                                } else {
                                    bean.ao = MonitorDevice(broad.a)
                                }

                            }
                        },
                        Consumer<Throwable> { it.printStackTrace() })
        )
    }


}
