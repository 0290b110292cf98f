/*
 * Each of the four lists is null when the response omits it.
 */
package com.ixmevex.firemodule.bean

/**
 * Danger statistics: the units ranked by found and by dealt dangers, and the counts per year and month.
 */
class CountDangerStatus {
    val findcnt: ArrayList<RankOrg>? = null
    val dealcnt: ArrayList<RankOrg>? = null
    val yearcnt: ArrayList<StatisticBean>? = null
    val monthcnt: ArrayList<StatisticBean>? = null
}
