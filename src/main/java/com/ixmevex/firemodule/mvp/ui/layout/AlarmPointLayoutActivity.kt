/*
 * Loads one alarm point by the intent's id through AlarmPointLayoutPresenter and fills the labels
 * in getDetailComplete. The three action buttons call setProtect with a type code.
 * setProtectCompelte picks the success message from that code and loads the detail again, so the
 * labels show the new state. A progress dialog is shown before every presenter call and dismissed
 * in its callback.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.view.View
import android.widget.TextView
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.presenter.AlarmPointLayoutPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.view.AlarmPointLayoutView
import com.ixmevex.net.bean.HttpResult

/**
 * An alarm point (extra id, from the alarm layer list): its name, org, type, alarm and protect
 * state and devices, and its protect, unprotect and clear-alarm actions. Each action shows its
 * own message on success and loads the point again.
 */
class AlarmPointLayoutActivity : FireBaseMvpActivity<AlarmPointLayoutPresenter>(), AlarmPointLayoutView, View.OnClickListener {

    /**
     * 0 when the extra is missing. The same id is used for the detail and for every action.
     */
    private val pointId by lazy { intent.getIntExtra("id", 0) }

    override fun getLayoutId() = R.layout.fire_activity_alarm_point_layout

    override fun createPresenter() = AlarmPointLayoutPresenter(this)

    override fun initView() {
        // The labels stay empty until getDetailComplete runs.
        progressDialog.show()
        mvpPresenter.getAlarmPointDetail(pointId)
    }

    override fun initEvent() {
        listOf(R.id.mainHeadBack, R.id.btnProtect, R.id.btnUnprotect, R.id.btnClear).forEach {
            findViewById<View>(it).setOnClickListener(PreventShakeListener(this))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> onBackPressed()
            // The type codes 1, 2 and 3 are passed unchanged to setProtect and come back in
            // setProtectCompelte, where they choose the message.
            R.id.btnProtect -> protect(1)
            R.id.btnUnprotect -> protect(2)
            R.id.btnClear -> protect(3)
        }
    }

    private fun protect(type: Int) {
        progressDialog.show()
        mvpPresenter.setProtect(pointId, type)
    }

    override fun getDetailComplete(result: HttpResult<FireBean>) {
        progressDialog.dismiss()
        val point = result.data
        // A failed status or missing data only shows the server message and leaves the labels as
        // they were.
        if (!result.isStatus || point == null) {
            AppUtils.showToast(applicationContext, result.msg)
            return
        }
        findViewById<TextView>(R.id.tvTitle).text = point.name
        findViewById<TextView>(R.id.tvOrg).text = "${getString(R.string.base_belong_org)}:${point.orgname ?: ""}"
        findViewById<TextView>(R.id.tvType).text = "${getString(R.string.fire_point_type)}:${point.t_name ?: ""}"
        // Only the string "1" counts as alarming; any other value, including null, reads as
        // normal.
        findViewById<TextView>(R.id.tvAlarm).text = "${getString(R.string.fire_alarm_status)}:" +
                getString(if (point.isalarm == "1") R.string.base_alarm else R.string.base_normal)
        // protected must be exactly 1 to show the fortified text; every other value shows the
        // removal text.
        findViewById<TextView>(R.id.tvProtect).text = getString(if (point.protected == 1) R.string.fire_fortified else R.string.fire_removal)
        // One device per line, using the full name, then the name, then a blank. Null devices
        // leave the text null.
        findViewById<TextView>(R.id.tvDevices).text = point.devices?.joinToString("\n") { it.fullname ?: it.name ?: "" }
    }

    override fun setProtectCompelte(result: HttpResult<Void>, type: Int) {
        progressDialog.dismiss()
        if (result.isStatus) {
            // Any type other than 2 or 3 shows the set-protect message.
            AppUtils.showToast(applicationContext, getString(when (type) {
                2 -> R.string.fire_unset_protect_succeed
                3 -> R.string.fire_clear_alarm_succeed
                else -> R.string.fire_set_protect_succeed
            }))
            mvpPresenter.getAlarmPointDetail(pointId)
        } else {
            AppUtils.showToast(applicationContext, result.msg)
        }
    }
}
