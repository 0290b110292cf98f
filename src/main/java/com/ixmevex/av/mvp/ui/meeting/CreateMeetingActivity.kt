/*
 * Sets up a meeting and hands it off to MeetingActivity. There are two modes: mode 1 uses a type
 * spinner and a grid of invited participants, and mode 2 uses preset templates that the presenter
 * loads page by page. The main speaker device defaults to the local user and can be replaced with
 * one picked in another activity. Both the Create and Save buttons request camera and microphone
 * access, then call submitMeeting, which validates the fields and packs the shared state (mType,
 * mMode, mBroad) into the intent. Save also passes a template name.
 */
package com.ixmevex.av.mvp.ui.meeting

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.av.R
import com.ixmevex.av.adapter.MeetingInviteMemberAdapter
import com.ixmevex.av.adapter.MeetingPresetAdapter
import com.ixmevex.av.bean.MeetingModeResult
import com.ixmevex.av.mvp.callback.MeetingTemplateCallback
import com.ixmevex.av.mvp.presenter.CreateMeetingPresenter
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.net.bean.HttpResult
import com.luck.picture.lib.permissions.RxPermissions
import com.draleno.xiaoqianxindialog.listener.OnInputListener

import entity.DeviceBean

import java.io.Serializable

import kotlinx.android.synthetic.main.av_activity_create_meeting.*

/**
 * 创建会议
 */

