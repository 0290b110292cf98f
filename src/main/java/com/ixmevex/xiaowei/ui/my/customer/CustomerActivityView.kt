/*
 * Callbacks through which the presenter reports organization overview results.
 */
package com.ixmevex.xiaowei.ui.my.customer

import com.ixmevex.xiaowei.bean.OrgBean

interface CustomerActivityView {
    fun getOrgOverviewSucceed(data: OrgBean)
    fun getOrgOverviewFailed(msg: String?)
}
