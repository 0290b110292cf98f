/*
 * Holds the log dialog's title and its groups, each with its own title, type value and list of
 * entries, all null when absent.
 */
package com.ixmevex.firemodule.bean

/**
 * The logs of the GIS log dialog in two groups (tabs); value is the groups' log type.
 */
class FoTangLogBean {
    val title: String? = null
    val data: ArrayList<Group>? = null

    class Group {
        val title: String? = null
        val value: String? = null
        val list: ArrayList<FoTangLog>? = null
    }
}
