package com.ixmevex.firemodule.mvp.view

import com.ixmevex.firemodule.bean.DetailArrayBean
import com.ixmevex.firemodule.bean.FireBean

/**
 * The fire detail screen (BaseDetailActivity) as FireUnitDetailPresenter calls it.
 */
interface FireUnitDetailView {
    /** The record was loaded. */
    fun showDetail(fireBean: FireBean)

    /** The record could not be loaded. */
    fun showDetailFailed(msg: String?)

    /** The record was deleted (or its alarm closed); msg tells so. */
    fun showDeleteSucceed(msg: String)

    /** Deleting (or closing the alarm) failed. */
    fun showDeleteFailed(msg: String?)

    /** The extra record of getExtroMsg, null when it failed. */
    fun showExtraMsg(fireBean: FireBean?)

    /** A check plan was created for the record. */
    fun showPlanCreated(planId: Int)

    /** The request is over (ends the waiting). */
    fun hideLoading()

    /** A message for the user. */
    fun showMessage(msg: String?)

    /** The record's status was set to status. */
    fun showStatusChanged(status: Int)

    /** A list of the record (meeting log, meeting files) loaded from url; null when it failed. */
    fun getExtraArrMsgCompelete(result: ArrayList<DetailArrayBean>?, url: String)
}
