/*
 * The contract of the monitor point screen: its layout, per-device chart readings, device details
 * and errors come back through these methods.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.MonitorLayoutBean
import com.ixmevex.firemodule.mvp.ui.layout.MonitoringSiteOperationActivity
import com.ixmevex.net.bean.HttpResult

interface MonitoringSiteView {
    /** The layout of the monitor point: the devices placed on it. */
    fun showMonitorLayout(bean: MonitorLayoutBean)

    /**
     * The failure message, possibly null.
     */
    fun showError(msg: String?)

    /** The readings of device uuid were loaded into its widget (isInit: the first load). */
    fun showMapSenseData(uuid: String?, bean: MonitoringSiteOperationActivity.ChartWidgetBean, isInit: Boolean)

    /**
     * Accepts a result of any FireBean subtype, with data possibly null.
     */
    fun showFireBean(result: HttpResult<out FireBean?>)
}
