/*
 * Plays a video whose source comes from the launching intent. initView sets the header title and
 * starts playback, the back button finishes the screen, and onDestroy stops playback after the
 * base teardown.
 */
package com.ixmevex.basemodule.mvp.ui.base

import android.net.Uri
import android.view.View
import android.widget.TextView
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.base.BaseActivity
import kotlinx.android.synthetic.main.base_activity_play_video.*

class BasePlayVideoActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.base_activity_play_video

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.base_video)
        play()
    }

    private fun play() {
        mSurfaceView.aspectRatio = 0
        // The "type" extra picks how the "path" extra is read: 0, which is also the default, is a
        // file path and 1 is parsed as a URI. Any other value sets no source, but start() still
        // runs.
        when (intent.getIntExtra("type", 0)) {
            0 -> mSurfaceView.setVideoPath(intent.getStringExtra("path"))
            1 -> mSurfaceView.setVideoURI(Uri.parse(intent.getStringExtra("path")))
        }
        mSurfaceView.start()
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        mSurfaceView.stopPlayback()
    }
}
