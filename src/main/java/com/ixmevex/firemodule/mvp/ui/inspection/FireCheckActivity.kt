package com.ixmevex.firemodule.mvp.ui.inspection

import android.app.Activity
import android.content.Intent
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.firemodule.mvp.ui.common.NfcActivity
import com.ixmevex.net.RxSchedulers
import org.greenrobot.eventbus.EventBus

/**
 * 巡检: the patrol-point NFC check of a started task (extra "id" is the plan id). Each patrol
 * point tag read by NfcActivity (mode 0) is reported as checked without trouble for the plan.
 */
class FireCheckActivity : FireBaseActivity() {

    private val planId by lazy { intent.getIntExtra("id", 0) }

    override fun getLayoutId() = R.layout.fire_activity_check

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_patrol_check)
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnScan).setOnClickListener {
            startActivityForResult(Intent(this, NfcActivity::class.java).putExtra("type", 0), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val point = data?.getSerializableExtra("nfcBean") as? FireBean
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || point == null) return
        progressDialog.show()
        val params = ArrayMap<String, String?>()
        params["plan_id"] = planId.toString()
        params["objtype"] = "4"
        params["objid"] = point.point_id ?: point.id?.toString()
        params["org_id"] = point.org_id
        params["status"] = "success"
        compositeDisposable.add(ApiServiceFactory.getFireTaskService().submitReport(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                progressDialog.dismiss()
                val msg = if (it.isStatus) getString(R.string.fire_point_checked, point.name ?: "") else it.msg
                findViewById<TextView>(R.id.tvResult).text = msg
                AppUtils.showToast(applicationContext, msg)
                if (it.isStatus) EventBus.getDefault().post(ListItemChange())
            }, {
                progressDialog.dismiss()
                AppUtils.showToast(applicationContext, it.message)
            }))
    }
}
