package com.ixmevex.firemodule.bean

/**
 * Danger statistics: the units ranked by found and by dealt dangers, and the counts per year and month.
 */
class CountDangerStatus {
    var findcnt: ArrayList<RankOrg>? = null
    var dealcnt: ArrayList<RankOrg>? = null
    var yearcnt: ArrayList<StatisticBean>? = null
    var monthcnt: ArrayList<StatisticBean>? = null
}
