/*
 * Shows the logged-in user's alarm notice switches in a two-column grid and sends changes to the
 * server. A row coded "all" always comes first, and the user's alarmnotice entries follow it only
 * while alarms are accepted. Toggling "all" goes through setAcceptAlarm, which rebuilds the rows
 * and saves the user only on success. Toggling any other row just flips isopen on objects that
 * user.alarmnotice also holds. onStop then saves the user and uploads that list, but only when the
 * "all" row is open.
 */
package com.ixmevex.basemodule.mvp.ui.common

import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.adapter.AlarmNoticeAdapter
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.AlarmNotice
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.LoginUserInfoUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.widget.EaseSwitchButton
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.draleno.library.adapter.base.BaseQuickAdapter
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.base_activity_alarm_notice_setting.*

class AlarmNoticeSettingActivity : BaseActivity(), View.OnClickListener {

    // Loaded once on first use and may be null. A null user falls into the else branch of
    // initView, which shows only an open "all" row.
    private val user: LoginBean? by lazy { RouteUtils.getLoginBean(AppConfig.getFireLoginKey()) }
    private val mAdapter by lazy { AlarmNoticeAdapter(R.layout.base_item_alarm_notice, ArrayList()) }

    override fun getLayoutId(): Int = R.layout.base_activity_alarm_notice_setting

    override fun initView() {
        super.initView()
        tvTitle.text = getString(R.string.base_alarm_notice_setting)
        mRecyclerView.layoutManager = GridLayoutManager(applicationContext, 2)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addItemDecoration(
            CommItemDecoration.createVertical(
                applicationContext,
                0,
                ViewHelper.dip2px(applicationContext, 8f)
            )
        )
        // With acceptAlarm 0 the only row is a closed "all". Otherwise "all" is open and is
        // followed by the user's list. Both branches start from the adapter's empty ArrayList, so
        // "all" lands at index 0 either way.
        if (user?.info?.acceptAlarm == 0) {

            mAdapter.data.let {
                it.clear()
                it.add(AlarmNotice("all",getString(R.string.base_all_remind),0))
            }

        } else {
            mAdapter.data.let {
                it.add(
                    0, AlarmNotice(
                    "all", getString(R.string.base_all_remind),
                    1
                )
                )
                val list =
                    user?.alarmnotice
                if (list != null && list.isNotEmpty())
                    it.addAll(list)
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun initEvent() {
        super.initEvent()
        mainHeadBack.setOnClickListener(PreventShakeListener(this))
        mAdapter.onItemChildClickListener = PreventShakeListener(BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            if (view is EaseSwitchButton) {
                val alarmNotice = mAdapter.data[position]
                // The "all" row is not flipped locally; its state changes only when the server
                // call succeeds. Other rows flip from 1 to 0, and any value other than 1 becomes
                // 1.
                if (alarmNotice.code == "all") {
                    setAcceptAlarm(if (alarmNotice.isopen == 1) 0 else 1)
                } else {
                    alarmNotice.isopen = if (alarmNotice.isopen == 1) 0 else 1
                    mAdapter.notifyDataSetChanged()
                }
            }
        })

    }

    // isAccept is 1 or 0. On success the rows are rebuilt the same way initView builds them, but
    // with a literal label instead of the string resource. acceptAlarm is then updated and the
    // user is saved, which requires user to be non-null.
    private fun setAcceptAlarm(isAccept: Int) {
        progressDialog.show()
        compositeDisposable2.add(
            BaseCommonApiService.getService()
                .setAcceptAlarm(isAccept)
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    progressDialog.dismiss()
                    // On a failed status the server message is shown and the rows and the stored
                    // user stay unchanged.
                    if (it.isStatus) {
                        mAdapter.data.also {
                            it.clear()
                            if (isAccept == 1) {
                                it.add(
                                    0, AlarmNotice(
                                    "all", "全部提醒",
                                    1
                                )
                                )
                                val list =
                                    user?.alarmnotice
                                if (list != null && list.isNotEmpty())
                                    it.addAll(list)
                            } else {
                                it.add(
                                    AlarmNotice(
                                        "all", "全部提醒",
                                        0
                                    )
                                )
                            }

                        }
                        mAdapter.notifyDataSetChanged()
                        user?.info?.acceptAlarm = isAccept
                        LoginUserInfoUtils.saveLoginUserInfo(
                            applicationContext,
                            AppConfig.getFireLoginKey(),
                            user!!
                        )
                    } else {
                        AppUtils.showToast(applicationContext, it.msg)
                    }
                }, {
                    progressDialog.dismiss()
                    AppUtils.showToast(applicationContext, it.message)
                })
        )
    }

    override fun onStop() {
        super.onStop()
        // This is false if there is no "all" row or if it is closed, and in that case nothing is
        // saved or sent.
        val isAlarmNotice = mAdapter.data.firstOrNull { it.code == "all" }?.isopen == 1
        if (isAlarmNotice) {
            user?.let {
                LoginUserInfoUtils.saveLoginUserInfo(applicationContext, AppConfig.getFireLoginKey(), it)
                // The list sent here holds the same objects the adapter rows flipped, so it
                // carries the switch states from this screen.
                setUserAlarmNoticeSetting(it.alarmnotice)
            }
        }
    }

    private fun setUserAlarmNoticeSetting(list: ArrayList<AlarmNotice>?) {
        // A null or empty list sends no request.
        if (list == null || list.isEmpty()) return
        val map = ArrayMap<String, String>()
        for ((i, n) in list.withIndex()) {
            // Builds indexed form keys; for example, two entries give setting[0][code],
            // setting[0][isopen], setting[1][code] and setting[1][isopen].
            map["setting[${i}][code]"] = n.code
            map["setting[${i}][isopen]"] = n.isopen.toString()
        }
        compositeDisposable2.add(
            BaseCommonApiService.getService().setUserAlarmNoticeSetting(map)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(HttpResultConsumer, ThrowableConsumer))
    }

    // This result consumer and the error consumer below do nothing, so the upload's outcome is
    // never shown.
    private object HttpResultConsumer : Consumer<HttpResult<Void>> {
        override fun accept(t: HttpResult<Void>?) {}
    }

    private object ThrowableConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {}
    }

    // Only the header back button is handled, and it closes the screen.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mainHeadBack -> finish()
        }
    }
}
