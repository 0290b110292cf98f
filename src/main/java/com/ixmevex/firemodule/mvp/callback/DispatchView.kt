/*
 * Single callback that receives the empty-bodied result of an unset-today-net-check request.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.net.bean.HttpResult

interface DispatchView {

    fun unsetTodayNetCheckComplete(result: HttpResult<Void>)
}