@Route(path = "/av/CreateMeetingActivity")
class CreateMeetingActivity : BaseMvpActivity<CreateMeetingPresenter>(), View.OnClickListener,
    MeetingTemplateCallback {

    // Request codes that onActivityResult uses to tell the participant picker apart from the main
    // speaker picker.
    private val REQUEST_PARTICIPANTS = 87
    private val REQUEST_BROAD = 99

    // Takes the value 3 or 1; submitMeeting turns it into the "t" extra, where 1 becomes "all" and
    // anything else becomes "a".
    private var mType = 3 // 会议类型
    // Holds the spinner's choice separately, because a template click in mode 2 overwrites mType;
    // switching back to mode 1 restores it from here.
    private var mSpinnerMeetingType = 3 // 类型下拉框所选的会议类型
    private var mMode = 1 //进入模式
    // Stays null until initView calls setDefaultMainSpeaker; submitMeeting and the type listener
    // compare its uuid with the logged-in user's.
    private var mBroad: DeviceBean.InfoBean? = null
    private val mParticipantsAdapter: MeetingInviteMemberAdapter by lazy { MeetingInviteMemberAdapter() }
    private val mPresentAdapter: MeetingPresetAdapter by lazy { MeetingPresetAdapter() }
    private val mUser by lazy { LoginBean.getUser() }

    override fun createPresenter(): CreateMeetingPresenter =
        CreateMeetingPresenter(this)

    override fun getLayoutId(): Int = R.layout.av_activity_create_meeting

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.av_create_meeting)
        // The order matters: the listener maps position 0 (audio) to type 3 and position 1 to type
        // 1.
        mSpinnerType.attachDataSource(
            ArrayList<String>().apply {
                add(getString(R.string.av_audio_meeting))
                add(getString(R.string.av_audio_video_meeting))
            }
        )

        mRecyclerViewMember.addItemDecoration(
            CommItemDecoration.createVertical(
                applicationContext,
                0,
                ViewHelper.dip2px(applicationContext, 3f)
            )
        )
        // The starting layout and adapter match mode 1, which rgMode switches away from when mode
        // 2 is chosen.
        mRecyclerViewMember.layoutManager = GridLayoutManager(applicationContext, 3)
        mRecyclerViewMember.adapter = mParticipantsAdapter

        mPresentAdapter.setEnableLoadMore(true)
        // The load-more callback fetches the next template page; the results are appended in
        // onTemplateListComplete.
        mPresentAdapter.setOnLoadMoreListener({ presenter.getTemplateList() }, mRecyclerViewMember)
    }

    override fun initEvent() {
        super.initEvent()
        // All clicks from these views are routed through this wrapper into onClick.
        PreventShakeListener(this).apply {
            findViewById<View>(R.id.mainHeadBack).setOnClickListener(this)
            mBtnInviteMember.setOnClickListener(this)
            btnCreate.setOnClickListener(this)
            btnSave.setOnClickListener(this)
            etMainSpeaker.setOnClickListener(this)
        }

        mSpinnerType.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(adapterView: AdapterView<*>) {}

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                mType = if (position == 0) 3 else 1
                mSpinnerMeetingType = mType
                // The device picker is launched with the current type as broadType, so after a
                // type change a device picked from another phone is dropped and replaced by the
                // local device.
                if (mBroad?.uuid != mUser?.info?.uuid) {
                    //当更改类型并且进入会议的设备不是本机，则设置默认设备为本机
                    setDefaultMainSpeaker()
                    AppUtils.showToast(applicationContext, getString(R.string.av_default_main_speaker_change_self_device))
                }
            }
        })

        rgMode.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb1) {
                mMode = 1
                // Restores the spinner's type, since a template chosen in mode 2 may have changed
                // mType.
                mType = mSpinnerMeetingType
                mSpinnerType.visibility = View.VISIBLE
                mBtnInviteMember.visibility = View.VISIBLE
                btnSave.visibility = View.VISIBLE
                mRecyclerViewMember.layoutManager = GridLayoutManager(applicationContext, 3)
                mRecyclerViewMember.adapter = mParticipantsAdapter
            } else if (checkedId == R.id.rb2) {
                mMode = 2
                mSpinnerType.visibility = View.GONE
                mBtnInviteMember.visibility = View.GONE
                btnSave.visibility = View.GONE
                mRecyclerViewMember.layoutManager = GridLayoutManager(applicationContext, 2)
                mRecyclerViewMember.adapter = mPresentAdapter
            }
        }

        // Keeps exactly one template checked. For example, tapping position 2 clears every other
        // item's check and sets item 2's.
        mPresentAdapter.setOnItemClickListener { _, _, position ->
            mPresentAdapter.data.forEachIndexed { index, bean ->
                bean.check = index == position
            }
            // A template whose t is "all" gives type 1; any other value gives type 3.
            mType = if (mPresentAdapter.data[position].t != "all") 3 else 1
            mPresentAdapter.notifyDataSetChanged()
        }
    }

    override fun initView() {
        super.initView()
        // Asks for the first template page on start, even in mode 1, so the list is ready if the
        // user switches mode.
        presenter.getTemplateList()
        setDefaultMainSpeaker()
    }

    private fun setDefaultMainSpeaker() {
        // Builds the local device bean from the logged-in user: name is the username followed by
        // the mobile-device suffix, uuid is the user's uuid, and type_code is "person".
        mBroad = DeviceBean.InfoBean().apply {
            name = String.format("%s%s", mUser?.info?.username, getString(R.string.av_mobile_device))
            uuid = mUser?.info?.uuid
            type_code = "person"
        }
        etMainSpeaker.text = mBroad?.name
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.etMainSpeaker -> {
                //选择主讲设备
                ARouter.getInstance().build("/fire/FireBroadSelectActivity")
                    .withInt("type", 0)
                    .withInt("broadType", mType)
                    .navigation(this, REQUEST_BROAD)
            }
            R.id.mainHeadBack -> finish()
            R.id.mBtnInviteMember -> {
                //邀请成员
                ARouter.getInstance().build("/fire/MeetingInviteActivity")
                    .navigation(this@CreateMeetingActivity, REQUEST_PARTICIPANTS)
            }
            R.id.btnCreate -> {
                // submitMeeting runs only when the combined result for both permissions is true;
                // on denial nothing happens.
                RxPermissions(this).request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                ).subscribe { t ->
                    if (t) {
                        submitMeeting(null)
                    }
                }
            }
            R.id.btnSave -> {
                DialogFactory.createDialog(6, this)
                    .setParams(
                        hashMapOf<String, String>().apply {
                            put("title", getString(R.string.av_please_enter_the_name_preset_mode))
                            put("content", "")
                        }
                    ).setOnInputListener(OnInputListener {
                        // Blank input is ignored; a non-blank name is passed to submitMeeting as
                        // the name to save the template under.
                        if (!it.isNullOrBlank()) {
                            RxPermissions(this).request(
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO
                            ).subscribe { b ->
                                if (b) {
                                    submitMeeting(it)
                                }
                            }
                        }
                    }).show()
            }
        }
    }

    // Checks topic, content, speaker and, in mode 2, a checked template, in that order. The first
    // failure shows a dialog, focuses the field where there is one, and returns before any intent
    // is built.
    private fun submitMeeting(templateName: String?) {

        val name = etTopic.text
        if (name.isNullOrBlank()) {
            val message = getString(R.string.av_please_enter_the_name_of_the_meeting)
            showPositiveDialog(message) {
                etTopic.isFocusable = true
                etTopic.isFocusableInTouchMode = true
                etTopic.requestFocus()
            }
            return
        }

        val content = etContent.text
        if (content.isNullOrBlank()) {
            val message = getString(R.string.av_please_enter_meeting_content)
            showPositiveDialog(message) {

                etContent.isFocusable = true
                etContent.isFocusableInTouchMode = true
                etContent.requestFocus()
            }
            return
        }

        val speaker = etSpeaker.text
        if (speaker.isNullOrBlank()) {
            val message = getString(R.string.av_please_fill_in_speaker)
            showPositiveDialog(message) {
                etSpeaker.isFocusable = true
                etSpeaker.isFocusableInTouchMode = true
                etSpeaker.requestFocus()
            }
            return
        }
        // In mode 2, a checked template is required because its id becomes the template_id extra.
        if (mMode == 2 && mPresentAdapter.data.none { it.check }) {
            val message = getString(R.string.av_select_a_preset_mode)
            showPositiveDialog(message) {
            }
            return
        }

        val intent = Intent(this, MeetingActivity::class.java)


        if (mMode == 1) {
            // This is the adapter's own list, so adding the speaker below also changes the
            // adapter's data.
            val participants = mParticipantsAdapter.data
            if (mBroad?.uuid != mUser?.info?.uuid) {
                //主讲设备不是本机时，将其加入参会列表
                val mainSpeaker = MonitorDevice()
                // For a picked device with uuid "abc", the entry gets uuid "abc", and its ao and
                // vo sub-devices both get "abc_0_0".
                mainSpeaker.uuid = mBroad!!.uuid
                mainSpeaker.ao = MonitorDevice().apply {
                    uuid = "${mBroad!!.uuid}_0_0"
                }
                mainSpeaker.vo = MonitorDevice().apply {
                    uuid = "${mBroad!!.uuid}_0_0"
                }
                participants.add(mainSpeaker)
            }
            // With no participants the extra is left out entirely, so the receiver finds no
            // "participants" key.
            if (participants.isNotEmpty()) {
                intent.putExtra("participants", participants as Serializable)
            }
        }

        intent.putExtra("type", mType)
        intent.putExtra("isAdministrator", true)
        intent.putExtra("name", name.toString())
        intent.putExtra("content", content.toString())
        intent.putExtra("talker", speaker.toString())
        intent.putExtra("mode", mMode)
        intent.putExtra("mainSpeaker", mBroad as Parcelable)
        intent.putExtra("record", recordSwitch.isChecked)
        // For example, mType 3 sends "a" and mType 1 sends "all".
        intent.putExtra("t", if (mType == 1) "all" else "a")
        if (mMode == 2) {
            // Only the checked template's id is sent; in mode 1 no template_id is added.
            mPresentAdapter.data.find { it.check }?.also { meetingMode ->
                intent.putExtra("template_id", meetingMode.id)
            }
        }
        // Only the Save path passes a name; Create passes null, so save_template is only set when
        // saving.
        if (templateName != null) {
            intent.putExtra("save_template", 1)
            intent.putExtra("template_name", templateName)

        }
        startActivity(intent)
        // Finishing removes this screen, so going back from the meeting does not return here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without result data leaves the speaker and participants unchanged.
        if (data == null) return
        when (requestCode) {
            REQUEST_BROAD -> {
                //广播
                mBroad = data.getParcelableExtra("bean")
                etMainSpeaker.text = mBroad?.name
            }
            REQUEST_PARTICIPANTS -> {
                //选择参会人员
                val participants = data.getParcelableArrayListExtra<MonitorDevice>("bean")
                val listAdapter = mParticipantsAdapter.data
                if (participants.isNotEmpty()) {
                    // Merges by uuid and keeps existing entries. For example, [A, B] plus a result
                    // of [B, C] gives [A, B, C].
                    participants.forEach { device ->
                        if (listAdapter.firstOrNull { it.uuid == device.uuid } == null) {
                            mParticipantsAdapter.data.add(device)
                        }
                    }
                    mParticipantsAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    // Shows a one-button hint dialog and runs click when that button is pressed.
    private fun showPositiveDialog(message: String, click: () -> Unit) {
        DialogUtils.showPositiveDialog(
            this,
            getString(R.string.base_hint), message,
            DialogInterface.OnClickListener { _, _ -> click() }
        )
    }

    override fun onTemplateListComplete(result: HttpResult<MeetingModeResult>) {
        if (result.isStatus && !result.data.list.isNullOrEmpty()) {
            // A page shorter than the load size ends paging. For example, with a load size of 10,
            // a page of 7 calls loadMoreEnd, while a page of 10 allows another request.
            if ((result.data.list?.size ?: 0) < AppConfig.getLoadSize()) {
                mPresentAdapter.loadMoreEnd(true)
            } else {
                mPresentAdapter.loadMoreComplete()
            }
            mPresentAdapter.data.addAll(result.data.list!!)
            mPresentAdapter.notifyDataSetChanged()
        } else {
            // A failed or empty response also stops load-more, so the listener is not triggered
            // again.
            mPresentAdapter.loadMoreEnd(true)
        }
    }
}
