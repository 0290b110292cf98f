package com.ixmevex.basemodule.mvp.presenter

import com.ixmevex.basemodule.bean.BaseData
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.mvp.view.TreeDataView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.functions.Consumer

class TreeDataPresenter(view: TreeDataView) : BasePresenter<TreeDataView>(view) {

    fun getData(url: String) {
        compositeDisposable.add(
                BaseCommonApiService.getService()
                        .getTressData(url)
                        .compose(RxSchedulers.io())
                        .subscribe(Consumer<HttpResult<ArrayList<BaseData>>> {
                            // A successful status with a null or empty list is treated as a
                            // failure, so the server message is toasted instead of an empty tree
                            // being set.
                            if (it.isStatus && !it.data.isNullOrEmpty()) {
                                view.setTreeData(it.data!!)
                            } else {
                                view.showToast(it.msg)
                            }
                        }, Consumer<Throwable> { view.showToast(it.message) })
        )
    }
}
