/*
 * Shows one conference record in one of two modes, chosen by `type`: a pre-conference template or
 * a conference. initLayoutContent sets the title, asks for the detail, and builds the tab
 * fragments. In conference mode it also asks the presenter for the timeline and file list, which
 * come back through getExtraArrMsgCompelete keyed by URL. initDetail fills the tabs from the
 * loaded FireBean and, for a meeting that has not ended, adds one action that flClick later
 * handles. Every handler reaches its tab by list index, so those indices depend on the order the
 * fragments are added here.
 */
package com.ixmevex.firemodule.mvp.ui.conference

import android.util.ArrayMap
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BroadcastInviteMsg
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.DetailArrayBean
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.presenter.FireUnitDetailPresenter
import com.ixmevex.firemodule.mvp.ui.base.BaseDetailActivity
import com.ixmevex.firemodule.mvp.ui.base.BaseRecyclerFragment
import entity.Request
import java.io.Serializable
import listener.RequestListener
import org.json.JSONObject
import sdk.P2PSdk

/**
 * 会议相关
 */
@Route(path = "/fire/conference/detail")
class ConferenceDetailActivity : BaseDetailActivity() {
    /**
     * Fragments are added in the same order as the tab titles passed to showTabs, so index 0 is
     * always the basic-info list. Index 1 is the device tab in pre-conference mode and the log tab
     * in conference mode, and index 2 holds the files. An unrecognised type adds no tabs.
     */
    override fun initLayoutContent(extra: Serializable) {
        when (type) {
            "preConferenceList" -> {//会前列表
                findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_preconference_detail)
                // Template details come from a different endpoint than conference details, while
                // both share the unit_show basic-info tab.
                requestData("broad/conference/getTemplateDetail")
                fragments.apply {
                    add(fragment<BaseRecyclerFragment>("type" to "unit_show"))
                    add(fragment<BaseRecyclerFragment>("type" to "meetingDevice"))
                }
                showTabs(arrayOf(getString(R.string.base_basic_msg), getString(R.string.fire_invite_meeting_device)), fragments)
            }
            "conferenceList" -> {//会议列表
                findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_meeting_detail)
                requestData("broad/conference/getConferenceDetail")
                fragments.apply {
                    add(fragment<BaseRecyclerFragment>("type" to "unit_show"))
                    add(fragment<BaseRecyclerFragment>("type" to "meetingLog"))
                    add(fragment<BaseRecyclerFragment>("type" to "meetingFile"))
                }
                showTabs(arrayOf(getString(R.string.base_basic_msg), getString(R.string.fire_meeting_log), getString(R.string.fire_meeting_playback)), fragments)
                //会议日志数据
                (getPresenter() as FireUnitDetailPresenter).getExtraArrMsg("broad/conference/getconferencetimeline", ArrayMap<String, String>().apply {
                    // A missing "id" extra falls back to 0, so the request then carries the string
                    // "0" instead of failing.
                    put("id", intent.getIntExtra("id", 0).toString())
                })
                //会议文件列表
                (getPresenter() as FireUnitDetailPresenter).getExtraArrMsg("broad/conference/getConferenceFileList", ArrayMap<String, String>().apply {
                    put("id", intent.getIntExtra("id", 0).toString())
                })
            }
        }
    }


    override fun initMenuList() {
        super.initMenuList()
        // This runs after super so that the children that super's menu setup left on auth are the
        // ones tagged with the "conference" module.
        auth?.children?.forEach { it.module = "conference" }
    }

    /**
     * Any type other than the two handled here leaves the tabs unfilled.
     */
    override fun initDetail(fireBean: FireBean) {
        when (type) {
            "preConferenceList" -> initPreConference(fireBean)
            "conferenceList" -> initMeeting(fireBean)
        }
    }

    override fun flClick(bean: Auth) {
        when (bean.value) {
            "applyConference" -> applyConference(this.bean?.c_admin, this.bean?.c_group)
            "joinConference" -> {
                skipToMeetingActivity()
            }
        }
    }

    /**
     * Sends a P2P request to the admin's device, addressed as "_DEV_" plus c_admin, for the
     * meeting group, with a 30000 ms timeout. A busy dialog stays up until either callback
     * dismisses it. Success goes straight into the meeting screen.
     */
    private fun applyConference(c_admin: String?, c_group: String?) {
        val json = JSONObject()
        json.put("gn", c_group)
        val dialog = DialogFactory.createDialog(7, this@ConferenceDetailActivity)
                .setMessage(getString(R.string.fire_applying))
        dialog.show()
        val request = P2PSdk.getInstance().request(Request.Device().apply {
            uuid = "_DEV_" + c_admin
            meetingGroupName = c_group
        }, 30000L, null, 17, null, object : RequestListener {
            override fun close(request: Request?) {
            }

            override fun requestFailed(msg: String?, errorcode: Int) {
                // The failure callback is moved onto the UI thread before it touches the dialog
                // and shows the toast.
                runOnUiThread {
                    dialog.dismiss()
                    AppUtils.showToast(applicationContext, msg)
                    if (errorcode == 400) {
                        // Only error code 400 triggers this follow-up message, which carries the
                        // group name as {"gn": c_group} behind the fixed prefix.
                        P2PSdk.getInstance().sendMsg("_DEV_" + c_admin, "0204@2@" + json.toString())
                    }
                }
            }

            override fun requestSucceed(request: Request?, localView: SurfaceView?) {
                dialog.dismiss()
                skipToMeetingActivity()
            }
        }, false)
        // The listener is attached after the request call because it needs the request object that
        // this call returns.
        dialog.setListener(RequestDialogListener(request))
    }

    /**
     * Builds the meeting route from the loaded bean. For example, group "g1", name "Drill" and
     * admin "42" give the groupName "g1:Drill:_DEV_42", and a null field appears as "null" in that
     * string. The type is 1 when t is "all" and 3 otherwise. finish() removes this screen, so
     * going back from the meeting skips it.
     */
    private fun skipToMeetingActivity() {
        ARouter.getInstance().build("/av/MeetingActivity").apply {
            withParcelable("msg", BroadcastInviteMsg().apply {
                groupName = "${bean?.c_group}:${bean?.name}:_DEV_${bean?.c_admin}"
                liveName = bean?.c_videolive
                audioName = bean?.c_audiolive
                dataName = bean?.c_data
            })
            withInt("type", if (bean?.t == "all") 1 else 3)
            withBoolean("isAdministrator", false)
            withString("meetingId", bean?.id?.toString())
        }.navigation()
        finish()
    }

    //会议前的数据
    private fun initPreConference(bean: FireBean) {
        // The template's basic tab shows only its name and meeting type.
        val beans = ArrayList<AddBean>()
        addDetailItem(bean.name, beans, getString(R.string.base_name))
        addDetailItem(bean.t_name, beans, getString(R.string.fire_meeting_type))
        (fragments[0] as BaseRecyclerFragment).setAddBeanData(beans)
        // A null or empty member list shows the empty view in the device tab instead of an empty
        // list.
        val members = bean.members
        if (members != null && members.isNotEmpty()) {
            (fragments[1] as BaseRecyclerFragment).setMeetingDevice(members)
        } else {
            (fragments[1] as BaseRecyclerFragment).showEmptyView()
        }
    }

    //会议数据
    private fun initMeeting(bean: FireBean) {
        val beans = ArrayList<AddBean>()
        addDetailItem(bean.name, beans, getString(R.string.fire_meeting_topic))
        addDetailItem(bean.content, beans, getString(R.string.fire_meeting_content))
        addDetailItem(bean.talker, beans, getString(R.string.fire_main_speaker))
        addDetailItem(bean.starttime, beans, getString(R.string.base_start_time))
        addDetailItem(bean.creater_name, beans, getString(R.string.fire_meeting_create))
        addDetailItem(bean.t_name, beans, getString(R.string.fire_meeting_type))
        // Only status "0" reads as ended; any other value, including null, is shown as ongoing.
        addDetailItem(getString(if (bean.status == "0") R.string.fire_has_ended else R.string.fire_ongoing), beans, getString(R.string.fire_meeting_status))
        //会议时长
        if (bean.endtime?.isNotEmpty() == true) {
            // Worked example: a start of 10:00:00 and an end of 11:02:05 give 3725 s. That is 1
            // hour, 62 − 60 = 2 minutes and 3725 − 3600 − 120 = 5 seconds. Minutes appear whenever
            // hours are non-zero, so 3605 s reads as 1 hour 0 minutes 5 seconds. Zero seconds are
            // dropped, and a zero duration yields an empty string. A null starttime together with
            // a set endtime throws here.
            val second = (AppUtils.strToDateLong(bean.endtime!!).time - AppUtils.strToDateLong(bean.starttime!!).time) / 1000
            val hours = second / 3600
            val minutes = second / 60 - hours * 60
            val seconds = second - hours * 60 * 60 - minutes * 60
            var t = ""
            if (hours.toInt() != 0) {
                t += hours.toString() + getString(R.string.fire_hour)
            }
            if (minutes.toInt() != 0 || hours.toInt() != 0) {
                t += minutes.toString() + getString(R.string.pickerview_minutes)
            }
            if (seconds.toInt() != 0) {
                t += seconds.toString() + getString(R.string.pickerview_seconds)
            }
            addDetailItem(t, beans, getString(R.string.fire_meeting_time))
        }

        (fragments[0] as BaseRecyclerFragment).setAddBeanData(beans)
        // Only meetings that have not ended get an action. The creator gets the "edit" permission
        // from the login permission tree if that node exists. Non-members, including when members
        // is null, get apply, and members get join.
        if (bean.status != "0") {
            val auth = getLoginBean()?.auth?.find { it.value == "conference" }?.children?.find { it.value == "conferenceList" }?.children?.find { it.value == "edit" }
            if (getLoginBean()?.info?.uuid == bean.c_admin) { //如果当前会议是本人创建的会议
                auth?.apply { getClickAuths().add(this) }
            } else if (bean.members?.find { it.v == getLoginBean()?.info?.uuid } == null) {
                getClickAuths().add(Auth(value = "applyConference", title = getString(R.string.fire_apply_conference)))
            } else {
                getClickAuths().add(Auth(value = "joinConference", title = getString(R.string.fire_join_conference)))
            }
        }
        //有可操作项时展示按钮
        findViewById<View>(R.id.fl_click).visibility = if (getClickAuths().isEmpty()) View.GONE else View.VISIBLE
        // The click area and the write icon follow the same rule: they are shown whenever
        // getClickAuths() holds at least one entry, including any entries added outside this
        // method.
        findViewById<View>(R.id.iv_write).visibility = if (getClickAuths().isNotEmpty()) View.VISIBLE else View.GONE

    }
    /**
     * Applies only in conference mode. The timeline result fills tab 1 and the file list fills tab
     * 2, matching the order set in initLayoutContent. A null or empty result shows that tab's
     * empty view, and other URLs are ignored.
     */
    override fun getExtraArrMsgCompelete(result: java.util.ArrayList<DetailArrayBean>?, url: String) {
        when (type) {
            "conferenceList" -> {
                when (url) {
                    "broad/conference/getconferencetimeline" -> {//会议日志
                        if (result.isNullOrEmpty()) {
                            (fragments[1] as BaseRecyclerFragment).showEmptyView()
                        } else {
                            (fragments[1] as BaseRecyclerFragment).setMeetingLog(result)
                        }
                    }
                    "broad/conference/getConferenceFileList" -> {//会议文件
                        if (result.isNullOrEmpty()) {
                            (fragments[2] as BaseRecyclerFragment).showEmptyView()
                        } else {
                            (fragments[2] as BaseRecyclerFragment).setMeetingFiles(result)

                        }
                    }
                }
            }
        }
    }
}
