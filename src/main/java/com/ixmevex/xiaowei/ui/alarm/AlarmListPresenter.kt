/*
 * Loads pages of AlarmBean through AlarmService for an AlarmListView and deletes single alarms.
 * getData merges the caller's parameters, the paging values and an optional filter into one
 * request map. pageNum is the shared page counter: a refresh resets it, and each successful
 * response advances it. Every subscription goes into disposables.
 */
package com.ixmevex.xiaowei.ui.alarm

import android.text.TextUtils
import android.util.ArrayMap
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BaseCommonListPresenter
import com.ixmevex.net.RxSchedulers
import com.ixmevex.xiaowei.api.AlarmService
import com.ixmevex.xiaowei.bean.AlarmBean

class AlarmListPresenter(view: AlarmListView) : BaseCommonListPresenter<AlarmBean>(view) {

    override fun getListData(
        url: String,
        parameters: ArrayMap<String, String?>,
        filter: HashMap<String, String?>?,
        isRequestList: Boolean
    ) {
    }

    override fun getData(
        url: String,
        parameters: ArrayMap<String, String?>,
        filter: HashMap<String, String?>?,
        refresh: Boolean,
        isRequestList: Boolean
    ) {
        // A refresh restarts paging at page 1.
        if (refresh) {
            pageNum = 1
        }
        // Uses a new map so the caller's map is left unchanged. Null or empty values are dropped.
        val params: ArrayMap<String, String?> = ArrayMap()
        for (it in parameters) {
            if (!TextUtils.isEmpty(it.value)) {
                params[it.key] = it.value
            }
        }
        // The paging keys are written after parameters, so they override any keys with the same
        // name. Filter entries come next and can override them in turn.
        params["pageSize"] = AppConfig.getPageSize().toString()
        params["pageNum"] = pageNum.toString()
        if (filter != null) {
            for (it in filter) {
                if (!TextUtils.isEmpty(it.value)) {
                    params[it.key] = it.value
                }
            }
        }
        disposables.add(
            AlarmService.getService()
                .getList(url, params)
                .compose(RxSchedulers.ioMain())
                .subscribe({
                    val list = it.data?.list
                    // The list is shown only when status is true and the list is non-empty. A
                    // false status, a null list or an empty list all lead to showEmpty for the
                    // current page.
                    if (it.isStatus && !list.isNullOrEmpty()) {
                        view.showList(list, pageNum)
                    } else {
                        view.showEmpty(pageNum)
                    }
                    // This runs after an empty result too. For example, a refresh requests page 1,
                    // and once the response arrives pageNum becomes 2. The error path does not
                    // advance pageNum, so a retry asks for the same page.
                    pageNum++
                }, { t -> view.showEmpty(pageNum) })
        )
    }

    /**
     * position is passed back so the view can remove that row. The failure text comes from the
     * response msg or from the throwable's message.
     */
    fun delete(bean: AlarmBean, position: Int) {
        disposables.add(AlarmService.getService()
            .delete(bean.id)
            .compose(RxSchedulers.ioMain())
            .subscribe({
                if (it.isStatus) {
                    (view as AlarmListView).deleteSucceed(position)
                } else {
                    (view as AlarmListView).deleteFailed(it.msg)
                }
            }, { t ->
                (view as AlarmListView).deleteFailed(t.message)
            })
        )
    }

}
