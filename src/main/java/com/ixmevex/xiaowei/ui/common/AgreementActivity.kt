/*
 * Shows the agreement text from its layout.
 */
package com.ixmevex.xiaowei.ui.common

import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.xiaowei.R

/**
 * The user agreement, opened from the login screen.
 */
class AgreementActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.xw_activity_agreement
}
