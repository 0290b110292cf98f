/*
 * Manages a meeting's video and audio input sources as two lists of MeetingDevice, each shown in
 * its own RecyclerView through an InputSourceAdapter. The add buttons open a device picker for a
 * result, and onActivityResult turns the picked device into a MeetingDevice and appends it to the
 * matching list. Tapping an item child in either list marks that device current and moves it to
 * the front. After every change, hideMessageView posts the full configuration of both lists as
 * JSON on the default EventBus, so subscribers always get the whole current state.
 */
package com.ixmevex.av.mvp.ui.meeting

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.ixmevex.av.R
import com.ixmevex.av.adapter.InputSourceAdapter
import com.ixmevex.av.bean.InputInfo
import com.ixmevex.av.bean.InputInformation
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.ViewHelper
import entity.MeetingDevice
import kotlinx.android.synthetic.main.av_activity_input_manager.*
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class InputManagerActivity : BaseActivity(), View.OnClickListener {

    /**
     * 视频输入源适配器
     */
    private val videoAdapter by lazy {
        // Created on first access. The backing mutable list is edited directly by this activity,
        // so each edit must be followed by a notify call.
        InputSourceAdapter(R.layout.av_item_input_source, mutableListOf())
    }

    /**
     * 音频输入源适配器
     */
    private val audioAdapter by lazy {
        InputSourceAdapter(R.layout.av_item_input_source, mutableListOf())
    }

    /**
     * These request codes tell onActivityResult whether a picked device goes to the video list or
     * the audio list.
     */
    private val videoRequestCode = 77
    private val audioRequestCode = 76

    override fun onClick(v: View?) {
        when (v?.id) {
            //返回
            R.id.mainHeadBack -> finish()
            //添加音频
            R.id.ivAudioAdd -> {
                // The same Auth is sent for both audio and video picks; only the filter differs.
                val auth = Auth(
                    name = getString(R.string.av_select_in),
                    value = "deviceSelect",
                    url_value = "device/device/index",
                    module = "org"
                )

                //筛选条件
                val filter = HashMap<String, String>()
                // The filter limits the picker to online devices in category "video" whose
                // sub_category is "audioin". The video branch uses "videoin" instead.
                filter["category"] = "video"
                filter["sub_category"] = "audioin"
                filter["isonline"] = "1"

                // Starting the picker for a result makes its reply arrive in onActivityResult with
                // audioRequestCode.
                ARouter.getInstance().build("/fire/DispatchListActivity")
                    .withSerializable("auth", auth)
                    .withSerializable("filter", filter as Serializable)
                    .navigation(this,audioRequestCode)
            }
            //添加视频
            R.id.ivVideoAdd -> {
                val auth = Auth(
                    name = getString(R.string.av_select_in),
                    value = "deviceSelect",
                    url_value = "device/device/index",
                    module = "org"
                )

                //筛选条件
                val filter = HashMap<String, String>()
                filter["category"] = "video"
                filter["sub_category"] = "videoin"
                filter["isonline"] = "1"

                ARouter.getInstance().build("/fire/DispatchListActivity")
                    .withSerializable("auth", auth)
                    .withSerializable("filter", filter as Serializable)
                    .navigation(this,videoRequestCode)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.av_activity_input_manager


    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.av_input_source_configuration)
        videoInputRv.layoutManager = LinearLayoutManager(applicationContext)
        audioInputRv.layoutManager = LinearLayoutManager(applicationContext)
        // Both lists get a 1dp vertical divider; dip2px converts the 1dp into pixels.
        videoInputRv.addItemDecoration(
            CommItemDecoration.createVertical(
                applicationContext,
                0xFFCCCCCC.toInt(),
                ViewHelper.dip2px(applicationContext, 1f)
            )
        )
        audioInputRv.addItemDecoration(
            CommItemDecoration.createVertical(
                applicationContext,
                0xFFCCCCCC.toInt(),
                ViewHelper.dip2px(applicationContext, 1f)
            )
        )
        //初始化视频数据
        videoAdapter.data.addAll(intent.getSerializableExtra("v") as ArrayList<MeetingDevice>)
        //初始化音频数据
        audioAdapter.data.addAll(intent.getSerializableExtra("a") as ArrayList<MeetingDevice>)

        // Adapters are attached only after their data has been filled from the "v" and "a" extras
        // of the launching intent.
        videoInputRv.adapter = videoAdapter
        audioInputRv.adapter = audioAdapter
    }

    override fun initEvent() {
        super.initEvent()
        // One wrapper around this activity serves all three views, so onClick still tells them
        // apart by view id.
        val listener = PreventShakeListener(this)
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(listener)
        ivAudioAdd.setOnClickListener(listener)
        ivVideoAdd.setOnClickListener(listener)

        //选中的输入源移到列表首位
        videoAdapter.setOnItemChildClickListener { adapter, _, position ->
            videoAdapter.data.forEachIndexed { index, meetingDevice ->
                meetingDevice.current = index == position
            }
            // The current flag is set by the pre-move positions, and then the chosen device is
            // moved to the front. Example: [A, B, C] with position 2 sets only C current and gives
            // [C, A, B].
            val remove = videoAdapter.data.removeAt(position)
            videoAdapter.data.add(0, remove)
            // Both the flags and the order have changed, so the whole list is refreshed.
            adapter.notifyDataSetChanged()
            hideMessageView()
        }
        audioAdapter.setOnItemChildClickListener { adapter, _, position ->
            audioAdapter.data.forEachIndexed { index, meetingDevice ->
                meetingDevice.current = index == position
            }
            val remove = audioAdapter.data.removeAt(position)
            audioAdapter.data.add(0, remove)
            adapter.notifyDataSetChanged()
            hideMessageView()
        }
    }

    //通过EventBus发送当前的输入源配置
    private fun hideMessageView() {
        // Both adapters' lists are wrapped in one InputInfo, which Gson turns into a JSON string
        // inside InputInformation. Every post carries the complete configuration, not only the
        // change.
        EventBus.getDefault().post(
            InputInformation(
                Gson().toJson(
                    InputInfo(
                        videoAdapter.data as ArrayList<MeetingDevice>,
                        audioAdapter.data as ArrayList<MeetingDevice>
                    )
                )
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Nothing happens when no data intent comes back. The resultCode is not checked.
        data?.let {
            val device = MeetingDevice()
            //设备名称
            device.deviceName = it.getStringExtra("selectName")
            val path = it.getStringExtra("uuid")

            //设备数据
            val s = path.split("_")
            // The "uuid" extra holds fields joined by underscores. Example: "X_3_1" splits into
            // ["X", "3", "1"], giving uuid "X", input 3 and channel 1.
            device.uuid = s[0]

            if(requestCode == audioRequestCode){//音频通道
                // The second and third fields are parsed as the audio input and its channel.
                device.aInput = s[1].toInt()
                device.aInputChannel = s[2].toInt()

                //添加到列表中
                audioAdapter.data.add(device)
                // The new device is appended at the end, so the current device at the front stays
                // in place.
                audioAdapter.notifyDataSetChanged()
            }
            else if(requestCode == videoRequestCode){//视频通道
                device.vInput = s[1].toInt()
                device.vInputChannel = s[2].toInt()

                //添加到列表中
                videoAdapter.data.add(device)
                videoAdapter.notifyDataSetChanged()
            }
            // This post runs for any request code once data is present, even if neither list
            // changed.
            hideMessageView()
        }
    }
}
