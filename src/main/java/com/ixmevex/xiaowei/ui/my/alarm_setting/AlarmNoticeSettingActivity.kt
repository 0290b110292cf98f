/*
 * Lets the user switch three alarm notice channels on or off, with each channel stored as one bit
 * of the cached login info's notices value. initView builds the items from the cached value, and
 * initEvent attaches a listener that rebuilds the whole value and sends it to the server on every
 * switch change. On success the cache takes the new value. On failure or error, restoreChecks
 * resets the switches from the cache. initEvent expects initView to have set the lateinit mAdapter
 * first.
 */
package com.ixmevex.xiaowei.ui.my.alarm_setting

import android.annotation.SuppressLint
import android.util.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.LoginUserInfoUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RxSchedulers
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.api.CommonService
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.xw_activity_alarm_notice_setting.*

class AlarmNoticeSettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.xw_activity_alarm_notice_setting

    private lateinit var mAdapter : AlarmNoticeAdapter

    override fun initView() {
        super.initView()
        tvTitle.text = getString(R.string.xw_alarm_notice_setting)
        val bean = RouteUtils.getLoginBean(AppConfig.fireLoginKey)
        // notices is a bitmask, one bit per item value
        val notices = bean?.info?.notices?:0
        val arrayList = ArrayList<AlarmNotice>()
        // Each flag is (notices and value) == value, because infix and binds tighter than ==. For
        // example, stored notices 5 checks the message and phone voice items and leaves WeChat
        // unchecked.
        arrayList.add(AlarmNotice(getString(R.string.xw_msg_notice),1,notices and 1 == 1))
        arrayList.add(AlarmNotice(getString(R.string.xw_wechat_msg),2,notices and 2 == 2))
        arrayList.add(AlarmNotice(getString(R.string.xw_phone_voice_notice),4,notices and 4 == 4))
        mAdapter = AlarmNoticeAdapter(R.layout.xw_item_alarm_notice,arrayList)
        mRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mRecyclerView.addItemDecoration(CommItemDecoration.createVertical(applicationContext, 0xffcccccc.toInt(), 1))
        mRecyclerView.adapter = mAdapter
    }

    override fun initEvent() {
        super.initEvent()
        mAdapter.mCheckChangeListener = object : AlarmNoticeAdapter.Companion.CheckChangeListener {
            override fun change(check: Boolean,bean : AlarmNotice,position : Int) {
                // The value is rebuilt from every item's flag, not just the changed one, so the
                // listener's arguments go unused. For example, message and WeChat checked gives 1
                // or 2 = 3.
                var notices = 0
                for (itemBean in mAdapter.data) {
                    if(itemBean.checked) {
                        notices = notices or itemBean.value
                    }
                }
                saveSetting(notices)
            }
        }
        mainHeadBack.setOnClickListener { finish() }
    }

    @SuppressLint("CheckResult")
    private fun saveSetting(notices: Int) {
        val bean = RouteUtils.getLoginBean(AppConfig.fireLoginKey)
        val map = ArrayMap<String,String>()
        map["notices"]=notices.toString()
        // The rest of the profile is sent again from the cached login info together with the new
        // notices value.
        map["username"] = bean?.info?.username?:""
        map["mobile"] = bean?.info?.mobile?:""
        map["email"] = bean?.info?.email?:""
        map["avatar"] = bean?.info?.avatar?:""
        map["qqnum"] = bean?.info?.qqnum?:""
        map["address"] = bean?.info?.address?:""
        CommonService.getService().saveSetting(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer{
                // The cached login info is updated only on success. After a failure the switches
                // are reset to the stored notices.
                if(it.isStatus) {
                    // The login bean is read again inside the callback, and only notices is
                    // changed before it is saved.
                    val userBean = RouteUtils.getLoginBean(AppConfig.fireLoginKey)
                    if (userBean != null) {
                        userBean.info?.notices = notices
                        LoginUserInfoUtils.saveLoginUserInfo(applicationContext, AppConfig.fireLoginKey, userBean)
                    }
                } else {
                    restoreChecks()
                }
            }, Consumer { restoreChecks() })
    }

    private fun restoreChecks() {
        val stored = RouteUtils.getLoginBean(AppConfig.fireLoginKey)?.info?.notices ?: 0
        for (itemBean in mAdapter.data) {
            // For example, a stored value of 4 leaves only the phone voice item checked, since 4
            // and 4 == 4 while 4 and 1 == 0.
            itemBean.checked = stored and itemBean.value == itemBean.value
        }
        // Rebinding runs convert, which sets each switch from the restored flag.
        mAdapter.notifyDataSetChanged()
    }
}
