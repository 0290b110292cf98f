package com.ixmevex.firemodule.bean

/**
 * A quick broadcast: its output devices and its input sources.
 */
class FastBroadDetail {
    var out: ArrayList<FastBroadInAndOut>? = null
    var input: ArrayList<FastBroadInAndOut>? = null
}
