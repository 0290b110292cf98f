/*
 * Shows one device's detail screen. It reads an id from the launching intent, asks the presenter
 * for the device, and on success fills an icon, a name, a list of info rows and a grid of action
 * buttons chosen from the device's state. Each grid click dispatches on the item's value string to
 * a presenter call, the rename dialog, the edit form or a playback frame. Presenter results come
 * back through the view callbacks, and handlerSucceed patches the held bean and rebuilds the grid
 * to match. The progress dialog is shown before each request and dismissed in each of these
 * callbacks.
 */
package com.ixmevex.xiaowei.ui.device.detail

import android.content.DialogInterface
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.adapter.DeviceFunctionAdapter
import com.ixmevex.xiaowei.adapter.DeviceFunctionItem
import com.ixmevex.xiaowei.adapter.DeviceMsgAdapter
import com.ixmevex.xiaowei.adapter.DeviceMsgItem
import com.ixmevex.xiaowei.bean.DeviceBean
import com.draleno.xiaoqianxindialog.listener.SimpleInputCallback
import kotlinx.android.synthetic.main.xw_activity_device_detail.*

@Route(path = "/xw/DeviceDetailActivity")
class DeviceDetailActivity : BaseMvpActivity<DeviceDetailActivityPresenter>(), DeviceDetailActivityView {

    // Assigned only in getDetailSucceed and read by every action, so it must not be touched before
    // the first detail load succeeds, or the lateinit access throws.
    private lateinit var mBean: DeviceBean

    override fun createPresenter(): DeviceDetailActivityPresenter {
        return DeviceDetailActivityPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.xw_activity_device_detail
    }

    override fun initData() {
        super.initData()
        tvTitle.text = getText(R.string.base_device_detail)


        //基本数据列表
        baseMsgRv.layoutManager = LinearLayoutManager(applicationContext)
        // The adapters are lazy, so this first access creates them empty; rows are added only
        // after the detail arrives.
        baseMsgRv.adapter = mBaseMsgAdapter

        //功能列表
        functionRv.layoutManager = GridLayoutManager(applicationContext, 3)
        functionRv.adapter = mFunctionAdapter
    }

    override fun initView() {
        super.initView()
        // A missing extra gives 0, and that id is still sent to the presenter.
        val mId = intent.getIntExtra("id", 0)
        progressDialog.show()
        presenter.getDetail(mId)
    }

