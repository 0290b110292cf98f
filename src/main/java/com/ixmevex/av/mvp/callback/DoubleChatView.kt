/*
 * The presenter of the two-way call drives the screen only through these calls: ringtone ready,
 * then ringing and answered states, then the remote picture or the end of the screen.
 */
package com.ixmevex.av.mvp.callback

import android.view.SurfaceView
import entity.Request

/**
 * 双向视频通话界面
 */
interface DoubleChatView {
    /** The ringtone is ready: the call can start. */
    fun initSoundPoolSucceed()

    /** The call is ringing. */
    fun loadingPagerShow()

    /** The call is answered (or no longer ringing). */
    fun loadingPagerGone()

    /** The other side answered: its picture. */
    fun requestSucceed(request: Request, surfaceView: SurfaceView)

    /** The call failed or the other side hung up. */
    fun finishActivity()

    fun ivRecordHave()

    fun ivRecordNone()
}
