/*
 * Both loaders hand the whole HttpResult to the view. showChart also passes back the chart type t
 * that was requested, so answers for several chart types can be told apart.
 */
package com.ixmevex.firemodule.mvp.view

import com.ixmevex.firemodule.bean.FoTangChart
import com.ixmevex.firemodule.bean.FoTangGIS
import com.ixmevex.net.bean.HttpResult

/**
 * The GIS screen's callbacks: the GIS data, a chart of type t, and the result of clearing an
 * alarm (type 1 cleared, 0 failed).
 */
interface FoTangGISView {
    fun showData(result: HttpResult<FoTangGIS>)
    fun showChart(result: HttpResult<FoTangChart>, t: String)
    fun showEliminateResult(msg: String?, type: Int)
}
