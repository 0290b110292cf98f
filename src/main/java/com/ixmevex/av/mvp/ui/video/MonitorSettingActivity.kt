/*
 * Lets the user choose a video codec and a quality level for monitoring, then stores both.
 * initView loads the stored pair into mCode and mMode and shows the check icon that matches each.
 * onClick changes those fields and icons as rows are tapped. Nothing is written until btnSave
 * passes both fields to setMonitorVideoParameter.
 */
package com.ixmevex.av.mvp.ui.video

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixmevex.av.R
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.basemodule.mvp.view.EmptyView
import kotlinx.android.synthetic.main.av_activity_monitor_setting.*
import sdk.P2PUtils

/**
 * 监控设置：选择视频编码（"3" H264 / "4" H265）与画质（"2" 低 / "7" 中 / "10" 高）
 */
class MonitorSettingActivity : BaseMvpActivity<EmptyPresenter>(), View.OnClickListener, EmptyView {

    override fun createPresenter(): EmptyPresenter {
        return EmptyPresenter(this)
    }

    /**
     * Holds the selected codec as "3" or "4", with mMode holding "2", "7" or "10"; both stay empty
     * until initView fills them.
     */
    private var mCode = ""
    private var mMode = ""

    override fun getLayoutId(): Int {
        return R.layout.av_activity_monitor_setting
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.base_monitor_setting)

        val parameter = P2PUtils.getMonitorVideoParameter(applicationContext)

        // Index 0 of the stored parameters is the codec and index 1 is the quality; a null entry
        // becomes "", which hides every icon in its group.
        mCode = parameter[0] ?: ""
        setCodeVisible(mCode)
        mMode = parameter[1] ?: ""
        setModeVisible(mMode)
    }

    private fun setCodeVisible(code: String?) {
        // Only the icon whose value equals code is shown, so at most one of the pair is visible;
        // any other value hides both.
        iv_264.visibility = if (code == "3") View.VISIBLE else View.GONE
        iv_265.visibility = if (code == "4") View.VISIBLE else View.GONE
    }

    private fun setModeVisible(mode: String?) {
        iv_low.visibility = if (mode == "2") View.VISIBLE else View.GONE
        iv_mid.visibility = if (mode == "7") View.VISIBLE else View.GONE
        iv_high.visibility = if (mode == "10") View.VISIBLE else View.GONE
    }


    override fun initEvent() {
        super.initEvent()
        // Each selectable row, the save button and the back arrow route their clicks to this
        // activity's onClick through PreventShakeListener.
        rl_h264.setOnClickListener(PreventShakeListener(this))
        rl_h265.setOnClickListener(PreventShakeListener(this))
        rlLow.setOnClickListener(PreventShakeListener(this))
        rlMid.setOnClickListener(PreventShakeListener(this))
        rlHigh.setOnClickListener(PreventShakeListener(this))
        btnSave.setOnClickListener(PreventShakeListener(this))
        findViewById<ImageView>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_h264 -> {
                mCode = "3"
                setCodeVisible(mCode)
            }

            R.id.rl_h265 -> {
                mCode = "4"
                setCodeVisible(mCode)
            }

            R.id.rlLow -> {
                mMode = "2"
                setModeVisible(mMode)
            }

            R.id.rlMid -> {
                mMode = "7"
                setModeVisible(mMode)
            }

            R.id.rlHigh -> {
                mMode = "10"
                setModeVisible(mMode)
            }

            // Leaves without saving, so any row picked on this screen is dropped.
            R.id.mainHeadBack -> {
                onBackPressed()
            }

            R.id.btnSave -> {
                // Saves the current fields as they are, which can be "" if nothing was stored and
                // no row was picked; the last two arguments are null.
                P2PUtils.setMonitorVideoParameter(applicationContext, mCode, mMode, null, null)
                onBackPressed()
            }
        }
    }
}
