package com.ixmevex.basemodule.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ixmevex.basemodule.R

/**
 * A floating bar for a voice link to one device: the device name, a spinner while the link is
 * made, and a hang-up word that reports DISCONNECT to mListener.
 */
class AudioConnectWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    companion object {
        const val DISCONNECT = "disconnect"
    }

    var mListener: AudioConnectListener? = null
    var uuid: String? = null
        private set
    var mobile: String? = null
        private set
    private val tvName = TextView(context).apply { setTextColor(Color.WHITE) }
    private val loading = ProgressBar(context).apply { visibility = GONE }
    private val tvHangUp = TextView(context).apply {
        setTextColor(Color.WHITE)
        setText(R.string.av_hang_up)
        setPadding(24, 0, 0, 0)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.parseColor("#CC3265D9"))
        setPadding(24, 12, 24, 12)
        addView(tvName)
        addView(loading, LayoutParams(48, 48).apply { leftMargin = 16 })
        addView(tvHangUp)
        tvHangUp.setOnClickListener { mListener?.onClick(it, DISCONNECT, this) }
    }

    /** The device (uuid, shown name) and the caller's mobile that the link is made for. */
    fun bind(uuid: String?, name: String?, mobile: String) {
        this.uuid = uuid
        this.mobile = mobile
        tvName.text = name
    }

    fun showLoading() {
        loading.visibility = VISIBLE
    }
}
