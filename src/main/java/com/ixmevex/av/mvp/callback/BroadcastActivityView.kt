package com.ixmevex.av.mvp.callback

import entity.BroadMsg

/**
 * The broadcaster screen as its presenter sees it.
 */
interface BroadcastActivityView {

    /** A member (node "_DEV_" + uuid) left the broadcast. */
    fun renderLeave(sRender: String)

    /** 1 recording, 0 not. */
    fun ivVideoRecordingChange(isRecord: Int)

    /** A member joined; with check an uuid already listed is not added again. */
    fun memberAdd(sRender: String, broadMsg: BroadMsg?, name: String, check: Boolean = false, isPerson: Boolean = false, flag: String? = null)
}
