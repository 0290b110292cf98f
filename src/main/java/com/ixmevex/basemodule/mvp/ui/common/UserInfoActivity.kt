/*
 * Shows the logged-in account's profile as a list of rows and lets the user edit text fields,
 * change or clear the avatar, submit the changes or log out. initData builds one AddBean row per
 * field through addParams. addParams also records each field's row index and starting value in
 * mParamsMap, and the edit dialogs update both the row and that map. On save, mParamsMap and the
 * rows' done flags decide which fields are sent: with a newly picked image, save uploads it and
 * then submits the profile with the returned hash; otherwise profile submits directly. On success
 * saveSucceed copies the new values into the cached login bean and stores it, and getWxMsg
 * separately fills the WeChat row once its request returns.
 */
package com.ixmevex.basemodule.mvp.ui.common

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.adapter.AddBeanAdapter
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.bean.QiNiuUpdateResult
import com.ixmevex.basemodule.bean.UserInfo
import com.ixmevex.basemodule.bean.WxMsg
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.GlideCircleTransform
import com.ixmevex.basemodule.utils.LoginUserInfoUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.widget.WxMsgDialog
import com.ixmevex.net.ApiServiceFactory
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.orhanobut.logger.Logger
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.draleno.xiaoqianxindialog.callback.SimpleInputCallback
import com.draleno.xiaoqianxindialog.view.EditTextDialog
import io.reactivex.Observable
import kotlinx.android.synthetic.main.base_activity_user_info.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File

