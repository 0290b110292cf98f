/*
 * Fetches the overview of the organization that the logged-in user belongs to, on an IO thread
 * with results delivered on the main thread. It then reports the outcome to the view's success or
 * failure callback. The subscription goes into the presenter's shared disposables.
 */
package com.ixmevex.xiaowei.ui.my.customer

import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RxSchedulers
import com.ixmevex.xiaowei.api.OtherService
import com.orhanobut.logger.Logger

class CustomerActivityPresenter(v: CustomerActivityView) : BasePresenter<CustomerActivityView>(v) {
    fun getOrgOverview() {
        Logger.e(AppConfig.getBaseUrl())
        // The organization id is read from the stored login bean and is null when there is no bean
        // or info, and that null is passed straight to the service.
        disposables.add(OtherService.getService(AppConfig.getBaseUrl()).getOrgOverview(
            RouteUtils.getLoginBean(AppConfig.getFireLoginKey())?.info?.belong_org
        ).compose(RxSchedulers.ioMain())
            .subscribe({
                val result = it.data
                // Success needs both a true status and non-null data, so a true status without
                // data still goes to the failure callback with the server message.
                if (it.isStatus && null != result) {
                    view.getOrgOverviewSucceed(result)
                } else {
                    view.getOrgOverviewFailed(it.msg)
                }
            }, {
                // Transport or parsing errors pass the throwable's message, which may be null.
                view.getOrgOverviewFailed(it.message)
            }))
    }
}
