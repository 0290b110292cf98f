/*
 * Starts a voice request to the peer as soon as the view is built and ties the screen's life to
 * it. Success only updates the status line. A failure, a close from the other side or the hang-up
 * button all end in finish, and onDestroy stops the request whichever way the screen closes. The
 * listener callbacks run their work inside runOnUiThread, so the view changes and finish happen on
 * the main thread whatever thread the SDK calls from.
 */
package com.ixmevex.av.mvp.ui.video

import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.av.R
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.utils.AppUtils
import entity.Request
import listener.RequestListener
import sdk.P2PSdk

/**
 * Voice talk with a person's phone (extras uuid, deviceName): a voice chat request (type 16) over
 * P2P, which the other phone asks its user to accept. Hang-up, a refusal or the other side's close
 * ends it.
 */
@Route(path = "/av/AudioChatActivity")
class AudioChatActivity : BaseActivity(), RequestListener {
    /**
     * Kept only so onDestroy can stop it; if request returned null, stop is skipped.
     */
    private var mRequest: Request? = null

    override fun getLayoutId() = R.layout.av_activity_audio_chat

    override fun initView() {
        // Falls back to the uuid extra when no deviceName was passed.
        findViewById<TextView>(R.id.tvName).text = intent.getStringExtra("deviceName") ?: intent.getStringExtra("uuid")
        findViewById<TextView>(R.id.tvStatus).text = getString(R.string.base_requesting)
        // The peer is addressed as "_DEV_" plus the uuid extra, and this activity is passed as the
        // RequestListener, so its callbacks below report the outcome.
        mRequest = P2PSdk.getInstance().request(Request.Device().apply { uuid = "_DEV_" + intent.getStringExtra("uuid") },
                15000L, null, 16, null, this, false)
    }

    override fun initEvent() {
        findViewById<View>(R.id.btnHangUp).setOnClickListener { finish() }
    }

    override fun requestSucceed(request: Request?, surfaceView: SurfaceView?) {
        runOnUiThread { findViewById<TextView>(R.id.tvStatus).text = getString(R.string.base_audio_connected) }
    }

    override fun requestFailed(msg: String?, code: Int) {
        runOnUiThread {
            AppUtils.showToast(applicationContext, msg)
            finish()
        }
    }

    override fun close(request: Request?) {
        runOnUiThread { finish() }
    }

    /**
     * Stopped before super so the request ends on every exit: hang-up, failure, remote close or
     * back.
     */
    override fun onDestroy() {
        mRequest?.stop()
        super.onDestroy()
    }
}
