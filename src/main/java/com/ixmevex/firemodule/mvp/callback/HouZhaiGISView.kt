/*
 * Callbacks for a map view: one receives the marker list result, the other receives the map
 * statistics used for charts.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.firemodule.bean.HouZhaiMarkerBeanList
import com.ixmevex.firemodule.bean.MapStatistics
import com.ixmevex.net.bean.HttpResult

interface HouZhaiGISView {

    fun getMarkerComplete(result: HttpResult<HouZhaiMarkerBeanList>)
    fun getSewercoverChartsComplete(result: HttpResult<MapStatistics>)
}
