/*
 * Shows the app's icon, label and version name, and lets the user go back or start an update
 * check. The layout comes from getLayoutId. initData fills the views from the package manager.
 * initEvent sends clicks from both buttons to onClick.
 */
package com.ixmevex.basemodule.mvp.ui.common

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.tencent.bugly.beta.Beta
import kotlinx.android.synthetic.main.base_activity_version_info.*

@Route(path = "/base/VersionInfoActivity")
class VersionInfoActivity:BaseActivity(), View.OnClickListener{
    override fun getLayoutId(): Int {
        return R.layout.base_activity_version_info
    }

    override fun initData() {
        super.initData()
        val pm = application.packageManager
        val info = pm.getApplicationInfo(packageName, 0)
        val icon = pm.getApplicationIcon(info)
        ivAppIcon.setImageDrawable(icon)
        tvTitle.text = getString(info.labelRes)
        val versionName = pm.getPackageInfo(packageName, 0).versionName
        // With versionName 1.2.0 this yields the localized current-version label, a colon, a space
        // and 1.2.0.
        tvVersion.text = String.format("%s: %s", getString(R.string.base_current_version), versionName)
    }

    override fun initEvent() {
        super.initEvent()
        // One listener wraps this activity for both buttons, so every click on either ends up in
        // onClick below.
        val preventShakeListener = PreventShakeListener(this)
        mainHeadBack.setOnClickListener(preventShakeListener)
        btnCheckUpdate.setOnClickListener(preventShakeListener)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> onBackPressed()
            R.id.btnCheckUpdate -> {
                // Starts an upgrade check through Bugly's Beta module.
                Beta.checkUpgrade(true, false)
            }
        }
    }
}
