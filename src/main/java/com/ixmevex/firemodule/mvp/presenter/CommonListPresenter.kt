/*
 * Presenter that loads paged lists for a CommonListView and runs map-entry delete, address update
 * and net-check unset requests. getData and getListData share the pageNumber counter: a refresh
 * resets it to 1, each request sends its current value, and each successful response moves it on
 * by one. Every request's subscription is added to disposables, is composed with
 * RxSchedulers.ioToMain(), and reports back only through view callbacks.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.text.TextUtils
import android.util.ArrayMap
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.view.CommonListView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpObserver
import com.ixmevex.net.bean.HttpResult

class CommonListPresenter(view: CommonListView) : BasePresenter<CommonListView>(view) {
    /**
     * Page to send as pageNum on the next list request. Only refresh resets it and only a
     * successful response advances it. Example: refresh gives 1, success makes it 2, and the next
     * non-refresh call asks for page 2.
     */
    private var pageNumber = 1

    private val mApiService by lazy { ApiServiceFactory.getApiService() }
    private val mMapService by lazy { ApiServiceFactory.getMapService() }

    /**
     * A null id is sent as 0. The view gets true from onSucceed and false from onError.
     */
    fun deleteMap(id : Int?) {
        disposables.add(
            ApiServiceFactory.getMapService().delete(id ?: 0)
                .compose(RxSchedulers.ioToMain())
                .subscribeWith(object : HttpObserver<Void>() {
                    override fun onSucceed(result: Void?) {
                        view!!.showDeleteResult(true)
                    }

                    override fun onError(throwable: Throwable) {
                        view!!.showDeleteResult(false)
                    }
                })
        )
    }

    /**
     * isRequestList picks the endpoint and response shape: false calls getList and reads data.list
     * from the wrapped result, true calls getDataList and takes the FireBean list straight from
     * HttpObserver.
     */
    fun getData(
        url: String?, parameters: ArrayMap<String, String?>, filter: HashMap<String, String?>?, refresh: Boolean
        , isRequestList:Boolean =false) {
        if (refresh) {
            pageNumber = 1
        }

        if(!isRequestList){
            val map = ArrayMap<String, String?>()
            for ((key, value) in parameters) {
                // TextUtils.isEmpty is true for both null and empty strings, so those entries are
                // not sent.
                if (!TextUtils.isEmpty(value)) {
                    map[key] = value
                }
            }
            // Paging keys are written after parameters are copied, so they replace same-named
            // entries from parameters, but filter entries written below can still replace them.
            map["pageSize"] = AppConfig.pageSize.toString()
            map["pageNum"] = pageNumber.toString()

            // Filter values are copied last, so they win over parameters with the same key.
            if (filter != null) {
                for ((key, value) in filter) {
                    if (!TextUtils.isEmpty(value)) {
                        map[key] = value
                    }
                }
            }
            disposables.add(mApiService.getList(url ?: "", map)
                .compose(RxSchedulers.ioToMain())
                .subscribe(
                    { result ->
                        if (view != null) {
                            // A response whose isStatus is false is handled the same as an empty
                            // list.
                            val list = if (result.isStatus) result.data?.list else null
                            if (list != null && list.isNotEmpty()) {
                                // The view gets the page number that was requested, before it is
                                // advanced.
                                view!!.showList(list, pageNumber)
                            } else {
                                view!!.showEmpty(pageNumber)
                            }
                        }
                        // This runs even when view is null, so the page still advances after a
                        // successful response whose view is gone.
                        pageNumber++
                    },
                    { e -> view!!.showEmpty(pageNumber) }
                ))
        }else{
            val map = ArrayMap<String, String?>()
            for ((key, value) in parameters) {
                if (!TextUtils.isEmpty(value)) {
                    map[key] = value
                }
            }
            map["pageSize"] = AppConfig.pageSize.toString()
            map["pageNum"] = pageNumber.toString()

            if (filter != null) {
                for ((key, value) in filter) {
                    if (!TextUtils.isEmpty(value)) {
                        map[key] = value
                    }
                }
            }
            // On error, pageNumber is left unchanged, so the next non-refresh call asks for the
            // same page again.
            disposables.add(mApiService.getDataList(url ?: "", map)
                .compose(RxSchedulers.ioToMain())
                .subscribeWith(object : HttpObserver<ArrayList<FireBean>>() {
                    override fun onSucceed(result: ArrayList<FireBean>?) {
                        if (result != null && result.isNotEmpty()) {
                            view!!.showList(result, pageNumber)
                        } else {
                            view!!.showEmpty(pageNumber)
                        }
                        pageNumber++
                    }

                    override fun onError(e: Throwable) {
                        view!!.showEmpty(pageNumber)
                    }
                })
            )
        }
    }

    /**
     * Builds the same request as the isRequestList = true branch of getData, but without that
     * flag.
     */
    fun getListData(
        url: String?, parameters: ArrayMap<String, String?>, filter: HashMap<String, String?>?, refresh: Boolean) {
        if (refresh) {
            pageNumber = 1
        }

        val map = ArrayMap<String, String?>()
        for ((key, value) in parameters) {
            if (!TextUtils.isEmpty(value)) {
                map[key] = value
            }
        }

        map["pageSize"] = AppConfig.pageSize.toString()
        map["pageNum"] = pageNumber.toString()
        if (filter != null) {
            for ((key, value) in filter) {
                if (!TextUtils.isEmpty(value)) {
                    map[key] = value
                }
            }
        }

        disposables.add(mApiService.getDataList(url ?: "", map)
            .compose(RxSchedulers.ioToMain())
            .subscribeWith(object : HttpObserver<ArrayList<FireBean>>() {
                override fun onSucceed(result: ArrayList<FireBean>?) {
                    if (result != null && result.isNotEmpty()) {
                        view!!.showList(result, pageNumber)
                    } else {
                        view!!.showEmpty(pageNumber)
                    }
                    // Advances only on success, including an empty result, so after an empty page
                    // the next call asks for the page after it.
                    pageNumber++
                }

                override fun onError(e: Throwable) {
                    view!!.showEmpty(pageNumber)
                }
            })
        )
    }


    /**
     * Only name comes from the caller. Every other field is copied from fireBean and is null when
     * fireBean is null.
     */
    fun modifyUseAddress(name :String?,fireBean : FireBean?){
        val data = ArrayMap<String,String?>()
        data["type"] = "2"
        // A missing bean or id is sent as "0".
        data["id"] = "${fireBean?.id ?: "0"}"
        data["name"] = name
        data["address"] = fireBean?.address
        data["lat"] = fireBean?.lat
        data["lng"] = fireBean?.lng
        data["zoom"] = fireBean?.zoom

        disposables.add(mMapService.updateAddress(data)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                view!!.showResult(it)
            },{
                // An error is wrapped in a new HttpResult that carries only the exception message,
                // so the view handles success and failure through the same showResult callback.
                val rsult = HttpResult<Void>()
                rsult.msg = it.message
                view!!.showResult(rsult)
            }))

    }

    /**
     * Each bean becomes an indexed key wgid[0], wgid[1] and so on, in list order, with a null wgid
     * sent as "0". A null list sends an empty map.
     */
    fun unsetTodayNetCheck(list : ArrayList<FireBean>?){
        val paramas =ArrayMap<String,String>()
        list?.forEachIndexed { index, bean ->
            paramas["wgid[${index}]"] = "${bean.wgid ?: "0"}"
        }

        // The request is handed to SensorTypeRepository, and its callback result is passed
        // straight to the view. The returned value is kept in disposables.
        disposables.add( SensorTypeRepository.unsetTodayNetCheck(paramas){
            view!!.showUnsetResult(it)
        })
    }

}
