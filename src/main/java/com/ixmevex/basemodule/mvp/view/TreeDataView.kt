/*
 * Callbacks through which a tree loader hands its BaseData nodes to a view, or reports the
 * failure's message.
 */
package com.ixmevex.basemodule.mvp.view

import com.ixmevex.basemodule.bean.BaseData

/**
 * View of a tree loaded from a URL (TreeDataActivity, TreeDataFragment).
 */
interface TreeDataView {
    fun getDataSucceed(data: ArrayList<BaseData>)

    fun getDataFailed(msg: String?)
}
