/*
 * Reads a host's report interval and accuracy into two edit fields, then writes the edited values
 * back through the device service. The "uuid" extra keys both the read in initData and the write
 * in save. Both subscriptions go into compositeDisposable. A successful save closes the screen.
 */
package com.ixmevex.firemodule.mvp.ui.layout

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
 * The sensor configuration of a host (extras uuid, name): its report interval and accuracy, read
 * from and saved to the server.
 */
class SenseConfigActivity : FireBaseActivity() {

    /**
     * A missing "uuid" extra becomes an empty string, which is then sent in both requests.
     */
    private val uuid by lazy { intent.getStringExtra("uuid") ?: "" }

    override fun getLayoutId() = R.layout.fire_activity_sense_config

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name") ?: getString(R.string.fire_sense_config)
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.btnSure).setOnClickListener { save() }
    }

    override fun initData() {
        super.initData()
        compositeDisposable.add(ApiServiceFactory.getDeviceService().getSenseConfig(uuid)
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    // A failed or empty read leaves the fields as the layout has them, with no
                    // message; only transport errors are shown.
                    if (it.isStatus && it.data != null) {
                        findViewById<EditText>(R.id.etInterval).setText(it.data!!.interval)
                        findViewById<EditText>(R.id.etAccuracy).setText(it.data!!.accuracy)
                    }
                }, { AppUtils.showToast(applicationContext, it.message) }))
    }

    private fun save() {
        // The progress dialog is dismissed in both the success and error callbacks.
        progressDialog.show()
        compositeDisposable.add(ApiServiceFactory.getDeviceService().setSenseConfig(ArrayMap<String, String?>().apply {
            put("uuid", uuid)
            // Field text is sent as typed and is not checked here, so empty strings can be sent.
            put("interval", findViewById<EditText>(R.id.etInterval).text.toString())
            put("accuracy", findViewById<EditText>(R.id.etAccuracy).text.toString())
        }).compose(RxSchedulers.ioToMain())
                .subscribe({
                    progressDialog.dismiss()
                    // The server's message is shown on success and failure alike.
                    AppUtils.showToast(applicationContext, it.msg)
                    // The screen closes only when the status is true, so a failed save keeps the
                    // input for another try.
                    if (it.isStatus) finish()
                }, {
                    progressDialog.dismiss()
                    AppUtils.showToast(applicationContext, it.message)
                }))
    }
}
