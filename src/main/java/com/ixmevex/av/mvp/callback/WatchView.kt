/*
 * Each show/on default forwards to exactly one older method, so a screen that overrides only the
 * older names still receives every presenter call. A screen that also overrides a default bypasses
 * the older method behind it.
 */
package com.ixmevex.av.mvp.callback

import android.view.SurfaceView
import com.ixmevex.av.bean.TextInfoPush
import entity.BroadMsg

/**
 * The watch screen as its presenter sees it. The presenter calls the show/on names; the screen
 * implements the older names, which the defaults below forward to.
 */
interface WatchView {

    /** A member (node "_DEV_" + uuid) joined; with check an uuid already listed is not added again. */
    fun memberAdd(sRender: String, broadMsg: BroadMsg?, name: String, check: Boolean = false, isPerson: Boolean = false, flag: String? = null)

    fun renderLeave(sPeer: String)

    fun addMsg(textInfoPush: TextInfoPush)

    fun addWndView(view: SurfaceView?)

    fun removeWnd(mWnd: SurfaceView)

    /** 1 audio and video, 2 video, 3 audio, 4 live. */
    fun setTypeView(type: Int)

    fun ivVoiceChange(type: Int)

    /** 0 may apply for the mic, 1 may hang up, 2 pending. */
    fun ivConnectSetImage(type: Int)

    fun ivVideoRecordingChange(type: Int)

    /** 0 the device refused to broadcast. */
    fun assignCompelete(code: Int)

    /** Leaves the live and closes the screen. */
    fun beforeFinish()

    /**
     * Passes a non-null SurfaceView on to addWndView, which also accepts null.
     */
    fun showSurface(view: SurfaceView) = addWndView(view)

    fun showTextInfo(info: TextInfoPush) = addMsg(info)

    fun finishLive() = beforeFinish()

    fun showConnectState(state: Int) = ivConnectSetImage(state)

    fun onMemberLeft(peer: String) = renderLeave(peer)

    /**
     * Has no default arguments, so the presenter always passes all six; memberAdd's defaults
     * (check false, isPerson false, flag null) serve direct callers only.
     */
    fun showPerson(sRender: String, broadMsg: BroadMsg?, name: String, check: Boolean, isPerson: Boolean, flag: String?) =
            memberAdd(sRender, broadMsg, name, check, isPerson, flag)

    fun showRecording(state: Int) = ivVideoRecordingChange(state)

    fun showAudioState(state: Int) = ivVoiceChange(state)

    fun showAssignResult(code: Int) = assignCompelete(code)
}
