/*
 * The sewer cover statistics as a map from count key to number, null when the reply has no tongji.
 */
package com.ixmevex.firemodule.bean

/**
 * The sewer cover statistics of the pipeline GIS: counts by key (check, problem, ql, wx, yc, total,
 * delay), as HouZhaiMapStatisticsDialog reads them.
 */
class MapStatistics {
    var tongji: HashMap<String, Int>? = null
}
