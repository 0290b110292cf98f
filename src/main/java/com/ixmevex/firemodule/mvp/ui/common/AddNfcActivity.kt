/*
 * Binds the NFC tag passed as extra "nfcTag" to a patrol point. Tapping the point opens
 * DispatchListActivity as a picker, and its RESULT_OK answer sets mPointId and the shown name.
 * submit then sends the tag and the point id to the url_value of extra "auth", and the screen
 * finishes on success.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.net.RxSchedulers
import java.io.Serializable

/**
 * 绑定NFC: binds the scanned tag `nfcTag` to a patrol point picked from the list, through the
 * endpoint of `auth` (url_value).
 */
class AddNfcActivity : FireBaseActivity(), View.OnClickListener {

    private val mAuth by lazy { intent.getSerializableExtra("auth") as? Auth }
    private val mTag by lazy { intent.getStringExtra("nfcTag") ?: "" }
    /**
     * Null until a point is picked; submit refuses to send without it.
     */
    private var mPointId: String? = null

    override fun getLayoutId(): Int = R.layout.fire_activity_add_nfc

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = mAuth?.title
        findViewById<TextView>(R.id.tvNfc).text = mTag
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(this)
        findViewById<View>(R.id.tvPoint).setOnClickListener(this)
        findViewById<View>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> onBackPressed()
            R.id.tvPoint -> {
                val intent = Intent(this, DispatchListActivity::class.java)
                // The built node makes DispatchListActivity show the org list of patrol points as
                // a picker of type patrolSelect, which answers with select and selectName.
                intent.putExtra("auth", Auth(title = getString(R.string.fire_select_patrol_point), value = "patrolSelect",
                    url_value = "patrol/patrol/index", module = "org") as Serializable)
                startActivityForResult(intent, REQUEST_POINT)
            }
            R.id.btnSubmit -> submit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_POINT && resultCode == Activity.RESULT_OK && data != null) {
            // select is the point id and selectName is the text shown for it.
            mPointId = data.getStringExtra("select")
            findViewById<TextView>(R.id.tvPoint).text = data.getStringExtra("selectName")
        }
    }

    private fun submit() {
        val id = mPointId
        // A blank id stops here just like a missing one, with the prompt to pick a point.
        if (id.isNullOrBlank()) {
            AppUtils.showToast(applicationContext, getString(R.string.fire_select_patrol_point))
            return
        }
        progressDialog.show()
        // A missing auth sends an empty url; the dialog is dismissed on both the answer and an
        // error.
        compositeDisposable.add(ApiServiceFactory.getNfcService().bindNfc(mAuth?.url_value ?: "", mTag, id)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                progressDialog.dismiss()
                AppUtils.showToast(applicationContext, it.msg)
                // On a failed status the screen stays open with the server's message.
                if (it.isStatus) finish()
            }, {
                progressDialog.dismiss()
                AppUtils.showToast(applicationContext, it.message)
            }))
    }

    companion object {
        private const val REQUEST_POINT = 1
    }
}
