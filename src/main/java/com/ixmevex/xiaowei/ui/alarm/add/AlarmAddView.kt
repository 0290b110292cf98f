/*
 * Callbacks for AlarmAddPresenter.loadDetail, added to the base add-view contract.
 */
package com.ixmevex.xiaowei.ui.alarm.add

import com.ixmevex.basemodule.mvp.view.BaseAddView
import com.ixmevex.xiaowei.bean.AlarmBean

interface AlarmAddView : BaseAddView<AlarmBean> {
    fun getDetailSucceed(data: AlarmBean)
    fun getDetailFailed(msg: String?)
}
