/*
 * Fetches the event dictionary for one type and calls back on the main thread with the list.
 */
package com.ixmevex.xiaowei.helper

import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.net.RxSchedulers
import com.ixmevex.xiaowei.api.AlarmService
import com.orhanobut.logger.Logger
import io.reactivex.disposables.Disposable

/**
 * 预警事件字典 (alarm/alarm/getEvent): type 1 触发事件, 2 响应事件
 */
object DictHelper {
    /**
     * The caller must dispose the returned Disposable.
     */
    fun getDictList(type: Int, cb: (ArrayList<MainDict>) -> Unit): Disposable {
        return AlarmService.getService().getEvent(type)
            .compose(RxSchedulers.ioMain())
            .subscribe({
                val list = it.data
                // Unlike Api, a true status with null data is logged and treated as a failure, so
                // cb only ever sees a non-null list.
                if (it.isStatus && list != null) cb(list) else Logger.e(it.msg ?: "")
            }, { Logger.e(it.message ?: "") })
    }
}
