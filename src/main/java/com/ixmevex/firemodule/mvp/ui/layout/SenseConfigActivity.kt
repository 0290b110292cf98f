package com.ixmevex.firemodule.mvp.ui.layout

import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.net.RxSchedulers

/**
 * A sensor's settings (extras "name", "uuid"): its report interval and accuracy, read from the
 * server and saved back; a blank field keeps the server's value.
 */
class SenseConfigActivity : FireBaseActivity() {

    private val uuid by lazy { intent.getStringExtra("uuid") ?: "" }

    override fun getLayoutId(): Int = R.layout.fire_activity_sense_config

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name") ?: getString(R.string.fire_sense_config)
    }

    override fun initData() {
        super.initData()
        compositeDisposable2.add(ApiServiceFactory.getDeviceService().getSenseConfig(uuid)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                if (it.isStatus && it.data != null) {
                    findViewById<EditText>(R.id.etInter).setText(it.data.interval)
                    findViewById<EditText>(R.id.etAcc).setText(it.data.accuracy)
                }
            }, {}))
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.btnSure).setOnClickListener { save() }
    }

    private fun save() {
        val fields = ArrayMap<String, String?>()
        fields["uuid"] = uuid
        val interval = findViewById<EditText>(R.id.etInter).text.toString()
        val accuracy = findViewById<EditText>(R.id.etAcc).text.toString()
        if (!TextUtils.isEmpty(interval)) fields["interval"] = interval
        if (!TextUtils.isEmpty(accuracy)) fields["accuracy"] = accuracy
        compositeDisposable2.add(ApiServiceFactory.getDeviceService().setSenseConfig(fields)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                AppUtils.showToast(this, if (it.isStatus) getString(R.string.base_setting_succeed) else it.msg)
            }, { AppUtils.showToast(this, it.message) }))
    }
}