@Route(path = "/base/UserInfoActivity")
class UserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Looked up from the "key" extra on first access, which happens in initData; both non-null
     * assertions mean a missing extra or an unknown key throws there.
     */
    private val user by lazy {
        RouteUtils.getLoginBean(intent.getStringExtra("key")!!)!!
    }

    /**
     * Base URL used only by profile; save picks its own URL from the "key" extra instead.
     */
    private val mHost by lazy {
        intent.getStringExtra("host")
    }

    /**
     * Field key to AddItem(row index, value to submit). The set of keys is fixed by initData;
     * edits only replace the AddItem for an existing key.
     */
    private val mParamsMap: ArrayMap<String, AddItem> by lazy {
        ArrayMap<String, AddItem>()
    }
    /**
     * Image picked in the gallery and waiting to be uploaded; null when nothing was picked or
     * after the avatar was cleared.
     */
    private var mFile: File? = null
    /**
     * Set only by a successful WeChat lookup; the WeChat row opens its dialog only while this is
     * non-null.
     */
    private var wxMsg: WxMsg? = null

    private lateinit var mAdapter: AddBeanAdapter
    /**
     * Index handed to the next row by addParams, so it equals the number of rows added so far.
     */
    private var mCount = 0
    /**
     * True once the avatar was replaced or cleared, which makes a save send an avatar value even
     * without a new file.
     */
    private var headDone = false

    override fun getLayoutId(): Int {
        return R.layout.base_activity_user_info
    }

    override fun initData() {
        super.initData()

        findViewById<View>(R.id.fl_click).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_head).text = getString(R.string.base_save)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.base_user_info)
        findViewById<TextView>(R.id.tv_head).visibility = View.VISIBLE
        AppUtils.setLayoutManager(applicationContext, mRecyclerView)
        // The order of the addParams calls below fixes the row indices: username 0, mobile 1,
        // password 2, role 3, WeChat 4, qqnum 5 and so on. saveSucceed reads data[2] as the
        // password row and getWxMsg falls back to 4, so reordering these calls breaks both.
        val list = ArrayList<AddBean>()
        val info = user.info
        addParams("username", info?.username, list, getString(R.string.base_user_names), info?.username)
        addParams("mobile", info?.mobile, list, getString(R.string.base_mobile), info?.mobile)
        // The password row shows a mask text and is forced to done = false, so it is left out of
        // every save until the user enters a password.
        addParams("password", null, list, getString(R.string.base_password), getString(R.string.base_password_hide), done = false)
        addParams("role", info?.role, list, getString(R.string.base_role), info?.role_name ?: info?.rolename)
        // The WeChat row uses the empty key, which the submit filters skip, so its value is
        // displayed but never sent.
        addParams("", info?.wxnum, list, getString(R.string.base_wechat), info?.wxnum)
        addParams("qqnum", info?.qqnum, list, getString(R.string.base_qq), info?.qqnum)
        addParams("email", info?.email, list, getString(R.string.base_email), info?.email)
        addParams("address", info?.address, list, getString(R.string.base_address), info?.address)
        addParams("orgname", info?.tenant?.toString(), list, getString(R.string.base_belong_org), info?.orgname ?: info?.tenant_name)
        // An empty value makes this row not done, so it is never submitted; tapping it opens the
        // alarm notice settings screen instead of a dialog.
        addParams("alarmNoticeSetting", "", list, getString(R.string.base_alarm_notice_setting), "", type = 1)
        mAdapter = AddBeanAdapter(R.layout.base_item_user_info_new_recyclerview, list)
        mRecyclerView.adapter = mAdapter

        val avatar = info?.avatar
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(applicationContext)
                .load(avatar)
                .apply(
                    RequestOptions().override(ViewHelper.dip2px(applicationContext, 64f), ViewHelper.dip2px(applicationContext, 64f))
                        .transform(GlideCircleTransform())
                        .placeholder(R.drawable.base_load_failed)
                )
                .into(iv_head)
        }
        // 0 is what a missing extra returns, and in that case the header keeps the layout's
        // background.
        val intExtra = intent.getIntExtra("headColor", 0)
        if (intExtra != 0) {
            rl_head_main.setBackgroundColor(intExtra)
        }
    }

    override fun initEvent() {
        super.initEvent()

        mainHeadBack.setOnClickListener(PreventShakeListener(this))
        rl_head.setOnClickListener(PreventShakeListener(this))
        // Rows tagged role or orgname reach the else branch but match no case there, so they
        // cannot be edited. Tapping the WeChat row does nothing until getWxMsg has loaded wxMsg.
        mAdapter.setOnItemClickListener(PreventShakeListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder>?, view: View?, position: Int) {
                val bean = mAdapter.data[position] as AddBean
                when (bean.tag) {
                    null -> {
                    }
                    "alarmNoticeSetting" -> {
                        startActivity(Intent(this@UserInfoActivity, AlarmNoticeSettingActivity::class.java))
                    }
                    else -> {
                        val tag = bean.tag!!
                        if (tag == "password") {
                            // Passing the mask string as a value to hide makes the dialog open
                            // empty instead of prefilled with the mask.
                            showEditTextDialog(bean, arrayOf(getString(R.string.base_password_hide)), tag)
                        } else if (tag == "address" || tag == "mobile" || tag == "username" || tag == "email" || tag == "qqnum") {
                            showEditTextDialog(bean, arrayOf(getString(R.string.base_none)), tag)
                        } else if (tag == "" && wxMsg != null) {
                            WxMsgDialog(this@UserInfoActivity, R.style.Dialog).setContent(wxMsg).show()
                        }
                    }
                }
            }

        }))
        fl_click.setOnClickListener(PreventShakeListener(this))
        btnLogOut.setOnClickListener(PreventShakeListener(this))
        baseIvClear.setOnClickListener(PreventShakeListener(this))
    }

    /**
     * Opens an input dialog titled with the row name and prefilled with the row's value, unless
     * that value is one of the placeholder strings in array, in which case the field starts empty.
     */
    private fun showEditTextDialog(bean: AddBean, array: Array<String>, tag: String, type: Int? = null) {
        val dialog = DialogFactory.createDialog(6, this).setParams(object : HashMap<String?, String?>() {
            init {
                put("title", bean.name)
                put("content",  if (!array.contains(bean.value)) {
                        bean.value
                    }else{
                        ""
                    })
            }
        }).setListener(object : SimpleInputCallback() {
            override fun onInput(content: String) {
                if (tag != "password") Logger.e(content)
                // An empty entry shows the "none" text in grey while done still becomes true. For
                // example, clearing the mobile field leaves the row showing "none" and stores
                // AddItem(1, "") in mParamsMap.
                bean.value = if (TextUtils.isEmpty(content)) getString(R.string.base_none) else content
                bean.done = true
                bean.showGray = TextUtils.isEmpty(content)
                mAdapter.notifyDataSetChanged()
                if (tag !== null){
                    // Keeps the row index and stores the raw input, so a cleared field is
                    // submitted as an empty string rather than as the "none" text shown in the
                    // row.
                    mParamsMap[tag] = AddItem(mParamsMap[tag]?.index ?: 0, content)
                }
            }
        })
        if (type != null){
            (dialog as EditTextDialog).setInputLength(type)
        }
        dialog.show()
    }

    /**
     * Adds one row and its AddItem at the current mCount. A row is done only if the caller allows
     * it and value is non-empty. For example, a user with a null email gets done = false, so email
     * stays out of a save until it is edited.
     */
    private fun addParams(key: String, value: String?, list: ArrayList<AddBean>, title: String, valueName: String?, isRequired: Boolean = false, done: Boolean = true, showMsg: Boolean = false, type: Int = 0) {
        val bean = AddBean(title, if (valueName == null) "" else valueName, key, arrayOf(value), 0, null, isRequired, done && !TextUtils.isEmpty(value), showMsg, false, type)
        mParamsMap[key] = AddItem(mCount, value)
        list.add(bean)
        mCount++
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> {
                onBackPressed()
            }
            R.id.rl_head -> {
                selectImage()
            }
            R.id.btnLogOut -> {
                DialogUtils.showNormalDialog(this,
                    getString(R.string.base_hint),
                    getString(R.string.base_sure_logout),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        // The progress dialog stays up for the request and is dismissed in both
                        // the success and error callbacks.
                        progressDialog.show()
                        compositeDisposable2.add(
                            BaseCommonApiService.getService()
                                .logout()
                                .compose(RxSchedulers.io2main())
                                .subscribe({
                                    progressDialog.dismiss()
                                    if (it.isStatus) {
                                        // 清除登录数据
                                        LoginUserInfoUtils.clearData(applicationContext)
                                        AppUtils.logout(this)
                                        ARouter.getInstance().build(AppConfig.loginPath).withFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        ).navigation()
                                    } else {
                                        AppUtils.showToast(applicationContext, it.msg)
                                    }
                                }, {
                                    progressDialog.dismiss()

                                    AppUtils.showToast(applicationContext, it.message)
                                })
                        )
                    },
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                )
            }
            R.id.baseIvClear ->{
                // Clearing with no file makes the next save call profile("") and send an empty
                // avatar.
                headDone = true
                mFile = null
                iv_head.setImageResource(R.drawable.base_user_head)
            }
            R.id.fl_click -> {
                // Checks the value held in mParamsMap, not the row text, so a username cleared in
                // the dialog (stored as "") blocks the save.
                val usernames = mParamsMap["username"]
                val userName = usernames?.value
                if (TextUtils.isEmpty(userName)) {
                    AppUtils.showToast(applicationContext, getString(R.string.base_names_cannot_be_empty))
                    return
                }
                progressDialog.show()
                // Three save paths: a picked file is uploaded first, a cleared avatar is sent as
                // an empty path, and an unchanged avatar sends no avatar key at all.
                if (mFile != null) {
                    save(mFile!!)
                } else if (headDone) {
                    profile("")
                } else {
                    profile(null)
                }
            }
            else -> {
            }
        }
    }

    private fun selectImage() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .isCamera(true)
            .selectionMode(PictureConfig.SINGLE)
            .enableCrop(true)
            .withAspectRatio(1, 1)
            .showCropFrame(false)
            .showCropGrid(false)
            .compress(true)
            .circleDimmedLayer(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Single selection mode yields one entry, and compressPath is read because
            // compress(true) was requested in selectImage.
            val list = PictureSelector.obtainMultipleResult(data)!!
            showImage(File(list[0].compressPath))
        }
    }

    private fun showImage(file: File) {
        mFile = file
        headDone = true
        Glide.with(applicationContext)
            .load(file.absolutePath)
            .apply(
                RequestOptions()
                    .override(ViewHelper.dip2px(applicationContext, 64f), ViewHelper.dip2px(applicationContext, 64f))
                    .transform(GlideCircleTransform())
            )
            .into(iv_head)
    }

    private fun save(file: File) {
        // Uses apiUrl when the key is "UserInfo" or anything other than AppConfig.fireLoginKey,
        // and baseUrl only for fireLoginKey.
        val request = if (intent.getStringExtra("key") == "UserInfo") AppConfig.apiUrl
        else
            if (intent.getStringExtra("key") == AppConfig.fireLoginKey) AppConfig.baseUrl else AppConfig.apiUrl

        val service = ApiServiceFactory.createService(request, RouteUtils.getLoginBean(intent.getStringExtra("key")!!)?.token ?: "", BaseCommonApiService::class.java)
        // Runs three requests in sequence: getUpToken, then the multipart upload of the file with
        // that token, then service.profile with the returned hash. A failure at any step goes to
        // the error callback at the end.
        val b3 = service.getUpToken()
            .compose(RxSchedulers.io2io())
            .flatMap {
                if (it.isStatus) {
                    val token = it.data.upToken
                    val requestBodyMap = ArrayMap<String, RequestBody>()
                    requestBodyMap["file"] = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    requestBodyMap["token"] = RequestBody.create(MediaType.parse("text/plain"), token)

                    return@flatMap ApiServiceFactory.createService("", "", BaseCommonApiService::class.java)
                        .upLoadFile(requestBodyMap)
                } else {
                    // The progress dialog is dismissed here and again in the final error callback.
                    progressDialog.dismiss()
                    return@flatMap Observable.error<QiNiuUpdateResult>(Throwable(it.msg))
                }
            }
            .compose(RxSchedulers.io2io())
            .flatMap {
                // A blank hash counts as a failed upload, and the profile request is not made.
                if (it.hash.isNullOrBlank()){
                    progressDialog.dismiss()
                    Observable.error<HttpResult<Void>>(Throwable("upload error"))
                }
                else {
                    val map = ArrayMap<String, String>()
                    // Applies the same field filter as profile, then adds the uploaded hash as the
                    // avatar.
                    mParamsMap.forEach { entry ->
                        if (entry.key != "role" && entry.key != "orgname" && entry.key != "") {
                            if (entry.value != null && mAdapter.data[entry.value!!.index].done && entry.value!!.value != null) {
                                map[entry.key] = entry.value!!.value!!
                            }
                        }
                    }
                    map["avatar"] = it.hash
                    service.profile(map)
                }
            }
            .compose(RxSchedulers.io2main())
            .subscribe({
                saveSucceed(it)
            }, {
                progressDialog.dismiss()
                AppUtils.showToast(applicationContext, it.message ?: "")
            })
        compositeDisposable2.add(b3)
    }

    /**
     * path null leaves the avatar unchanged on the server, and "" clears it.
     */
    private fun profile(path: String?) {
        val service = ApiServiceFactory.createService(mHost, RouteUtils.getLoginBean(intent.getStringExtra("key")!!)?.token ?: "", BaseCommonApiService::class.java)

        // Only edited fields are submitted; role and organisation are read-only
        val map = ArrayMap<String, String>()
        // Skips the read-only keys and the empty WeChat key, and sends only fields whose row is
        // done and whose value is non-null. For example, an untouched password (done = false) and
        // an empty, unedited email are both omitted.
        mParamsMap.forEach { entry ->
            if (entry.key != "role" && entry.key != "orgname" && entry.key != "") {
                if (entry.value != null && mAdapter.data[entry.value!!.index].done && entry.value!!.value != null) {
                    map[entry.key] = entry.value!!.value!!
                }
            }
        }
        if (path != null) {
            map["avatar"] = path
        }

        val b1 = service.profile(map)
            .compose(RxSchedulers.io2main())
            .subscribe({
                saveSucceed(it)
            }, {
                progressDialog.dismiss()
                AppUtils.showToast(applicationContext, it.message ?: "")
            })
        compositeDisposable2.add(b1)
    }

    /**
     * On success, mirrors the saved values into the cached login bean, persists it under the same
     * key and posts a UserInfo event. On failure, shows the server's message.
     */
    private fun saveSucceed(t: HttpResult<Void>) {
        progressDialog.dismiss()
        val data = mAdapter.data
        if (t.isStatus) {
            user.info?.username = mParamsMap["username"]?.value
            // Index 2 is the password row; its value is copied only after the user has edited it.
            user.info?.password = if (data[2].done) data[2].value else user.info?.password
            if (headDone) {
                // After a clear, mFile is null, so the cached avatar becomes null; after a pick,
                // it becomes the local file path.
                user.info?.avatar = mFile?.absolutePath
            }
            user.info?.mobile = mParamsMap["mobile"]?.value
            user.info?.qqnum = mParamsMap["qqnum"]?.value
            user.info?.address = mParamsMap["address"]?.value
            user.info?.email = mParamsMap["email"]?.value
            LoginUserInfoUtils.saveLoginUserInfo(applicationContext, intent.getStringExtra("key"), user)
            EventBus.getDefault().post(UserInfo())
            DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.base_modify_succeed),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        } else {
            progressDialog.dismiss()
            AppUtils.showToast(applicationContext, t.msg)
        }
    }

    override fun initView() {
        super.initView()
        getWxMsg()
    }

    /**
     * Requests the WeChat profile only when the account has a WeChat number. The success callback
     * writes into mAdapter, so initData must have run before the response arrives.
     */
    private fun getWxMsg() {
        val loginBean = RouteUtils.getLoginBean(intent.getStringExtra("key")!!)
        if (!loginBean?.info?.wxnum.isNullOrBlank()){
            compositeDisposable2.add(
                BaseCommonApiService.getService()
                    .getUserWx(loginBean?.info?.id?.toString() ?:"")
                    .compose(RxSchedulers.io2main())
                    .subscribe({
                        val msg = it.data
                        if (it.isStatus && msg != null){
                            wxMsg = msg
                            // Falls back to index 4, the WeChat row's position in initData.
                            // Marking the row done does not cause it to be submitted, because its
                            // empty key is always filtered out.
                            mAdapter.data[mParamsMap[""]?.index ?: 4].value = msg.nickname ?:""
                            mAdapter.data[mParamsMap[""]?.index ?: 4].done = true
                            mAdapter.notifyDataSetChanged()
                        }
                    }, { it.printStackTrace() })
            )
        }
    }
}
