/*
 * Shows the organization overview for the current user. initView sets up the header and starts the
 * request, and the presenter then calls back with either the overview or a failure message.
 */
package com.ixmevex.xiaowei.ui.my.customer

import android.widget.TextView
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.bean.OrgBean
import kotlinx.android.synthetic.main.xw_activity_customer.*

/**
 * 客户信息: 当前用户所属机构的概览
 */
class CustomerActivity : BaseMvpActivity<CustomerActivityPresenter>(), CustomerActivityView {

    override fun createPresenter(): CustomerActivityPresenter = CustomerActivityPresenter(this)

    override fun getLayoutId(): Int = R.layout.xw_activity_customer

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.xw_client)
        mainHeadBack.setOnClickListener { finish() }
        // Asked for once, on creation. Nothing here repeats the request.
        presenter.getOrgOverview()
    }

    override fun getOrgOverviewSucceed(data: OrgBean) {
        // Missing text fields show empty. Missing counts on the lines below show 0 rather than
        // blank.
        tvOrgName.text = data.name ?: ""
        tvAddress.text = data.address ?: ""
        tvLinkman.text = data.linkman ?: ""
        tvMobile.text = data.mobile ?: ""
        tvDeviceNum.text = (data.devicenum ?: 0).toString()
        tvUserNum.text = (data.usernum ?: 0).toString()
    }

    override fun getOrgOverviewFailed(msg: String?) {
        // Shows whatever message the presenter passes, which may be null.
        AppUtils.showToast(applicationContext, msg)
    }
}
