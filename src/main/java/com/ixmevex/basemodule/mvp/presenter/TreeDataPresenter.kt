package com.ixmevex.basemodule.mvp.presenter

import com.ixmevex.basemodule.bean.BaseData
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.mvp.view.TreeDataView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.functions.Consumer

class TreeDataPresenter(view: TreeDataView) : BasePresenter<TreeDataView>(view) {

    fun loadTreeData(url: String) {
        compositeDisposable.add(
                BaseCommonApiService.getService()
                        .getTressData(url)
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(Consumer<HttpResult<ArrayList<BaseData>>> {
                            // A successful status with a null or empty list is treated as a
                            // failure, so the view gets the server message instead of an empty
                            // tree.
                            if (it.isStatus && !it.data.isNullOrEmpty()) {
                                view.getDataSucceed(it.data!!)
                            } else {
                                view.getDataFailed(it.msg)
                            }
                        }, Consumer<Throwable> { view.getDataFailed(it.message) })
        )
    }
}
