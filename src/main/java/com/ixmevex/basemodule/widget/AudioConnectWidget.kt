/*
 * The hang-up button, a failed request and the P2P side closing the request all end in disconnect,
 * which stops the request and reports DISCONNECT along with this widget. bind must run before
 * showLoading, because the request's device id is built from the bound uuid. SDK callbacks touch
 * views only through post, so the status text always changes on the view's UI thread.
 */
package com.ixmevex.basemodule.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixmevex.basemodule.R
import entity.Request
import listener.RequestListener
import sdk.P2PSdk

/** A tap on the audio connection's hang-up (action DISCONNECT), or the end of the connection. */
interface AudioConnectListener {
    fun onClick(view: View, action: String?, widget: AudioConnectWidget)
}

/**
 * A floating bar that listens to a device's audio input: bind(uuid, name, mobile) names it,
 * showLoading requests the audio over P2P; hang-up (or a failed request) closes it and tells
 * mListener DISCONNECT.
 */
class AudioConnectWidget(context: Context) : LinearLayout(context) {

    companion object {
        /**
         * The action string passed to AudioConnectListener.onClick for every ending.
         */
        const val DISCONNECT = "disconnect"
    }

    var mListener: AudioConnectListener? = null
    private var uuid = ""
    private var mobile = ""
    private var request: Request? = null
    private val tvName: TextView
    private val tvStatus: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.base_widget_audio_connect, this, true)
        tvName = findViewById(R.id.tvName)
        tvStatus = findViewById(R.id.tvStatus)
        // A hang-up reports the button itself as the view; the other endings report the widget.
        findViewById<View>(R.id.btnHangUp).setOnClickListener { disconnect(it) }
    }

    fun bind(uuid: String, name: String?, mobile: String) {
        this.uuid = uuid
        this.mobile = mobile
        // Shows the uuid when there is no name.
        tvName.text = name ?: uuid
    }

    fun showLoading() {
        tvStatus.text = context.getString(R.string.base_requesting)
        // The device is addressed as "_DEV_" + uuid, the same form a device logs in with; the
        // audio request times out after 15000 ms.
        request = P2PSdk.getInstance().request(Request.Device().apply { uuid = "_DEV_" + this@AudioConnectWidget.uuid },
                15000L, null, Request.AUDIO, null, object : RequestListener {
            override fun requestSucceed(request: Request?, surfaceView: SurfaceView?) {
                post { tvStatus.text = context.getString(R.string.base_audio_connected) }
            }

            override fun requestFailed(msg: String?, code: Int) {
                post {
                    // The failure message replaces the status text before the widget closes.
                    tvStatus.text = msg
                    disconnect(this@AudioConnectWidget)
                }
            }

            override fun close(request: Request?) {
                post { disconnect(this@AudioConnectWidget) }
            }
        }, true)
    }

    private fun disconnect(view: View) {
        // Stopping and then clearing the request means a later disconnect finds nothing to stop.
        request?.stop()
        request = null
        mListener?.onClick(view, DISCONNECT, this)
    }
}
