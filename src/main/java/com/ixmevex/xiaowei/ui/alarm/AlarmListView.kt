/*
 * Alarm list view contract: the common list view for AlarmBean items, plus callbacks reporting
 * delete failure or success.
 */
package com.ixmevex.xiaowei.ui.alarm

import com.ixmevex.basemodule.mvp.view.BaseCommonListView
import com.ixmevex.xiaowei.bean.AlarmBean

interface AlarmListView : BaseCommonListView<AlarmBean> {
    fun deleteFailed(msg: String?)
    fun deleteSucceed(position: Int)
}
