/*
 * Fetches paged PropertyBean lists and keeps the page counter inherited from
 * BaseCommonListPresenter. getData resets the counter on refresh and builds the query from
 * non-empty parameters, paging values and filter entries. It then shows the list, or an empty
 * state for the current page, and advances the counter after each response.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.text.TextUtils
import android.util.ArrayMap
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BaseCommonListPresenter
import com.ixmevex.basemodule.mvp.view.BaseCommonListView
import com.ixmevex.firemodule.api.PropertyApiService
import com.ixmevex.firemodule.bean.PropertyBean
import com.ixmevex.net.RxSchedulers

class PropertyPresenter(view: BaseCommonListView<PropertyBean>) : BaseCommonListPresenter<PropertyBean>(view) {

    override fun getListData(url: String, parameters: ArrayMap<String, String?>, filter: HashMap<String, String?>?, refresh: Boolean) {}

    override fun getData(url: String, parameters: ArrayMap<String, String?>, filter: HashMap<String, String?>?, refresh: Boolean, isRequestList: Boolean) {
        if (refresh) {
            // A refresh restarts at page 1. Otherwise the request continues from the page left by
            // the previous response.
            pageNum = 1
        }
        val service = PropertyApiService.getService()
        // 过滤掉空值参数，并附加分页参数
        val params = ArrayMap<String, String?>()
        // Entries whose value is null or "" are dropped. Keys are copied as they are.
        for ((key, value) in parameters) {
            if (!TextUtils.isEmpty(value)) {
                params[key] = value
            }
        }
        params["pageSize"] = AppConfig.getPageSize().toString()
        params["pageNum"] = pageNum.toString()
        // Filter entries are written last, so a filter key equal to a parameter key, or to
        // pageSize or pageNum, overrides that value.
        if (filter != null) {
            for ((key, value) in filter) {
                if (!TextUtils.isEmpty(value)) {
                    params[key] = value
                }
            }
        }
        compositeDisposable.add(service
                .getList(url, params)
                .compose(RxSchedulers.transformer())
                .subscribe({ purpertyList ->
                    val data = purpertyList.data
                    val list = data?.list
                    if (purpertyList.isStatus && list != null && list.isNotEmpty()) {
                        view.showList(list, pageNum)
                    } else {
                        view.showEmpty(pageNum)
                    }
                    // The counter advances after every delivered response, even an empty one. For
                    // example, a refresh requests page 1 and leaves pageNum at 2. A stream error
                    // calls showEmpty and leaves pageNum unchanged.
                    pageNum++
                }) {
                    view.showEmpty(pageNum)
                })
    }
}
