/*
 * Callbacks receiving the result of a protection-setting request, tagged with a type, and of a
 * FireBean detail load.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.net.bean.HttpResult

interface AlarmPointView {
    fun setProtectCompelte(result: HttpResult<Void>,type:Int)
    fun getDetailComplete(result: HttpResult<FireBean>)
}
