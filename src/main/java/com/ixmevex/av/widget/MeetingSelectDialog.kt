/*
 * Shows a dialog for choosing one video input and one audio input for a MeetingDevice, then writes
 * the chosen input and channel numbers back into that device. setData stores the device and
 * requests a device list keyed by its flag. The response is split by sub_category into a video
 * list and an audio list, and any entry with children triggers a second request whose results are
 * appended. Each list lets at most one row be checked. Pressing OK copies the checked rows into
 * the stored device and calls the listener, and all requests are cancelled when the dialog
 * detaches.
 */
package com.ixmevex.av.widget

import android.app.Dialog
import android.content.Context
import android.util.ArrayMap
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.av.R
import com.ixmevex.av.api.AvService
import com.ixmevex.av.adapter.SourceSelectAdapter
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.net.RxSchedulers
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import entity.MeetingDevice
import io.reactivex.disposables.CompositeDisposable

class MeetingSelectDialog(context: Context, @StyleRes style:Int) :Dialog(context,style),View.OnClickListener{
    companion object{
        /**
         * Called only from OK when at least one row is checked, after the stored device has
         * already been updated.
         */
        interface MeetingSourceSelectDialogListener{
            fun clickYes()
        }
    }
    /**
     * Holds every device-list subscription so all of them can be cancelled together in
     * onDetachedFromWindow.
     */
    private val mCompositeDisposable : CompositeDisposable by lazy {
        CompositeDisposable()
    }
    private lateinit var mVideoOutAdapter :SourceSelectAdapter
    private lateinit var mAudioOutAdapter :SourceSelectAdapter
    /**
     * Null until setData runs; if OK is pressed while it is null, no fields change but the
     * listener is still called.
     */
    private var mBean:MeetingDevice?=null
    var mListener:Companion.MeetingSourceSelectDialogListener?=null
    init {
        setContentView(layoutInflater.inflate(R.layout.av_dialog_meeting_select,null))
        findViewById<RecyclerView>(R.id.mRvVideoOut).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mRvAudioOut).layoutManager = LinearLayoutManager(context)
        // Adds 2dp of vertical spacing between rows; the audio list gets the same spacing.
        findViewById<RecyclerView>(R.id.mRvVideoOut).addItemDecoration(CommItemDecoration.createVertical(context,0, ViewHelper.dip2px(context,2f)))
        findViewById<RecyclerView>(R.id.mRvAudioOut).addItemDecoration(CommItemDecoration.createVertical(context,0, ViewHelper.dip2px(context,2f)))
        // Both adapters start empty and are filled later by getChildVideo's asynchronous
        // responses.
        mVideoOutAdapter = SourceSelectAdapter(R.layout.av_dialog_broadcast_child,arrayListOf())
        findViewById<RecyclerView>(R.id.mRvVideoOut).adapter =mVideoOutAdapter
        mAudioOutAdapter = SourceSelectAdapter(R.layout.av_dialog_broadcast_child,arrayListOf())
        findViewById<RecyclerView>(R.id.mRvAudioOut).adapter =mAudioOutAdapter
        // Both buttons share one wrapped listener, and onClick tells them apart by view id.
        val listener = PreventShakeListener(this)
        findViewById<Button>(R.id.btn_ok).setOnClickListener(listener)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(listener)
        mVideoOutAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ) {
                // Tapping a checked row unchecks it, while tapping an unchecked row checks it and
                // clears every other row, so at most one row stays checked. For rows [A checked,
                // B], tapping B gives [A off, B on], and tapping B again leaves none checked.
                if ((mVideoOutAdapter.data[i] as MonitorDevice).check){
                    (mVideoOutAdapter.data[i] as MonitorDevice).check = false
                }else{
                    mVideoOutAdapter.data.forEachIndexed { index, meetingBroadcastDevice ->
                        meetingBroadcastDevice.check = index == i
                    }
                }
                // Refreshes the whole list because up to two rows may have changed state.
                mVideoOutAdapter.notifyDataSetChanged()
            }
        })
        mAudioOutAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ) {
                // Applies the same single-choice rule to the audio list, independently of the
                // video list.
                if ((mAudioOutAdapter.data[i] as MonitorDevice).check){
                    (mAudioOutAdapter.data[i] as MonitorDevice).check = false
                }else{
                    mAudioOutAdapter.data.forEachIndexed { index, meetingBroadcastDevice ->
                        meetingBroadcastDevice.check = index == i
                    }
                }
                mAudioOutAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Each call starts a new load that appends to whatever rows the lists already hold; a null
     * flag is sent as an empty string.
     */
    fun setData(bean:MeetingDevice){
        this.mBean= bean
        val flag = bean.flag
        getChildVideo(flag?:"",0,null)
    }

    override fun onClick(view: View?) {
        view?.let {v->
            when(v.id){
                R.id.ivClose->{
                    dismiss()
                }
                R.id.btn_ok->{
                    // The click rule keeps at most one checked row per list, so the first checked
                    // row is the only one.
                    val selectVideo = mVideoOutAdapter.data.firstOrNull {
                        it.check
                    }
                    val selectAudio = mAudioOutAdapter.data.firstOrNull {
                        it.check
                    }
                    // If nothing is checked, the device stays as it was and no callback fires, but
                    // the dialog is still dismissed below.
                    if (selectVideo == null && selectAudio == null){
                        //不处理
                    }else{
                        mBean?.let {
                            selectVideo?.let {
                                // The uuid must split on "_" into at least three parts, with
                                // integers as the second and third parts. For example, "x_3_7"
                                // gives input 3 and channel 7; fewer parts or non-numeric text
                                // throws.
                                mBean!!.vInput = it.uuid.split("_")[1].toInt()
                                mBean!!.vInputChannel = it.uuid.split("_")[2].toInt()
                            }
                            selectAudio?.let {
                                mBean!!.aInput = it.uuid.split("_")[1].toInt()
                                mBean!!.aInputChannel = it.uuid.split("_")[2].toInt()
                            }
                        }
                        // The listener is called even when mBean is null.
                        mListener?.clickYes()
                    }
                    dismiss()
                }
            }
        }
    }

    // type 0 loads top-level inputs, type 1 loads the children of the given bean
    private fun getChildVideo(flag:String,type:Int,bean:MonitorDevice?){
        // The request is keyed only by the flag.
        val map = ArrayMap<String,String>()
        map["flag"]=flag
        mCompositeDisposable.add(AvService.instance.getDeviceList(map).compose(RxSchedulers.transformer()).subscribe({
            when(type){
                0->{
                    // For a type 0 load, a false status or empty data leaves both lists unchanged.
                    if (it.isStatus){
                        if (it.data.isNotEmpty()){
                            // Only the videoin and audioin categories are used; entries in any
                            // other category are dropped.
                            it.data.filter { it.sub_category=="videoin" }.let {
                                if (it.isNotEmpty()){
                                    it.forEach {
                                        // A parent with children is not added itself; a type 1
                                        // request fetches its children later, so those rows can
                                        // come after leaf rows that arrive in the same response.
                                        if (it.child>0){
                                            getChildVideo(it.flag,1,it)
                                        }else{
                                            mVideoOutAdapter.data.add(it)
                                        }
                                    }
                                    // Refreshes only for the leaves added synchronously here;
                                    // child rows trigger their own refresh when they arrive.
                                    mVideoOutAdapter.notifyDataSetChanged()
                                }
                            }
                            it.data.filter { it.sub_category=="audioin" }.let {
                                if (it.isNotEmpty()){
                                    it.forEach {
                                        if (it.child>0){
                                            getChildVideo(it.flag,1,it)
                                        }else{
                                            mAudioOutAdapter.data.add(it)
                                        }
                                    }
                                    mAudioOutAdapter.notifyDataSetChanged()
                                }
                            }

                        }
                    }
                }
                // For a type 1 load, bean is the parent whose children were requested.
                1->{
                    if (it.isStatus && it.data.isNotEmpty()){
                        // Children of a video parent have their name replaced by fullname.
                        // Children of any other parent go to the audio list with their names
                        // unchanged.
                        if (bean?.sub_category=="videoin"){
                            it.data.forEach {
                                it.name = it.fullname
                            }
                            mVideoOutAdapter.data.addAll(it.data)
                            mVideoOutAdapter.notifyDataSetChanged()
                        }else{
                            mAudioOutAdapter.data.addAll(it.data)
                            mAudioOutAdapter.notifyDataSetChanged()
                        }
                    }else{
                        if (bean?.sub_category=="videoin"){
                            mVideoOutAdapter.data.add(bean)
                            mVideoOutAdapter.notifyDataSetChanged()
                        }else{
                            mAudioOutAdapter.data.add(bean)
                            mAudioOutAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        },{
            // On a network error the trace is only printed, and no row is added for the parent
            // whose children were being requested.
            it.printStackTrace()
        }))
    }

    /**
     * Type 0 shows both sections, 1 shows only video and 2 shows only audio. Any other value hides
     * both sections.
     */
    fun setSelectType(type:Int){
        findViewById<TextView>(R.id.tvVideoIn).visibility = if (type in arrayOf(0,1)) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.mRvVideoOut).visibility = if (type in arrayOf(0,1)) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvAudioTitle).visibility = if (type in arrayOf(0,2)) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.mRvAudioOut).visibility = if (type in arrayOf(0,2)) View.VISIBLE else View.GONE
    }

    /**
     * Cancels pending requests so late responses do not modify the adapters after the dialog
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mCompositeDisposable.dispose()
    }
}
