/*
 * Shows a warning message with a looping alarm sound while the dialog is attached to a window.
 * init creates the SoundPool, and its load-complete callback starts playback. Attaching loads
 * soundId, and detaching stops that stream, releases the pool and cancels the Lottie animation.
 * setContent fills the message text or chooses the sound from a SocketP event code. setListener
 * needs a WarningListener for the map button.
 */
package com.ixmevex.basemodule.widget

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.SocketP
import com.draleno.xiaoqianxindialog.base.BaseDialog
import com.draleno.xiaoqianxindialog.listener.DialogListener

open class WarningDialog(context: Context, themeResId:Int):BaseDialog(context, themeResId) {

    var soundId = R.raw.base_fire
    private lateinit var mediaPlayer: android.media.SoundPool
    private var streamId = 0
    private var listener: WarningListener? = null


    interface WarningListener : DialogListener {
        fun onWarningBtnClick()
    }


    @SuppressLint("InflateParams")
    override fun init() {
        mediaPlayer = SoundPool(100, AudioManager.STREAM_MUSIC, 0)
        // Playback starts only after the sample has finished loading. The loop value of -1 repeats
        // the sound until it is stopped, and the saved streamId is what onDetachedFromWindow
        // stops.
        mediaPlayer.setOnLoadCompleteListener { soundPool, sampleId, status ->
            streamId = mediaPlayer.play(sampleId, 1f, 1f, 1, -1, 1f) //循环播放
        }
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.base_dialog_warning, null, false))
        findViewById<Button>(R.id.mBtnIgnore).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.mBtnEnterMap).setOnClickListener {
            dismiss()
            listener?.onWarningBtnClick()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Loading here instead of in init means sound starts only when the dialog is shown, and a
        // soundId set by setContent before attaching is used.
        mediaPlayer.load(context, soundId, 1)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mediaPlayer.stop(streamId)
        mediaPlayer.release()
        findViewById<LottieAnimationView>(R.id.lottieView).cancelAnimation()
    }

    override fun setContent(content: Any): BaseDialog {
        if (content is CharSequence) {
            val textView = findViewById<TextView>(R.id.warningMsgTextView)
            textView.text = content
        }
        if (content is SocketP) {
            val fireArr = arrayOf("A00100002", "模拟")
            // Only event codes listed in fireArr change soundId, and a null ext or event_code
            // leaves it unchanged.
            if (fireArr.contains(content.ext?.event_code)) {
                soundId = R.raw.base_fire
            }
        }
        return this
    }

    override fun setListener(listener: DialogListener): BaseDialog {
        // The cast throws ClassCastException if the listener is not a WarningListener.
        this.listener = listener as WarningListener
        return this
    }


}
