/*
 * Groups six optional charts, z1 to z3 and y1 to y3, each a FoTangChartBean that is null when the
 * reply leaves it out.
 */
package com.ixmevex.firemodule.bean

/**
 * The charts of the GIS statistics dialog.
 */
class FoTangChart {
    val z1: FoTangChartBean? = null
    val z2: FoTangChartBean? = null
    val z3: FoTangChartBean? = null
    val y1: FoTangChartBean? = null
    val y2: FoTangChartBean? = null
    val y3: FoTangChartBean? = null
}
