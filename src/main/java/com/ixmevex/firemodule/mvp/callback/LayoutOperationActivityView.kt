/*
 * Single callback that delivers the OperationBean result of an elec-water index request.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.firemodule.bean.OperationBean
import com.ixmevex.net.bean.HttpResult

interface LayoutOperationActivityView {
    fun elecWaterIndexComplete(result: HttpResult<OperationBean>)
}
