/*
 * A thin pass-through from a dictionary type to DictHelper.getDictList.
 */
package com.ixmevex.xiaowei.data

import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.xiaowei.helper.DictHelper
import io.reactivex.disposables.Disposable

/**
 * 预警事件字典, 取自 DictHelper
 */
class DictRepository {
    object DictRequester {
        /**
         * The Disposable comes straight from DictHelper, so the caller must dispose it.
         */
        fun requestDicts(dictType: Int, onSuccess: (List<MainDict>) -> Unit): Disposable =
            DictHelper.getDictList(dictType, onSuccess)
    }
}
