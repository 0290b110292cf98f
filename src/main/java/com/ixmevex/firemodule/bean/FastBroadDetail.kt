/*
 * Either list is null when the response lacks it.
 */
package com.ixmevex.firemodule.bean

/**
 * A quick broadcast: its output devices and its input sources.
 */
class FastBroadDetail {
    val out: ArrayList<FastBroadInAndOut>? = null
    val input: ArrayList<FastBroadInAndOut>? = null
}
