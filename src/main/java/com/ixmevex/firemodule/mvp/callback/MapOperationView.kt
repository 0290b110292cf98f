/*
 * The callbacks a map screen receives from its presenter; the first six must be implemented, and
 * the rest are optional with empty bodies.
 */
package com.ixmevex.firemodule.mvp.callback

import com.baidu.location.BDLocation
import com.ixmevex.firemodule.bean.HistoryLocationResult
import com.ixmevex.firemodule.bean.MapLayoutItem
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.bean.MapMarkerList
import com.ixmevex.net.bean.HttpResult

/**
 * A map screen as MapOperationPresenter calls it. The history, online-marker and location answers
 * have empty defaults: a screen that never asks for them needs none.
 */
interface MapOperationView {
    /**
     * The devices placed on the requested layout.
     */
    fun showLayoutPoints(points: ArrayList<MapLayoutItem>)

    /** The markers of one type (d, f, o, p, ap, mp, m, b). */
    fun showMarkerList(type: String, data: MapMarkerList)

    /** The answer of clearing an alarm; type 1 when it succeeded, 0 when not. */
    fun showResult(msg: String, type: Int)

    /**
     * A free-form message, possibly null.
     */
    fun showToast(msg: String?)

    /**
     * The outcome of a delete: success comes with a message.
     */
    fun showDeleteSucceed(msg: String)

    /**
     * A failed delete comes with an optional message.
     */
    fun showDeleteFailed(msg: String?)

    /**
     * History tracks; ignored unless overridden.
     */
    fun showHistoryLocation(result: HttpResult<ArrayList<HistoryLocationResult>>) {}

    /**
     * The online markers of a request; ignored unless overridden.
     */
    fun showMarkers(list: ArrayList<MapMarker>) {}

    /** More than 1000 markers came back; none are shown. */
    fun showTooManyMarkers() {}

    /**
     * A failed request's message, possibly null; ignored unless overridden.
     */
    fun showError(msg: String?) {}

    /**
     * The device's position from the location client; ignored unless overridden.
     */
    fun locationSucceed(it: BDLocation) {}
}
