/*
 * An Android screen that creates an alarm linkage, or opens an existing one for editing. With no
 * bean in the intent, it builds three empty list sections (devices, alarm events, response
 * events), each with its own row-click and add listeners. With a bean, it asks the presenter for
 * the detail, and the success callback builds form rows plus one response-event section, stored in
 * mLinearLayout. The row listeners reach the screen's private state through the companion
 * functions, and picker results come back through requestDevicesHandler, setLinearLayoutContent
 * and requestPersonsHandler. On submit, initBaseCheckInput chooses which fields to send from the
 * root auth url_value and flattens each section list into indexed keys.
 */
package com.ixmevex.xiaowei.ui.alarm.add

import android.content.Intent
import android.util.ArrayMap
import android.view.View
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.bean.AlarmBean
import com.ixmevex.xiaowei.widget.AddResponseEventDialog

class AlarmAddActivity : BaseAddActivity<AlarmBean, AlarmAddView, AlarmAddPresenter>(), AlarmAddView {

    /** What the form's row listeners reach of the screen. */
    companion object {
        fun getRequestMap(activity: AlarmAddActivity) = activity.itemMap()
        fun getLoginBean(activity: AlarmAddActivity) = activity.loginBean
        fun getRootAuth(activity: AlarmAddActivity) = activity.getRootAuth()
        fun getDisposables(activity: AlarmAddActivity) = activity.disposables()
        /** The picked devices (the first section). */
        fun getDeviceLayout(activity: AlarmAddActivity) = activity.mLinearLayout
        /**
         * The open response-event dialog is kept on the activity so that picker results arriving
         * later can be written into it; while it is null, setLinearLayoutContent and the join
         * branch of requestPersonsHandler drop the result because of the safe calls.
         */
        fun getAddResponseEventDialog(activity: AlarmAddActivity) = activity.mAddResponseEventDialog
        fun setAddResponseEventDialog(activity: AlarmAddActivity, dialog: AddResponseEventDialog?) {
            activity.mAddResponseEventDialog = dialog
        }
        /** A picked video device becomes the destination of the open response-event dialog. */
        fun handleOtherResult(activity: AlarmAddActivity, data: Intent) = activity.setLinearLayoutContent(data)
        fun handlePersonsResult(activity: AlarmAddActivity, data: Intent) = activity.requestPersonsHandler(data)
    }

    /**
     * Holds the device section on create, but getDetailSucceed replaces it with the response-event
     * section, so the edit submission reads response rows from this field.
     */
    private var mLinearLayout: LinerLayoutWidget? = null
    private var mLinearLayout2: LinerLayoutWidget? = null

    private var mLinearLayout3: LinerLayoutWidget? = null

    private var mAddResponseEventDialog: AddResponseEventDialog? = null

    override fun createPresenter(): AlarmAddPresenter {
        return AlarmAddPresenter(this)
    }

    override fun initBean() {
        // The safe cast yields null when the extra is missing or of another type, which selects
        // type 1 (new); any AlarmBean selects type 2.
        setBean(intent.getSerializableExtra("bean") as? AlarmBean)
        setType(if (getBean() == null) 1 else 2)
    }

