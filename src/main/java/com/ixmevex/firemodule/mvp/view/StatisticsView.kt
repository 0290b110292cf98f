/*
 * Callbacks of a statistics screen: the loaded statistic rows, or an error message.
 */
package com.ixmevex.firemodule.mvp.view

import com.ixmevex.firemodule.bean.StatisticBean

interface StatisticsView {
    fun showData(list: ArrayList<StatisticBean>)
    fun showError(msg: String?)
}
