/*
 * Separate success and failure callbacks for an in-out analysis; the failure message may be null.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.firemodule.bean.PropertyStatistics

interface PropertyStatisticsView {

    fun inoutAnalysisSucceed(data: PropertyStatistics)

    fun inoutAnalysisFailed(msg: String?)
}