    override fun initBaseView(list: ArrayList<AddBean>) {
        // Only type 1 builds the empty sections here; an existing bean gets its rows later, from
        // getDetailSucceed, once the presenter has loaded the detail.
        if (getType() == 1) {
            //新建
            //报警设备
            mLinearLayout = LinerLayoutWidget(applicationContext, "0").apply {
                setTheTitle(getString(R.string.base_device))
                setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    ArrayList<BaseCommonBean>()
                )
                mAdapter?.onItemChildClickListener = DeleteRowClickListener(this)
                setAddListener(View.OnClickListener {
                    // The device picker is filtered by the current org_id row value, and its auth
                    // children come from the login's "org" then "device" auth entries; if either
                    // is absent, children is null. The picked list is handed to
                    // requestDevicesHandler.
                    startActivityForResult<DispatchListActivity>(
                        {
                            requestDevicesHandler(it)
                        },
                        "filter" to hashMapOf(
                            "org_id" to itemMap()["org_id"]?.value,
                            "filterusers" to "1"
                        ),
                        "auth" to Auth(
                            title = getString(R.string.base_select_device),
                            url_value = "device/device/index",
                            value = "deviceMultipleSelect",
                            module = "org",
                            children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "device" }?.children
                        )
                    )
                })
            }.also { addView(it) }
            //报警事件
            mLinearLayout2 = LinerLayoutWidget(applicationContext, "0").apply {
                setTheTitle(getString(R.string.xw_event_name))
                setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    ArrayList<BaseCommonBean>()
                )
                mAdapter?.onItemChildClickListener = DeleteRowClickListenerB(this)
                setAddListener(
                    ShowFilterDialogListener(
                        this,
                        this@AlarmAddActivity
                    )
                )
            }.also { addView(it) }
            //联动事件
            mLinearLayout3 = LinerLayoutWidget(applicationContext, "0").apply {
                setTheTitle(getString(R.string.xw_response_event))
                setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    ArrayList<BaseCommonBean>()
                )
                mAdapter?.onItemChildClickListener = DeleteRowClickListenerC(this)
                setAddListener(ShowDialogClickListener(this, this@AlarmAddActivity))
            }.also { addView(it) }
        } else {
            // Type 2 is turned into 3 before the detail request, so the form is built only when
            // getDetailSucceed runs.
            setType(3)
            mPresenter.loadDetail(getBean()!!.id)
        }
    }

    /**
     * 根据当前接口组装提交参数，校验不通过时提示并返回 false
     */
    override fun initBaseCheckInput(map: ArrayMap<String, String?>, url: String?): Boolean {
        // The field set depends on the root auth url_value; any other value adds nothing but
        // org_id.
        when (getRootAuth().url_value) {
            "alarm/alarm/editalarmlinkage" -> {
                map["id"] = getBean()?.id?.toString()
                // Here mLinearLayout holds the response rows built in getDetailSucceed, which is
                // why the toast asks for a response event rather than a device.
                val deviceData = mLinearLayout!!.mAdapter!!.data
                if (deviceData.isEmpty()) {
                    AppUtils.showToast(
                        applicationContext,
                        getString(R.string.xw_plz_add_response_event)
                    )
                    // Returning false on an empty list leaves the map without org_id, because that
                    // key is written only on success.
                    return false
                }
                // Each row becomes three keys; two rows produce response[0][r], response[0][d],
                // response[0][dName], then the same three keys with index 1. The r key carries the
                // row id, d carries the flag (comma-joined destination ids) and dName carries the
                // label.
                deviceData.forEachIndexed { index, any ->
                    map["response[$index][r]"] = any.id
                    map["response[$index][d]"] = any.flag
                    map["response[$index][dName]"] = any.name
                }
            }
            "alarm/alarm/setalarmlinkage" -> {
                // Every form row with a non-null value is copied under its own key before the list
                // sections are added.
                for ((key, value) in itemMap()) {
                    if (value?.value != null) {
                        map[key] = value.value
                    }
                }
                val deviceData = mLinearLayout!!.mAdapter!!.data
                if (deviceData.isEmpty()) {
                    AppUtils.showToast(
                        applicationContext,
                        getString(R.string.xw_plz_select_device)
                    )
                    return false
                }
                // Devices are sent only by flag, taken from the picked FireBean flag in
                // setDevices; for example, two devices give flag[0] and flag[1].
                deviceData.forEachIndexed { index, any ->
                    map["flag[$index]"] = any.flag
                }
                val eventData = mLinearLayout2!!.mAdapter!!.data
                if (eventData.isEmpty()) {
                    AppUtils.showToast(
                        applicationContext,
                        getString(R.string.xw_plz_add_touch_event)
                    )
                    return false
                }
                // Event rows are likewise sent only by flag, as event[0], event[1] and so on.
                eventData.forEachIndexed { index, any ->
                    map["event[$index]"] = any.flag
                }
                val responseData = mLinearLayout3!!.mAdapter!!.data
                if (responseData.isEmpty()) {
                    AppUtils.showToast(
                        applicationContext,
                        getString(R.string.xw_plz_add_response_event)
                    )
                    return false
                }
                responseData.forEachIndexed { index, any ->
                    map["response[$index][r]"] = any.id
                    map["response[$index][d]"] = any.flag
                    map["response[$index][dName]"] = any.name
                }
            }
        }
        // org_id is always written last, so on create it overrides any org_id copied from
        // itemMap() above; it becomes an empty string when the login has no belonging org.
        map["org_id"] = loginBean.info?.belong_org?.toString() ?: ""
        return true
    }

    override fun otherHandler(data: AddBean) {
    }

    //region   /************************click********************************/
    /**
     * 设备类型完成
     */
    private fun requestDevicesHandler(data: Intent) {
        setDevices(mLinearLayout!!, data)
    }

    private fun setDevices(linerLayoutWidget: LinerLayoutWidget, datas: Intent) {
        // The picker must return a "selectList" extra of FireBean; a missing extra makes this cast
        // throw. A null fullname or uuid becomes an empty string.
        val beans = (datas.getSerializableExtra("selectList") as ArrayList<FireBean>).run {
            this.map { _bean ->
                BaseCommonBean(
                    flag = _bean.flag,
                    type = "1",
                    name = _bean.fullname ?: "",
                    id = _bean.uuid ?: "",
                    category = _bean.category,
                    sub_category = _bean.sub_category
                )
            }
        }
        // A picked item is added only if no existing row has the same flag. If the list has flags
        // A and B and the selection is A and C, only C is added. A repeat inside the selection is
        // also skipped, since the first copy is already in the list by then.
        beans.forEach { bean ->
            //判断下列表中是否有重复的忽略  重复的不能选择
            linerLayoutWidget.mAdapter?.data?.find {
                it.flag == bean.flag
            } ?: linerLayoutWidget.mAdapter?.data?.add(bean)
        }
        // A single full refresh is done after all additions instead of one per item.
        linerLayoutWidget.mAdapter?.notifyDataSetChanged()
    }

    /**
     * 其他类型完成， 目前用的弹窗，数据回填
     */
    private fun setLinearLayoutContent(data: Intent) {
        // The picked video device's uuid and name are forwarded as the dialog's destination, with
        // the name first and the id second.
        val select = data.getStringExtra("uuid")
        val name = data.getStringExtra("selectName")
        mAddResponseEventDialog?.setDeviceName(name, select)
    }

    private fun requestPersonsHandler(data: Intent) {
        val datas = data.getSerializableExtra("selectList") as ArrayList<FireBean>
        // On the create url, the picked people become one comma-joined destination in the dialog;
        // on any other url they are merged as rows into mLinearLayout.
        when (getRootAuth().url_value) {
            "alarm/alarm/setalarmlinkage" -> {
                var name = StringBuffer()
                var ids = StringBuffer()
                // The comma is left off only for the last item; users u1 and u2 with ids 3 and 7
                // give the name "u1,u2" and the ids "3,7".
                datas.forEachIndexed { index, bean ->
                    if (index == datas.size - 1) {
                        name.append(bean.username)
                        ids.append(bean.id?.toString())
                    } else {
                        name.append(bean.username).append(",")
                        ids.append(bean.id?.toString()).append(",")
                    }
                }
                mAddResponseEventDialog?.setDeviceName(name.toString(), ids.toString())
            }
            else -> {
                // Each person becomes a row whose flag is the user id, so the flag check below
                // ignores people already listed.
                val beans = datas.run {
                    this.map { _bean ->
                        BaseCommonBean(
                            flag = _bean.id?.toString(),
                            type = "1",
                            name = _bean.username ?: ""
                        )
                    }
                }
                beans.forEach { bean ->
                    //判断下列表中是否有重复的忽略  重复的不能选择
                    mLinearLayout?.mAdapter?.data?.find {
                        it.flag == bean.flag
                    } ?: mLinearLayout?.mAdapter?.data?.add(bean)
                }
                mLinearLayout?.mAdapter?.notifyDataSetChanged()
            }
        }
    }
    //endregion  click

    /**
     * 详情失败
     */
    override fun getDetailFailed(msg: String?) {
        // Closing the dialog also closes the screen, because without the detail there is nothing
        // to edit.
        DialogUtils.showPositiveDialog(this@AlarmAddActivity, getString(R.string.base_hint),msg){d,i->
            d.dismiss()
            finish()
        }
    }


    /**
     * 联动报警详情
     */
    override fun getDetailSucceed(data: AlarmBean) {
        var datas = ArrayList<AddBean>()
        setBean(data)

        // The stored value falls back to the login's tenant, while the displayed text falls back
        // to the org name and then to a prompt string.
        addItem(
            "alarmDevice",
            getBean()?.fullname ?: loginBean.info.tenant?.toString(),
            datas,
            getString(R.string.xw_device_name),
            getBean()?.fullname ?: loginBean.info.orgname
            ?: getString(R.string.base_click_select_belong_org),
            true,
            true
        )
        addItem(
            "alarmEvent",
            getBean()?.eventName,
            datas,
            getString(R.string.xw_event_name),
            getBean()?.eventName ?: getString(R.string.base_click_add_name),
            needClick = true
        )
        // Rebuilds the response-event section from the loaded detail, mirroring the rows that the
        // dialog adds on create.
        LinerLayoutWidget(applicationContext, "0").apply {
            setTheTitle(getString(R.string.xw_response_event))
            val beans = ArrayList<BaseCommonBean>()
            getBean()?.response?.forEach { bean ->
                var destination_id = StringBuffer()
                var destination_name = StringBuffer()
                // The destination ids and names are comma-joined in the same order, so the flag
                // and the label list the destinations identically.
                bean.destination?.forEachIndexed { index, responsePerson ->
                    if (index == bean.destination.size - 1) {
                        destination_name.append(responsePerson.name)
                        destination_id.append(responsePerson.id)
                    } else {
                        destination_name.append(responsePerson.name).append(",")
                        destination_id.append(responsePerson.id).append(",")
                    }
                }
                // The row id is the response code (empty if null), the flag holds the joined
                // destination ids, and the name is a fixed label showing the response name and
                // destination names. The edit submission sends exactly these three values.
                beans.add(
                    BaseCommonBean(
                        id = bean.response ?: "",
                        name = "\u4e8b\u4ef6:${bean.responseName}  \u76ee\u6807: $destination_name",
                        flag = destination_id.toString()
                    )
                )
            }
            setData(R.layout.base_item_invite_broad_member_recyclerview, beans)
            mAdapter?.onItemChildClickListener = DeleteItemClickListener(this)
            setAddListener(
                OpenEventDialogListener(
                    this,
                    this@AlarmAddActivity
                )
            )
        }.also {
            // Reusing mLinearLayout lets the edit branch of initBaseCheckInput and the person
            // handler reach this section.
            mLinearLayout = it
            addView(it)
        }
        // The plain form rows are added to the base adapter only after the response section has
        // been added to the view.
        beanAdapter().data.addAll(datas)
        beanAdapter().notifyDataSetChanged()

    }
}