    // Unlike getDetailFailed, this closes the activity once the user confirms the dialog.
    override fun handlerFailed(msg: String?) {
        progressDialog.dismiss()
        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), msg, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                dialogInterface?.dismiss()
                finish()
            }
        })
    }

    override fun initEvent() {
        super.initEvent()
        mainHeadBack.setOnClickListener {
            finish()
        }
    }

    override fun getDetailSucceed(data: DeviceBean) {
        progressDialog.dismiss()
        mBean = data
        //icon 类别_子类别
        var iconId = AppUtils.getIconByString("xw_${mBean.category}_${mBean.subCategory}", applicationContext)
        // A zero id means no drawable matched the built name. For example, category smoke with
        // subcategory 1 looks up xw_smoke_1 and falls back to xw_sense_1 if that is absent.
        if (iconId == 0) {
            iconId = R.drawable.xw_sense_1
        }
        ivIcon.setImageResource(iconId!!)

        tvName.text = mBean.name

        initBseMsg()
        initFunction()

        //初始化事件
        mFunctionAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = mFunctionAdapter.data[position] as DeviceFunctionItem
            // The value strings come from initFunction, and a value not listed here does nothing.
            when (bean.value) {
                "reName" -> showEditTextDialog()
                // the device form in its edit mode (DeviceAddActivity fetches the detail by the bean's id)
                "edit" -> ARouter.getInstance().build("/xw/device/add").withSerializable("bean", mBean).navigation(this, 1)
                "fortified" -> {
                    progressDialog.show()
                    presenter.protect(mBean)
                }
                "removal" -> {
                    progressDialog.show()
                    presenter.cancelProtect(mBean)
                }
                "clearAlarm" -> {
                    progressDialog.show()
                    presenter.clearAlarm(mBean)
                }
                "requestAv" -> {
                    // An offline device only gets a toast, and no frame is added.
                    if (!checkOnline(mBean)) {
                        return@setOnItemClickListener
                    }
                    // A missing uuid falls back to "0_0_0". The last argument is 0 here and 2 for
                    // the audio-only case below.
                    addPlayFrameLayout(mBean.uuid ?: "0_0_0", mBean.name, 0)
                }
                "requestAudio" -> {
                    if (!checkOnline(mBean)) {
                        return@setOnItemClickListener
                    }
                    addPlayFrameLayout(mBean.uuid ?: "0_0_0", mBean.name, 2)
                }
            }
        }

    }

    // the form saved (RESULT_OK): the detail is fetched again and shows what was stored
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // initBseMsg appends without clearing, while initFunction clears its own list. Without
            // this line the six info rows would become twelve after the reload.
            mBaseMsgAdapter.data.clear()
            progressDialog.show()
            presenter.getDetail(mBean.id)
        }
    }

    private fun initFunction() {
        //清空原数据
        mFunctionAdapter.data.clear()
        //加入重命名
        val rename = getString(R.string.xw_rename)
        addFunctionItem(rename, "reName", R.drawable.xw_func_rename)
        addFunctionItem(getString(R.string.base_edit), "edit", R.drawable.xw_func_rename)

        // A protected value other than 0 or 1 adds neither the fortify nor the removal button.
        if (mBean.protected == 1) {
            //已布防，加入一个取消布防
            addFunctionItem(getString(R.string.fire_removal), "removal", R.drawable.xw_func_rename)
        } else if (mBean.protected == 0) {
            //未布防，加入一个布防
            addFunctionItem(getString(R.string.fire_fortified), "fortified", R.drawable.xw_func_rename)
        }
        if (mBean.isAlarm == 1) {
            //报警中，加入一个消除报警
            addFunctionItem(getString(R.string.fire_eliminating), "clearAlarm", R.drawable.xw_clearalarm)
        }
        // Only a video device whose subcategory is audioin or videoin gets a playback button.
        if (mBean.category == "video") {
            if (mBean.subCategory == "audioin") {
                addFunctionItem(getString(R.string.base_request_audio), "requestAudio", R.drawable.xw_requestaudio)
            } else if (mBean.subCategory == "videoin") {
                addFunctionItem(getString(R.string.base_request_av_detail), "requestAv", R.drawable.xw_requestav)
            }
        }
        // The notify call is made once, after all items are added, so the grid redraws in one
        // pass.
        mFunctionAdapter.notifyDataSetChanged()
    }

    private fun initBseMsg() {
        addMsgItem(getString(R.string.xw_device_type), mBean.subCategoryName.showOrUnknown())
        // Only isAlarm 1 shows alarming; 0 or any other value shows normal.
        addMsgItem(getString(R.string.xw_device_status), if (mBean.isAlarm == 1) getString(R.string.base_alarming) else getString(R.string.base_normal))
        addMsgItem(getString(R.string.base_address), mBean.address.showOrUnknown())
        addMsgItem(getString(R.string.xw_end_date), mBean.endDate.showOrUnknown())
        addMsgItem(getString(R.string.base_cj), mBean.cjName.showOrUnknown())
        addMsgItem(getString(R.string.base_xh), mBean.xhName.showOrUnknown())

        mBaseMsgAdapter.notifyDataSetChanged()
    }

    /**
     * 基本数据列表的适配器
     */
    private val mBaseMsgAdapter: DeviceMsgAdapter by lazy {
        DeviceMsgAdapter()
    }

    /**
     * 功能列表的适配器
     */
    private val mFunctionAdapter: DeviceFunctionAdapter by lazy {
        DeviceFunctionAdapter()
    }

    private fun addMsgItem(title: String, content: String) {
        val data = mBaseMsgAdapter.data
        val item = DeviceMsgItem()
        item.title = title
        item.content = content
        data.add(item)
    }

    private fun addFunctionItem(name: String, value: String, icon: Int) {
        // The constructor takes value, then name, then icon, while this method takes name first.
        mFunctionAdapter.data.add(DeviceFunctionItem(value, name, icon))
    }

    private fun showEditTextDialog() {
        //弹出修改名称的输入对话框
        DialogFactory.create(6, this).setParams(hashMapOf("title" to getString(R.string.xw_edit_name), "content" to mBean.name)).setListener(object : SimpleInputCallback() {
            override fun onInput(text: String?) {
                // Null or blank input sends no request and shows no progress dialog.
                if (!(text ?: "").isBlank()) {
                    progressDialog.show()
                    presenter.rename(mBean, text ?: "")
                }
            }
        }).show()
    }

    // The screen stays open here, so the user can go back with the header button.
    override fun getDetailFailed(msg: String?) {
        progressDialog.dismiss()
        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), msg, DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
        })
    }

    override fun handlerSucceed(msg: String, type: Int) {
        progressDialog.dismiss()
        //1重命名2取消布防3布防4消除报警
        val message = if (type == 1) getString(R.string.xw_rename_succeed) else msg

        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), message, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                // The bean is updated only when the user taps the dialog's button. Types 2 to 4
                // rebuild the grid, so after a successful fortify (3) protected becomes 1 and the
                // grid offers removal in place of fortified.
                when (type) {
                    1 -> {
                        // For a rename msg is the name the user typed (message is the
                        // rename-succeeded text shown above).
                        mBean.name = msg
                        tvName.text = mBean.name
                    }
                    2 -> {
                        mBean.protected = 0
                        initFunction()
                    }
                    3 -> {
                        mBean.protected = 1
                        initFunction()
                    }
                    4 -> {
                        mBean.isAlarm = 0
                        initFunction()
                    }
                }
                dialogInterface?.dismiss()
            }
        })
    }

    // A null bean counts as offline, so the toast is shown and false is returned.
    private fun checkOnline(bean: DeviceBean?): Boolean {
        if (bean?.isOnline != 1) {
            AppUtils.showToast(applicationContext, getString(R.string.base_device_offline))
        }
        return bean?.isOnline == 1
    }


}
