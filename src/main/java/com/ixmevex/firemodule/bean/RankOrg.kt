/*
 * A unit name and its count, which is 0 when missing.
 */
package com.ixmevex.firemodule.bean

/**
 * A unit and its count in a danger ranking.
 */
class RankOrg {
    val org_name: String? = null
    val cnt: Int = 0
}
