package com.ixmevex.firemodule.bean

/**
 * The charts of the GIS statistics dialog.
 */
class FoTangChart {
    var z1: FoTangChartBean? = null
    var z2: FoTangChartBean? = null
    var z3: FoTangChartBean? = null
    var y1: FoTangChartBean? = null
    var y2: FoTangChartBean? = null
    var y3: FoTangChartBean? = null
}
