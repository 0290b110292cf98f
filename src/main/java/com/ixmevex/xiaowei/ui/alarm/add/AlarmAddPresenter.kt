/*
 * Sends add-or-edit requests for an alarm and loads one alarm's detail through AlarmService,
 * reporting each outcome to AlarmAddView. Both calls run through RxSchedulers.io_main, and their
 * subscriptions are added to the base presenter's compositeDisposable.
 */
package com.ixmevex.xiaowei.ui.alarm.add

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.presenter.BaseAddPresenter
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.api.AlarmService
import com.ixmevex.xiaowei.bean.AlarmBean
import com.tencent.bugly.Bugly

class AlarmAddPresenter(view: AlarmAddView) : BaseAddPresenter<AlarmBean, AlarmAddView>(view) {
    override fun request(url: String?, map: ArrayMap<String, String?>, type: String, id: Int?) {
        compositeDisposable.add(
            AlarmService.getService()
                .addOrEdit(
                    url ?: "", ArrayMap<String, String>().apply {
                        // The type field is sent only for "1" or "2"; any other type sends no type
                        // entry.
                        if (type in arrayOf("1", "2")) {
                            put("type", type)
                        }

                        // Type "5" never sends an id, even when one is given: type "5" with id 7
                        // sends no id entry.
                        if (type != "5") {
                            id?.let {
                                put("id", it.toString())
                            }
                        }

                        map.forEach {
                            // Entries with null values and the keys administrativeArea and
                            // location are dropped. Because the map is copied last, its keys
                            // overwrite type or id if it also contains them.
                            if (it.value != null && it.key != "administrativeArea" && it.key != "location") {
                                put(it.key, it.value)
                            }
                        }
                    }).compose(RxSchedulers.io_main<HttpResult<Void>>())
                .subscribe({
                    // A true status shows the success string, read through
                    // Bugly.applicationContext. A false status passes the server's msg to
                    // showError.
                    if (it.isStatus) {
                        view.showMessage(Bugly.applicationContext.getString(R.string.xw_add_succeed))
                    } else view.showError(it.msg)
                }, {
                    view.showError(it.message)
                })
        )
    }

    fun loadDetail(id: Int) {
        compositeDisposable.add(AlarmService.getService().getAlarmLinkageDetail(id).compose(RxSchedulers.io_main<HttpResult<AlarmBean>>())
            .subscribe({
                // A true status with null data still counts as a failure and reports msg.
                if (it.isStatus&&it.data!=null)
                    view.getDetailSucceed(it.data!!)
                else view.getDetailFailed(it.msg)
            }, {
                view.getDetailFailed(it.message)
            }))
    }
}
