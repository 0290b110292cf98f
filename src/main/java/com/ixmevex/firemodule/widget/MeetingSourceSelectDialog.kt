/*
 * Shows a dialog that loads a meeting device list for a flag and splits it into a video-out list
 * and an audio-out list, each in its own RecyclerView. Each list lets the user check at most one
 * item. On confirm, the picks are written into the MonitorDevice given to setData, and the
 * listener is told. setData must be called to start the load and to give confirm a bean to write
 * to. The pending request is disposed when the window detaches.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.firemodule.R
import com.ixmevex.av.adapter.SourceSelectAdapter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.api.DeviceApiService
import com.ixmevex.net.RxSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class MeetingSourceSelectDialog(context: Context, @StyleRes style: Int) : Dialog(context, style), View.OnClickListener {

    /**
     * Once disposed in onDetachedFromWindow, any later subscription added here is disposed at
     * once, so a load started after detach never delivers.
     */
    private val mCompositeDisposable by lazy { CompositeDisposable() }
    private lateinit var mVideoOutAdapter: SourceSelectAdapter
    private lateinit var mAudioOutAdapter: SourceSelectAdapter
    private var mBean: MonitorDevice? = null
    var mListener: MeetingSourceSelectDialogListener? = null

    init {
        val view = layoutInflater.inflate(R.layout.fire_dialog_meeting_select, null)
        setContentView(view)
        findViewById<RecyclerView>(R.id.mRvVideoOut).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mRvAudioOut).layoutManager = LinearLayoutManager(context)
        mVideoOutAdapter = SourceSelectAdapter(R.layout.fire_dialog_broadcast_child, ArrayList())
        findViewById<RecyclerView>(R.id.mRvVideoOut).adapter = mVideoOutAdapter
        mAudioOutAdapter = SourceSelectAdapter(R.layout.fire_dialog_broadcast_child, ArrayList())
        findViewById<RecyclerView>(R.id.mRvAudioOut).adapter = mAudioOutAdapter
        val listener = PreventShakeListener(this)
        findViewById<Button>(R.id.btn_ok).setOnClickListener(listener)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(listener)
        // Single-select toggle: tapping a checked row unchecks it and leaves none checked.
        // Otherwise the tapped row is checked and all others are cleared, e.g. [F,T,F] tap 0 gives
        // [T,F,F], and tapping 0 again gives [F,F,F].
        mVideoOutAdapter.setOnItemClickListener { adapter, view, position ->
            if (mVideoOutAdapter.data[position].check) mVideoOutAdapter.data[position].check = false
            else mVideoOutAdapter.data.forEachIndexed { index, monitorDevice -> monitorDevice.check = position == index }
            mVideoOutAdapter.notifyDataSetChanged()
        }
        // Same rule for the audio list, kept independent of the video list.
        mAudioOutAdapter.setOnItemClickListener { adapter, view, position ->
            if (mAudioOutAdapter.data[position].check) mAudioOutAdapter.data[position].check = false
            else mAudioOutAdapter.data.forEachIndexed { index, monitorDevice -> monitorDevice.check = position == index }
            mAudioOutAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Results are appended with addAll and never cleared, so calling this twice shows each device
     * twice.
     */
    fun setData(bean: MonitorDevice) {
        mBean = bean
        getChildVideo(bean.flag, 0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> dismiss()
            R.id.btn_ok -> {
                // The click rule allows at most one checked row per list, so firstOrNull finds the
                // single pick or null.
                val videoOut = mVideoOutAdapter.data.firstOrNull { monitorDevice -> monitorDevice.check }
                val audioOut = mAudioOutAdapter.data.firstOrNull { monitorDevice -> monitorDevice.check }
                // Both fields are overwritten together, so picking only video sets vo to it and ao
                // to null. With no pick at all, the bean and listener are left alone, but the
                // dialog still closes.
                if (videoOut != null || audioOut != null) {//判断是否有选中数据
                    mBean?.ao = audioOut
                    mBean?.vo = videoOut
                    mListener?.clickYes()
                }
                dismiss()
            }
        }
    }

    /**
     * Only type 0 fills the lists; any other type ignores the response. Items whose sub_category
     * matches neither exact string are dropped.
     */
    private fun getChildVideo(flag: String, type: Int) {
        mCompositeDisposable.add(
            DeviceApiService.SourceSelectRequest.getMeetingDeviceList(ApiServiceFactory.getDeviceService(), flag).compose(RxSchedulers.io_main())
                .subscribe(
                    Consumer {
                        if (type == 0) {//输出源
                            if (it.isStatus) {
                                if (it.data.isNotEmpty()) {
                                    val videoOut = it.data.filter { bean -> bean.sub_category == "videoout" }
                                    if (videoOut.isNotEmpty()) {
                                        (findViewById<RecyclerView>(R.id.mRvVideoOut).adapter as SourceSelectAdapter).data.addAll(videoOut)
                                        (findViewById<RecyclerView>(R.id.mRvVideoOut).adapter as SourceSelectAdapter).notifyDataSetChanged()
                                    }
                                    val audioOut = it.data.filter { bean -> bean.sub_category == "audioout" }
                                    if (audioOut.isNotEmpty()) {
                                        (findViewById<RecyclerView>(R.id.mRvAudioOut).adapter as SourceSelectAdapter).data.addAll(audioOut)
                                        (findViewById<RecyclerView>(R.id.mRvAudioOut).adapter as SourceSelectAdapter).notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }, Consumer {
                        // On failure the lists keep whatever they already held.
                        it.printStackTrace()
                    })
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mCompositeDisposable.dispose()
    }

    companion object {
        /**
         * clickYes fires only after at least one pick has been written into the bean from setData.
         */
        interface MeetingSourceSelectDialogListener {
            fun clickYes()
        }
    }
}
