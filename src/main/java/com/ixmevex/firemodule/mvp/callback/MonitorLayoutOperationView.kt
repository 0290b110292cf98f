/*
 * Callbacks for a monitor layout: sense data arrives as nested FireBean lists, alongside the
 * protection-setting and detail results.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.net.bean.HttpResult

interface MonitorLayoutOperationView {
    fun getSenseDataByMonitorsComplete(result: HttpResult<ArrayList<ArrayList<FireBean>>>)

    fun setProtectCompelte(result: HttpResult<Void>,type:Int)
    fun getDetailComplete(result: HttpResult<FireBean>)
}
