package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.net.bean.HttpResult

/**
 * The report screen of a checked item as ReportActivityPresenter calls it.
 */
interface ReportActivityView {
    /** Every picked image is uploaded; the list holds their keys (or remote addresses). */
    fun showImages(images: ArrayList<String>)

    /** The report was submitted (or not: the result's msg tells why). */
    fun showResult(result: HttpResult<Void>)
}
