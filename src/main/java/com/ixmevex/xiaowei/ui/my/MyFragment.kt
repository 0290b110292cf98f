/*
 * Shows the signed-in user's profile screen and links out to the screens reached from it. The
 * avatar, name and mobile number come from a login record that is loaded once, on first access.
 * There are four rows: account details, customer service, the notice list and alarm notice
 * settings. initView fills the header and sizes it to clear the status bar. initEvent sends clicks
 * from all four rows through one PreventShakeListener wrapping this fragment into onClick, which
 * picks the target screen by view id.
 */
package com.ixmevex.xiaowei.ui.my

import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.ui.common.UserInfoActivity
import com.ixmevex.basemodule.mvp.view.EmptyView
import com.ixmevex.basemodule.utils.GlideCircleTransform
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.ui.my.alarm_setting.AlarmNoticeSettingActivity
import com.ixmevex.xiaowei.ui.my.customer.CustomerActivity
import com.tencent.bugly.Bugly

import kotlinx.android.synthetic.main.xw_fragment_my.*

/**
 * 我的
 */
class MyFragment : BaseMvpLazyLoadFragment<EmptyPresenter>(), View.OnClickListener, EmptyView {

    // Loaded lazily, then cached for the fragment's life, so a login change after first access is
    // not seen here. It is null when getLoginBean finds no record for the key.
    private val mUser: LoginBean? by lazy {
        RouteUtils.getLoginBean(AppConfig.getFireLoginKey())
    }

    override fun createPresenter(): EmptyPresenter {
        return EmptyPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.xw_fragment_my
    }
    override fun initView() {
        // The blank check returns early for a null, empty or whitespace avatar, so Glide only gets
        // a real value. Reaching the load also means mUser and its info are non-null, which makes
        // the mUser!! below hold.
        mUser?.info?.avatar.let {
            if (it.isNullOrBlank()) {
                return@let
            }
            Glide.with(this)
                    .load(mUser!!.info.avatar)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.xw_headportrait)
                            .transform(GlideCircleTransform())
                    )
                    .into(ivHead)
        }
        // A missing user or info shows empty text instead of "null".
        tvName.text = mUser?.info?.username ?: ""
        tvAccount.text = mUser?.info?.mobile ?: ""
        // extend the header below the status bar
        val statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
        // The header height is 48dp plus the status bar height. For example, if dip2px turns 48dp
        // into 144px at density 3 and the status bar is 72px, the header is 216px.
        clHead.layoutParams.height = ViewHelper.dip2px(Bugly.applicationContext, 48f) + statusBarHeight
    }

    override fun initEvent() {
        val listener = PreventShakeListener(this)
        clAccount.setOnClickListener(listener)
        clClient.setOnClickListener(listener)
        clNotice.setOnClickListener(listener)
        clAlarmNotice.setOnClickListener(listener)
    }

    // A null view gives a null id, which matches no branch, so nothing happens.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.clAccount -> {
                val intent = Intent(activity, UserInfoActivity::class.java)
                // These string keys, "host", "key" and "headColor", are how the base URL, login
                // key and primary color are passed to UserInfoActivity.
                intent.putExtra("host", AppConfig.getBaseUrl())
                intent.putExtra("key", AppConfig.getFireLoginKey())
                // context!! throws if the fragment is no longer attached when the click arrives.
                intent.putExtra("headColor", ContextCompat.getColor(context!!, R.color.xw_colorPrimary))
                startActivity(intent)
            }
            R.id.clClient -> {
                val intent = Intent(activity, CustomerActivity::class.java)
                startActivity(intent)
            }
            R.id.clNotice -> {
                val intent = Intent(activity, NoticeActivity::class.java)
                startActivity(intent)
            }
            R.id.clAlarmNotice->{
                startActivity(Intent(activity,AlarmNoticeSettingActivity::class.java))
            }
        }
    }
}
