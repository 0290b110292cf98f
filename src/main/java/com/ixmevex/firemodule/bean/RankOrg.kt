package com.ixmevex.firemodule.bean

/**
 * A unit and its count in a danger ranking.
 */
class RankOrg {
    var org_name: String? = null
    var cnt: Int = 0
}
