/*
 * Keeps the list of devices to invite: it starts from the "request" extra, grows from the picker's
 * results without repeating a uuid, and tvDevices shows its names one per line after each change.
 * The picker gets the current kind as broadType. Start hands key, kind and list to
 * BroadcastActivity and finishes this screen.
 */
package com.ixmevex.av.mvp.ui.broadcast

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.av.R
import com.ixmevex.av.mvp.callback.CreateBroadcastView
import com.ixmevex.av.mvp.presenter.CreateBroadcastPresenter
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import kotlinx.android.synthetic.main.av_activity_create_broadcast.*

/**
 * 创建广播: the devices picked beforehand ("request"), more added through the picker at
 * "selectPath", and the kind of broadcast; 开始广播 opens BroadcastActivity, which invites them.
 */
@Route(path = "/av/CreateBroadcastActivity")
class CreateBroadcastActivity : BaseMvpActivity<CreateBroadcastPresenter>(), CreateBroadcastView, View.OnClickListener {

    private val REQUEST_DEVICES = 98

    // Lazy, so the intent is first read in initData; a missing extra gives an empty list that the
    // picker's results are added to.
    private val mDevices: ArrayList<MonitorDevice> by lazy {
        intent.getParcelableArrayListExtra("request") ?: arrayListOf<MonitorDevice>()
    }

    override fun createPresenter(): CreateBroadcastPresenter = CreateBroadcastPresenter(this)

    override fun getLayoutId(): Int = R.layout.av_activity_create_broadcast

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.av_create_broadcast)
        // Devices named A and B show as "A" and "B" on two lines.
        tvDevices.text = mDevices.joinToString("\n") { it.name }
    }

    override fun initEvent() {
        super.initEvent()
        // One PreventShakeListener wraps this activity's onClick for all three views.
        PreventShakeListener(this).apply {
            findViewById<View>(R.id.mainHeadBack).setOnClickListener(this)
            btnAdd.setOnClickListener(this)
            btnStart.setOnClickListener(this)
        }
    }

    // The kinds BroadcastActivity knows: 1 audio and video, 2 video, 3 audio.
    private fun type() = when (rgType.checkedRadioButtonId) {
        // A checked button other than these two, or none at all, means kind 1.
        R.id.rbVideo -> 2
        R.id.rbAudio -> 3
        else -> 1
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> finish()
            // The picker's route comes from this screen's own intent; its result returns under
            // REQUEST_DEVICES.
            R.id.btnAdd -> ARouter.getInstance().build(intent.getStringExtra("selectPath"))
                .withInt("type", 1)
                .withInt("broadType", type())
                .navigation(this, REQUEST_DEVICES)
            R.id.btnStart -> {
                // The list is sent as it stands, including devices merged from the picker.
                ARouter.getInstance().build("/av/BroadcastActivity")
                    .withString("key", intent.getStringExtra("key"))
                    .withInt("type", type())
                    .withParcelableArrayList("inviteList", mDevices)
                    .navigation()
                // Finishing right after launching takes this screen off the back stack, so leaving
                // the broadcast does not return here.
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result that has data is merged, whatever its resultCode. For example, [u1, u2] plus
        // a result [u2, u3] gives [u1, u2, u3]; a null bean list adds nothing.
        if (requestCode == REQUEST_DEVICES && data != null) {
            // A device already listed is not added again.
            data.getParcelableArrayListExtra<MonitorDevice>("bean")?.forEach { device ->
                if (mDevices.none { it.uuid == device.uuid }) mDevices.add(device)
            }
            tvDevices.text = mDevices.joinToString("\n") { it.name }
        }
    }
}
