/*
 * Builds an add form whose rows and picker lists depend on pageAuth.url_value. initBaseView
 * creates rows and lists, prefilled from the TaskBean passed as "taskBean" or from fireBean, and
 * most lists' add buttons open DispatchListActivity, whose multiple choice comes back through
 * addSelected. otherHandler answers row taps with dictionary sheets, date dialogs, a time picker
 * or a list picker, and stores the choices in itemMap. On submit, initBaseCheckInput validates the
 * fields and copies itemMap and each list's item flags into indexed keys. It then either leaves
 * the filled map to the caller or starts an upload or a located submission itself. Photos return
 * through onActivityResult, get a time stamp, and go into the picture grid that the upload reads.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.ArrayMap
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.baidu.mapapi.model.LatLng
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.FileListen
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.callback.GetLocationListener
import com.ixmevex.basemodule.callback.HttpDictListener
import com.ixmevex.basemodule.config.ConstantPool
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DBUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.FilePathUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.basemodule.widget.UploadingDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.TaskBean
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.widget.HistoryLocationDialog
import com.ixmevex.firemodule.widget.HistoryLocationTwoDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions
import com.draleno.library.adapter.base.BaseQuickAdapter

import org.jetbrains.anko.intentFor

import java.io.File
import java.util.Calendar

/**
 * ARouter registers the activity under this path, so callers can open it by path rather than by
 * class.
 */
@Route(path = "/fire/check/add")
class CheckAddActivity: BaseAddActivity() {

    /**
     * The task passed as the "taskBean" extra. It is null when that extra is missing or is not a
     * TaskBean, because of the as? cast. It prefills rows and lists and supplies getId for the
     * submission.
     */
    private var mCheckBean: TaskBean? = null

    /**
     * The monitor-point list. It stays null until the setcycletask or setcheckplan branch creates
     * it. The setcheckplan branch skips it when the publish key equals the pipeline key, which is
     * why that route's submit reads it with safe calls.
     */
    var mLinearLayout6: LinerLayoutWidget? = null

    /**
     * Reads the task first, then fills list and the widgets for the page's route. The rows that
     * get true as the last addBean argument are exactly the ones checked with checkFieldEmpty in
     * initBaseCheckInput or checkSewerCover. Every prefilled list item is a BaseCommonBean of type
     * "1" whose flag is the value later sent to the server.
     */
    override fun initBaseView(list: ArrayList<AddBean>) {
        // This must run before the branches below, which read mCheckBean for their prefilled
        // values.
        mCheckBean = intent.getSerializableExtra("taskBean") as? TaskBean
        // There is no else branch, so any other url_value adds no rows or widgets here.
        when(pageAuth.url_value){
            "patrol/patrol/setcycletask" -> {
                // When a task is passed, the row's value and shown text both come from the task's
                // name. With no task, the value is null and the hint text is shown.
                addBean("name", mCheckBean?.name,list, getString(R.string.base_name),mCheckBean?.name?:getString(R.string.base_click_add_name),true)
                // The row keeps the date type code as its value and shows datetype_name.
                // otherHandler replaces both when the user picks a new date type.
                addBean("datetype", mCheckBean?.datetype,list,getString(R.string.fire_task_date_type), mCheckBean?.datetype_name?:getString(R.string.fire_click_select_date_type),true)
                // The explanation starts empty even when a task is passed, so editing does not
                // restore an earlier remark.
                addBean("remark", null,list,getString(R.string.fire_explain), getString(R.string.fire_click_add_explain),false)
                // The checker list. Its items' flags become checkman[i] keys on submit, and
                // setcycletask refuses to submit while the list is empty.
                mLinearLayout = LinerLayoutWidget(applicationContext, "0")
                mLinearLayout!!.setTheTitle(getString(R.string.fire_check_person))
                val testDatas2 = ArrayList<BaseCommonBean>()
                // Each checker of the task becomes one item, named by the checker's name (empty
                // text when null) and flagged by its id.
                mCheckBean?.checkman?.run {
                    if (this.isNotEmpty()) {
                        mCheckBean?.checkman!!.forEach{
                            testDatas2.add(
                                BaseCommonBean(
                                    type = "1", name = it.name ?: "", flag =   it.id.toString()
                                )
                            )
                        }
                    }
                }
                // A tap on an item's child view removes that item from this list.
                mLinearLayout!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout?.mAdapter?.remove(position) }
                mLinearLayout!!.setAddListener(View.OnClickListener {
                    // Each picker opens DispatchListActivity on its own list (type and URL) in multiple
                    // choice, with the permission entries of that list's node (null when the user
                    // lacks it).
                    startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.fire_check_person), value = "userMultipleManage", url_value = "user/user/index", module = "org", children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "userManage" }?.children)), null) { result ->
                        handleMemberResult(result, mLinearLayout!!)
                    }
                })
                // Shows the prefilled items with the shared member row layout. The list is empty
                // when no task was passed.
                mLinearLayout!!.setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    testDatas2
                )
                mLinearLayout!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout?.mAdapter?.remove(position) }
                addWidget(mLinearLayout!!)


                // The device list, sent as devices[i]. Its items use the device's flag field as
                // their flag rather than an id, which matches what handleDeviceResult stores.
                mLinearLayout2 = LinerLayoutWidget(applicationContext, "0")
                mLinearLayout2!!.setTheTitle(getString(R.string.base_device))
                val testDatas3 = ArrayList<BaseCommonBean>()
                mCheckBean?.devices?.run {
                    if (this.isNotEmpty()) {
                        mCheckBean?.devices!!.forEach{
                            testDatas3.add(
                                BaseCommonBean(
                                    type = "1", name = it.name ?: "", flag =   it.flag
                                )
                            )
                        }
                    }
                }
                mLinearLayout2!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout2?.mAdapter?.remove(position) }
                mLinearLayout2!!.setAddListener(View.OnClickListener {
                    // The picker's result goes to handleDeviceResult, which appends to
                    // mLinearLayout2 whichever branch created it.
                    startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.base_device), value = "deviceMultipleSelect", url_value = "device/device/index", module = "org", children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "device" }?.children)), null) { result ->
                        handleDeviceResult(result)
                    }
                })
                mLinearLayout2!!.setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    testDatas3
                )
                mLinearLayout2!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout2?.mAdapter?.remove(position) }
                addWidget(mLinearLayout2!!)

                // The facility list, sent as facilities[i]. The shown name joins patrol_type_name
                // and code around a fixed label, the same text handleFacilityResult builds, so
                // prefilled and picked items look alike.
                mLinearLayout3 = LinerLayoutWidget(applicationContext, "0")
                mLinearLayout3!!.setTheTitle(getString(R.string.base_installation))
                val testDatas4 = ArrayList<BaseCommonBean>()
                mCheckBean?.facilities?.run {
                    if (this.isNotEmpty()) {
                        mCheckBean?.facilities!!.forEach{
                            testDatas4.add(
                                BaseCommonBean(
                                    type = "1", name = "${it.patrol_type_name} 编号: ${it.code}", flag =   it.id?.toString()
                                )
                            )
                        }
                    }
                }
                mLinearLayout3!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout3?.mAdapter?.remove(position) }
                mLinearLayout3!!.setAddListener(View.OnClickListener {
                    startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.base_installation), value = "fireDeviceMultipleSelect", url_value = "patrol/patrol/patrolFacilitiesList", module = "org", children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "fireDevice" }?.children)), null) { result ->
                        handleFacilityResult(result)
                    }
                })
                mLinearLayout3!!.setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    testDatas4
                )
                mLinearLayout3!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout3?.mAdapter?.remove(position) }
                addWidget(mLinearLayout3!!)

                // The point list, sent as points[i]. Its item text joins the point name and org
                // name the same way handlePointResult does.
                mLinearLayout4 = LinerLayoutWidget(applicationContext, "0")
                mLinearLayout4!!.setTheTitle(getString(R.string.base_point))
                val testDatas5 = ArrayList<BaseCommonBean>()
                mCheckBean?.points?.run {
                    if (this.isNotEmpty()) {
                        mCheckBean?.points!!.forEach{
                            testDatas5.add(
                                BaseCommonBean(
                                    type = "1", name = "${it.name} 机构: ${it.orgname}", flag =   it.id?.toString()
                                )
                            )
                        }
                    }
                }
                mLinearLayout4!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout4?.mAdapter?.remove(position) }
                mLinearLayout4!!.setAddListener(View.OnClickListener {
                    startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.base_point), value = "patrolMultipleSelect", url_value = "patrol/patrol/index", module = "org", children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "patrol" }?.children)), null) { result ->
                        handlePointResult(result)
                    }
                })
                mLinearLayout4!!.setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    testDatas5
                )
                mLinearLayout4!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout4?.mAdapter?.remove(position) }
                addWidget(mLinearLayout4!!)

                // The checked-organization list, sent as orgs[i], with each organization's id as
                // its flag.
                mLinearLayout5 = LinerLayoutWidget(applicationContext, "0")
                mLinearLayout5!!.setTheTitle(getString(R.string.fire_checked_org))
                val testDatas6 = ArrayList<BaseCommonBean>()
                mCheckBean?.orgs?.run {
                    if (this.isNotEmpty()) {
                        mCheckBean?.orgs!!.forEach{
                            testDatas6.add(
                                BaseCommonBean(
                                    type = "1", name =   it.name ?: "", flag =   it.id?.toString()
                                )
                            )
                        }
                    }
                }
                mLinearLayout5!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout5?.mAdapter?.remove(position) }
                mLinearLayout5!!.setAddListener(View.OnClickListener {
                    startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.fire_checked_org), value = "unitMultipleManageSelect", url_value = "user/org/index", module = "org", children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "unitManage" }?.children)), null) { result ->
                        handleOrgResult(result)
                    }
                })
                mLinearLayout5!!.setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    testDatas6
                )
                mLinearLayout5!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout5?.mAdapter?.remove(position) }
                addWidget(mLinearLayout5!!)

                // The monitor-point list, sent as monitors[i].
                mLinearLayout6 = LinerLayoutWidget(applicationContext, "0")
                mLinearLayout6!!.setTheTitle(getString(R.string.fire_checked_mp))
                val testDatas7 = ArrayList<BaseCommonBean>()
                // The monitor list is taken from fireBean, not from mCheckBean, unlike the
                // other lists in this branch.
                fireBean?.monitors?.run {
                    if (this.isNotEmpty()) {
                        fireBean?.monitors!!.forEach{
                            testDatas7.add(
                                BaseCommonBean(
                                    type = "1", name = it.name?:"",flag =   it.id?.toString()
                                )
                            )
                        }
                    }
                }
                mLinearLayout6!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout6?.mAdapter?.remove(position) }
                mLinearLayout6!!.setAddListener(View.OnClickListener {
                    // Unlike the other pickers, this one uses the "alarm" module and looks up the
                    // monitorPoint node under the "alarm" permission entry. Its result goes
                    // through handleMemberResult, so a monitor point is flagged by its id and
                    // titled by username, then by name.
                    startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.fire_checked_mp), value = "monitorPointMultipleSelect", url_value = "alarm/monitor/getmonitorpointlist", module = "alarm", children = loginBean.auth?.find { it.value == "alarm" }?.children?.find { it.value == "monitorPoint" }?.children)), null) { result ->
                        handleMemberResult(result, mLinearLayout6!!)
                    }
                })
                mLinearLayout6!!.setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    testDatas7
                )
                mLinearLayout6!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout6?.mAdapter?.remove(position) }
                addWidget(mLinearLayout6!!)
            }
            "pipeline/pipeline/checksewercover" -> {

                // checkSewerCover passes mode on to presenter.upload, and passes it as text to
                // presenter.submit.
                mode = 9
                // Prefilled from fireBean, with its id as the value and its code as the shown
                // text, or the hint when fireBean is missing. Tapping the row opens the
                // sewer-cover picker in otherHandler.
                addBean("sewercover_id", fireBean?.id?.toString(),list,getString(R.string.fire_check_sewer_cover),fireBean?.code?:getString(R.string.fire_click_select_check_sewer_cover),true)
                // A required row that otherHandler fills from a dictionary sheet.
                addBean("result", null,list,getString(R.string.fire_check_result),getString(R.string.fire_click_add_check_result),true)
                addBean("remark", null,list,getString(R.string.base_remark), getString(R.string.base_click_add_remark),false)
                // The picture grid, whose data is a list of path strings. linearLayout3 is a
                // separate field from the mLinearLayout3 facility list.
                linearLayout3 = GridLayoutWidget(applicationContext)
                linearLayout3!!.setTheTitle(getString(R.string.fire_live_img))
                val testDatas = ArrayList<String>()  // 静态数据源
                // The "add" entry is the tile that opens the camera. Every reader of this list
                // either filters it out or compares against it.
                testDatas.add("add")
                // Pictures already stored on fireBean follow the add tile. On upload, paths
                // starting with http are sent as finished remote files.
                fireBean?.maps?.let {
                    if (it.isNotEmpty()){
                        testDatas.addAll(fireBean?.maps!!)
                    }
                }
                linearLayout3!!.initAdapter(
                    R.layout.base_item_grad_view,
                    testDatas,
                    0
                )
                // 点击"add"项时拍照/选图
                linearLayout3!!.mAdapter?.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
                    if (linearLayout3?.mAdapter?.data?.get(position) == "add") selectPicture(true, 53)
                }))
                // A tap on an item's child view removes that entry from the grid. Both grid
                // handlers in this branch are wrapped in PreventShakeListener.
                linearLayout3!!.mAdapter?.setOnItemChildClickListener(PreventShakeListener(BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                    linearLayout3?.mAdapter?.remove(position)
                }))
                addWidget(linearLayout3!!)
            }
            "patrol/patrol/changeDangerStatus?status=2" -> {
                // presenter.upload receives mode when pictures are submitted on this route.
                mode = 3
                // Only this route relabels the header, using the fire_commint text.
                findViewById<TextView>(R.id.tv_head).text = getString(R.string.fire_commint)
                // The upload file key is set here, when the form is built. The sewer-cover route
                // sets its key in checkSewerCover, just before uploading.
                presenter.setFileKey("attach")
                // The explanation is required here, and initBaseCheckInput checks it before any
                // picture handling.
                addBean("remark", null,list,getString(R.string.fire_explain), getString(R.string.fire_click_add_explain),true)
                linearLayout3 = GridLayoutWidget(applicationContext)
                linearLayout3!!.setTheTitle(getString(R.string.fire_reform_img))
                // The grid starts with just the add tile, because no earlier pictures are loaded
                // for this route.
                val testDatas = ArrayList<String>()  // 静态数据源
                testDatas.add("add")
                linearLayout3!!.initAdapter(
                    R.layout.base_item_grad_view,
                    testDatas,
                    0
                )
                // Tap handling is the same as in the sewer-cover grid, but these listeners are set
                // directly, without the PreventShakeListener wrapper.
                linearLayout3!!.mAdapter?.setOnItemClickListener { _, _, position ->
                    if (linearLayout3?.mAdapter?.data?.get(position) == "add") selectPicture(true, 53)
                }
                linearLayout3!!.mAdapter?.setOnItemChildClickListener { _, _, position ->
                    linearLayout3?.mAdapter?.remove(position)
                }
                addWidget(linearLayout3!!)
            }
            //移动端新建/新增 管网巡查计划
            "patrol/patrol/setcheckplan" -> {

                mode = 4
                // Unlike setcycletask, the name starts empty even when a task is passed. Only the
                // lists below are prefilled from mCheckBean.
                addBean("name", null,list,getString(R.string.base_name), getString(R.string.base_click_add_name),true)
                // The begin and end rows are optional. This class's otherHandler has no branch for
                // begin_time or end_time, so a tap on them reaches only super.otherHandler.
                addBean("begin_time", null,list,getString(R.string.fire_begin_time), getString(R.string.fire_click_select_begin_time),false)
                addBean("end_time", null,list,getString(R.string.base_end_time), getString(R.string.fire_click_select_end_time),false)
                addBean("remark", null,list,getString(R.string.base_remark), getString(R.string.base_click_add_remark),false)
                // The checker list is built as in setcycletask, and it is the only list this route
                // requires.
                mLinearLayout = LinerLayoutWidget(applicationContext, "0")
                mLinearLayout!!.setTheTitle(getString(R.string.fire_check_person))
                val testDatas2 = ArrayList<BaseCommonBean>()
                mCheckBean?.checkman?.run {
                    if (this.isNotEmpty()) {
                        mCheckBean?.checkman!!.forEach{
                            testDatas2.add(
                                BaseCommonBean(
                                    type = "1", name = it.name ?: "",flag =   it.id.toString()
                                )
                            )
                        }
                    }
                }
                mLinearLayout!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout?.mAdapter?.remove(position) }
                mLinearLayout!!.setAddListener(View.OnClickListener {
                    startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.fire_check_person), value = "userMultipleManage", url_value = "user/user/index", module = "org", children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "userManage" }?.children)), null) { result ->
                        handleMemberResult(result, mLinearLayout!!)
                    }
                })
                mLinearLayout!!.setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    testDatas2
                )
                mLinearLayout!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout?.mAdapter?.remove(position) }
                addWidget(mLinearLayout!!)


                // 发布类型不同时才显示设备、设施、机构和监控点
                if (ConstantPool.getPublishKey() != DictCodes.getPipelineKey()) {
                    mLinearLayout2 = LinerLayoutWidget(applicationContext, "0")
                    mLinearLayout2!!.setTheTitle(getString(R.string.base_device))
                    val testDatas3 = ArrayList<BaseCommonBean>()
                    // On this route devices are prefilled from fireBean and titled by fullname,
                    // while setcycletask takes them from mCheckBean by name.
                    fireBean?.devices?.run {
                        if (this.isNotEmpty()) {
                            fireBean?.devices!!.forEach {
                                testDatas3.add(
                                    BaseCommonBean(
                                        type = "1",
                                        name = it.fullname ?: "",
                                        flag = it.flag
                                    )
                                )
                            }
                        }
                    }
                    mLinearLayout2!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout2?.mAdapter?.remove(position) }
                    mLinearLayout2!!.setAddListener(View.OnClickListener {
                        startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.base_device), value = "deviceMultipleSelect", url_value = "device/device/index", module = "org", children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "device" }?.children)), null) { result ->
                            handleDeviceResult(result)
                        }
                    })
                    mLinearLayout2!!.setData(
                        R.layout.base_item_invite_broad_member_recyclerview,
                        testDatas3
                    )
                    mLinearLayout2!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout2?.mAdapter?.remove(position) }
                    addWidget(mLinearLayout2!!)

                    mLinearLayout3 = LinerLayoutWidget(applicationContext, "0")
                    mLinearLayout3!!.setTheTitle(getString(R.string.base_installation))
                    val testDatas4 = ArrayList<BaseCommonBean>()
                    // Facilities also come from fireBean on this route, not from the task.
                    fireBean?.facilities?.run {
                        if (this.isNotEmpty()) {
                            fireBean?.facilities!!.forEach {
                                testDatas4.add(
                                    BaseCommonBean(
                                        type = "1",
                                        name = "${it.patrol_type_name} 编号: ${it.code}",
                                        flag = it.id?.toString()
                                    )
                                )
                            }
                        }
                    }
                    mLinearLayout3!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout3?.mAdapter?.remove(position) }
                    mLinearLayout3!!.setAddListener(View.OnClickListener {
                        startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.base_installation), value = "fireDeviceMultipleSelect", url_value = "patrol/patrol/patrolFacilitiesList", module = "org", children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "fireDevice" }?.children)), null) { result ->
                            handleFacilityResult(result)
                        }
                    })
                    mLinearLayout3!!.setData(
                        R.layout.base_item_invite_broad_member_recyclerview,
                        testDatas4
                    )
                    mLinearLayout3!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout3?.mAdapter?.remove(position) }
                    addWidget(mLinearLayout3!!)

                    mLinearLayout5 = LinerLayoutWidget(applicationContext, "0")
                    mLinearLayout5!!.setTheTitle(getString(R.string.fire_checked_org))
                    val testDatas6 = ArrayList<BaseCommonBean>()
                    // Organizations still come from the task, as in setcycletask.
                    mCheckBean?.orgs?.run {
                        if (this.isNotEmpty()) {
                            mCheckBean?.orgs!!.forEach {
                                testDatas6.add(
                                    BaseCommonBean(
                                        type = "1",
                                        name = it.name ?: "",
                                        flag = it.id?.toString()
                                    )
                                )
                            }
                        }
                    }
                    mLinearLayout5!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout5?.mAdapter?.remove(position) }
                    mLinearLayout5!!.setAddListener(View.OnClickListener {
                        startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.fire_checked_org), value = "unitMultipleManageSelect", url_value = "user/org/index", module = "org", children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "unitManage" }?.children)), null) { result ->
                            handleOrgResult(result)
                        }
                    })
                    mLinearLayout5!!.setData(
                        R.layout.base_item_invite_broad_member_recyclerview,
                        testDatas6
                    )
                    mLinearLayout5!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout5?.mAdapter?.remove(position) }
                    addWidget(mLinearLayout5!!)

                    mLinearLayout6 = LinerLayoutWidget(applicationContext, "0")
                    mLinearLayout6!!.setTheTitle(getString(R.string.fire_checked_mp))
                    val testDatas7 = ArrayList<BaseCommonBean>()
                    // Monitors come from fireBean, as in setcycletask.
                    fireBean?.monitors?.run {
                        if (this.isNotEmpty()) {
                            fireBean?.monitors!!.forEach {
                                testDatas7.add(
                                    BaseCommonBean(
                                        type = "1",
                                        name = it.name ?: "",
                                        flag = it.id?.toString()
                                    )
                                )
                            }
                        }
                    }
                    mLinearLayout6!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout6?.mAdapter?.remove(position) }
                    mLinearLayout6!!.setAddListener(View.OnClickListener {
                        startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.fire_checked_mp), value = "monitorPointMultipleSelect", url_value = "alarm/monitor/getmonitorpointlist", module = "alarm", children = loginBean.auth?.find { it.value == "alarm" }?.children?.find { it.value == "monitorPoint" }?.children)), null) { result ->
                            handleMemberResult(result, mLinearLayout6!!)
                        }
                    })
                    mLinearLayout6!!.setData(
                        R.layout.base_item_invite_broad_member_recyclerview,
                        testDatas7
                    )
                    mLinearLayout6!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout6?.mAdapter?.remove(position) }
                    addWidget(mLinearLayout6!!)
                }

                // The point list is added whatever the publish key is, after the conditional
                // lists.
                mLinearLayout4 = LinerLayoutWidget(applicationContext, "0")
                mLinearLayout4!!.setTheTitle(getString(R.string.base_point))
                val testDatas5 = ArrayList<BaseCommonBean>()
                mCheckBean?.points?.run {
                    if (this.isNotEmpty()) {
                        mCheckBean?.points!!.forEach { it ->
                            testDatas5.add(
                                BaseCommonBean(
                                    type = "1",
                                    name = "${it.name} 机构: ${it.orgname}",
                                    flag = it.id?.toString()
                                )
                            )
                        }
                    }
                }
                mLinearLayout4!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout4?.mAdapter?.remove(position) }
                mLinearLayout4!!.setAddListener(View.OnClickListener {
                    startActivityForResult(intentFor<DispatchListActivity>("auth" to Auth(name = getString(R.string.base_point), value = "patrolMultipleSelect", url_value = "patrol/patrol/index", module = "org", children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "patrol" }?.children)), null) { result ->
                        handlePointResult(result)
                    }
                })
                mLinearLayout4!!.setData(
                    R.layout.base_item_invite_broad_member_recyclerview,
                    testDatas5
                )
                mLinearLayout4!!.mAdapter?.setOnItemChildClickListener { _, _, position -> mLinearLayout4?.mAdapter?.remove(position) }
                addWidget(mLinearLayout4!!)
            }
            // 巡查上报: a work order with its type, level, deadline and receivers, as the alarm's
            // work order form (AlarmAddActivity) posts it, without an alarm
            "patrol/work/creatework" -> {
                // Four rows, three of them required. otherHandler fills worktype and worklevel
                // from dictionary sheets and deadline from a time picker.
                addBean("worktype", null, list, getString(R.string.fire_work_type), getString(R.string.fire_click_select_work_type), true)
                addBean("worklevel", null, list, getString(R.string.fire_work_level), getString(R.string.fire_click_select_work_level), true)
                addBean("deadline", null, list, getString(R.string.fire_deadline), getString(R.string.fire_click_select_deadline), true)
                addBean("remark", null, list, getString(R.string.base_remark), getString(R.string.base_click_add_remark), false)
                // The receiver list starts empty. At least one receiver is required on submit, and
                // receivers are sent as recieve[i].
                mLinearLayout = LinerLayoutWidget(applicationContext, "0")
                mLinearLayout!!.setTheTitle(getString(R.string.fire_recieve))
                mLinearLayout!!.setData(R.layout.base_item_invite_broad_member_recyclerview, ArrayList())
                // Deleting and adding are handed to ItemDeleteClickListener and
                // SelectMemberClickListener, each given this widget and the activity, instead of
                // the DispatchListActivity lambdas used by the other routes.
                mLinearLayout!!.mAdapter?.setOnItemChildClickListener(ItemDeleteClickListener(mLinearLayout!!, this))
                mLinearLayout!!.setAddListener(SelectMemberClickListener(mLinearLayout!!, this))
                addWidget(mLinearLayout!!)
            }
        }
    }

    /**
     * Validates the route's fields and fills map. It returns false when a check fails, and also
     * when it starts the request itself on the permission, location or upload path. It returns
     * true only by reaching the end. The CheckResult lint is suppressed because the Disposable
     * from subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    override fun initBaseCheckInput(map: ArrayMap<String, String?>, url: String?): Boolean {
        when (pageAuth.url_value) {
            "pipeline/pipeline/checksewercover" -> {
                // RxPermissions asks for both location permissions and emits a single value, which
                // is true only when all of them are granted.
                RxPermissions(this).request(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                    .subscribe {
                        // A denial does nothing further here, so the form stays open and nothing
                        // is submitted.
                        if (it)
                            checkSewerCover(map, url)
                    }
                // Returns at once, before the user has answered. The actual submission happens
                // later in checkSewerCover.
                return false
            }
            "patrol/patrol/setcycletask" -> {
                // A true result from checkFieldEmpty stops the check with false, so name is
                // checked before datetype and only the first missing field is reported.
                if (checkFieldEmpty("name", getString(R.string.base_plz_add_name)))
                    return false
                if (checkFieldEmpty("datetype", getString(R.string.fire_plz_select_date_type)))
                    return false
                // At least one checker is required. Devices, facilities, points, organizations and
                // monitors may all be empty.
                if (mLinearLayout!!.mAdapter!!.data.size == 0) {
                    DialogUtils.showPositiveDialog(
                        this,
                        getString(R.string.base_hint),
                        getString(R.string.fire_add_one_checkmen_at_least),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                    )
                    return false
                }
                // 填入已选择的值
                for (hallmap in itemMap) {
                    val k = hallmap.key
                    if (hallmap.value?.value != null)
                        map[k] = hallmap.value!!.value
                }
                // Indexed keys follow the list order. For example, checkers flagged "12" and "15"
                // give checkman[0] = 12 and checkman[1] = 15.
                mLinearLayout!!.mAdapter!!.data.forEachIndexed { index, addItem ->
                    map["checkman[$index]"] = addItem.flag
                }
                // The !! on mLinearLayout2 to mLinearLayout6 holds here because the setcycletask
                // branch of initBaseView creates all of them.
                mLinearLayout2!!.mAdapter!!.data.forEachIndexed { index, addItem ->
                    map["devices[$index]"] = addItem.flag
                }
                mLinearLayout3!!.mAdapter!!.data.forEachIndexed { index, addItem ->
                    map["facilities[$index]"] = addItem.flag
                }
                mLinearLayout4!!.mAdapter!!.data.forEachIndexed { index, addItem ->
                    map["points[$index]"] = addItem.flag
                }
                mLinearLayout5!!.mAdapter!!.data.forEachIndexed { index, addItem ->
                    map["orgs[$index]"] = addItem.flag
                }
                mLinearLayout6!!.mAdapter!!.data.forEachIndexed { index, addItem ->
                    map["monitors[$index]"] = addItem.flag
                }
            }
            "patrol/patrol/setcheckplan" -> {
                // Only the name and at least one checker are required on this route. There is no
                // datetype check.
                if (checkFieldEmpty("name", getString(R.string.base_plz_add_name)))
                    return false

                if (mLinearLayout!!.mAdapter!!.data.size == 0) {
                    DialogUtils.showPositiveDialog(
                        this,
                        getString(R.string.base_hint),
                        getString(R.string.fire_add_one_checkmen_at_least),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                    )
                    return false
                }
                // 填入已选择的值
                for (hallmap in itemMap) {
                    val k = hallmap.key
                    if (hallmap.value?.value != null)
                        map[k] = hallmap.value!!.value
                }
                // putFlags writes the same indexed keys as the setcycletask loops, but it skips a
                // widget that was never created, as happens when the publish key equals the
                // pipeline key.
                putFlags(map, mLinearLayout, "checkman")
                putFlags(map, mLinearLayout2, "devices")
                putFlags(map, mLinearLayout3, "facilities")
                putFlags(map, mLinearLayout4, "points")
                putFlags(map, mLinearLayout5, "orgs")
                // Monitors are written inline, with the same safe calls and keys that putFlags
                // would use.
                mLinearLayout6?.mAdapter?.data?.forEachIndexed { index, addItem ->
                    map["monitors[$index]"] = addItem.flag
                }
            }
            "patrol/work/creatework" -> {
                // The three required work-order fields are checked in order, and the first empty
                // one stops the check.
                if (checkFieldEmpty("worktype", getString(R.string.fire_plz_select_work_type))) return false
                if (checkFieldEmpty("worklevel", getString(R.string.fire_plz_select_work_level))) return false
                if (checkFieldEmpty("deadline", getString(R.string.fire_plz_select_deadline))) return false
                if (mLinearLayout!!.mAdapter!!.data.isEmpty()) {
                    DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_plz_select_at_least_one_receive),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    return false
                }
                for ((key, item) in itemMap) {
                    if (item?.value != null) map[key] = item.value
                }
                // Each receiver item's flag is written under recieve[i], in list order.
                mLinearLayout!!.mAdapter!!.data.forEachIndexed { index, item -> map["recieve[$index]"] = item.flag }
            }
            "patrol/patrol/changeDangerStatus?status=2" -> {
                // The required explanation is checked before the itemMap copy and any picture
                // handling.
                if (checkFieldEmpty("remark", getString(R.string.fire_plz_add_explain)))
                    return false
                // 填入已选择的值
                for (hallmap in itemMap) {
                    val k = hallmap.key
                    if (hallmap.value?.value != null)
                        map[k] = hallmap.value!!.value
                }
                // The danger record id comes from fireBean. The key is set to null when that
                // bean or its id is missing.
                map["id"] = fireBean?.id?.toString()
                val data = linearLayout3?.mAdapter?.data
                // The upload runs only when the grid holds more than one entry, which means at
                // least one picture besides the add tile. Otherwise the branch falls through and
                // returns true with no files.
                if (data != null && data.isNotEmpty() && data.size > 1) {
                    val files = ArrayList<FileListen>()
                    // The add tile is dropped. http paths become finished remote entries that
                    // carry the URL, and all other paths become File entries still to send.
                    data.filter { it != "add" }.forEach {
                        if (it.startsWith("http")) {
                            files.add(FileListen(null, true, 0, it))
                        } else {
                            files.add(FileListen(File(it), false, 0))
                        }
                    }
                    // The presenter posts map together with the files, which is why this branch
                    // returns false below.
                    presenter.upload(files, url, map, mode, fireBean?.id, "list")
                    val dialog = UploadingDialog(this, R.style.Dialog)
                    // The dialog's total is 100 for each file still to send. Two local photos plus
                    // one http picture give 200.
                    dialog.setAllProgress(100 * files.filter { !it.done }.size)
                    // Cancelling the dialog cancels the presenter's upload.
                    dialog.mListener = (object : UploadingDialog.Companion.UploadListener {
                        override fun cancel() {
                            presenter.cancelUpload()
                        }
                    })
                    // The dialog is stored in the shared uploadDialog field before it is shown.
                    uploadDialog = dialog
                    uploadDialog?.show()
                    return false
                }
            }
        }
        // Reached by setcycletask, setcheckplan and creatework after their checks pass, by the
        // danger route when it has no pictures, and by any route this method has no branch for.
        return true
    }

    /**
     * Writes each item's flag from a widget under prefix[index]; a null widget or adapter writes
     * nothing. For example, prefix "orgs" with two items gives orgs[0] and orgs[1].
     */
    private fun putFlags(map: ArrayMap<String, String?>, layout: LinerLayoutWidget?, prefix: String) {
        layout?.mAdapter?.data?.forEachIndexed { index, addItem ->
            map["$prefix[$index]"] = addItem.flag
        }
    }

    /**
     * Runs only after the permission grant. It checks the cover and result fields, then waits for
     * a location, and the map is filled and sent only inside the success callback.
     */
    private fun checkSewerCover(map: ArrayMap<String, String?>, url: String?) {
        if (checkFieldEmpty("sewercover_id", getString(R.string.fire_plz_select_check_sewer_cover)))
            return
        if (checkFieldEmpty("result", getString(R.string.fire_plz_add_check_result)))
            return
        // Only getSucceed is overridden here, so this code sends nothing until a location arrives.
        AppUtils.getCurrentLocation(applicationContext, object : GetLocationListener {
            override fun getSucceed(latLng: LatLng) {
                // itemMap is copied when the location arrives, so choices the user makes while
                // waiting are still included.
                for (hallmap in itemMap) {
                    val k = hallmap.key
                    if (hallmap.value?.value != null)
                        map[k] = hallmap.value!!.value
                }
                // Latitude and longitude are added after the itemMap loop, so they overwrite
                // any "lat" or "lng" entry that itemMap might hold.
                map["lat"] = latLng.latitude.toString()
                map["lng"] = latLng.longitude.toString()
                val data = linearLayout3?.mAdapter?.data
                if (data != null && data.isNotEmpty()) {
                    // The file key is set to "imgs" at submit time, and it is set for both the
                    // upload path and the plain submission below.
                    presenter.setFileKey("imgs")
                    // Uses the same threshold as the danger route: more than one entry means at
                    // least one picture besides the add tile.
                    if (data.size > 1) {
                        val files = ArrayList<FileListen>()
                        data.filter { it != "add" }.forEach {
                            if (it.startsWith("http")) {
                                files.add(FileListen(null, true, 0, it))
                            } else {
                                files.add(FileListen(File(it), false, 0))
                            }
                        }
                        // Uploads with mode and fireBean's id, as the danger route does.
                        presenter.upload(files, url, map, mode, fireBean?.id, "list")
                        // this@CheckAddActivity is needed here because a plain this would refer to
                        // the listener object.
                        val dialog = UploadingDialog(this@CheckAddActivity, R.style.Dialog)
                        dialog.setAllProgress(100 * files.filter { !it.done }.size)
                        dialog.mListener = (object : UploadingDialog.Companion.UploadListener {
                            override fun cancel() {
                                presenter.cancelUpload()
                            }
                        })
                        uploadDialog = dialog
                        uploadDialog?.show()
                    } else {
                        // A single entry, normally the add tile alone, submits without files. It
                        // sends mode as text and getId(), which is the task id or null.
                        loadingDialog.show()
                        presenter.submit(url, map, mode.toString(), getId())
                    }
                } else {
                    // An empty grid submits the same way, without files.
                    loadingDialog.show()
                    presenter.submit(url, map, mode.toString(), getId())
                }
            }
        })
    }

    /** The rows checked in a multiple-choice list (selectList) join widget, each once, shown as title. */
    private fun addSelected(result: Intent, widget: LinerLayoutWidget?, flag: (FireBean) -> String?, title: (FireBean) -> String) {
        // Returns at once when the widget or its adapter is missing. Beans are compared by flag
        // with the items already there: with one item flagged "3" and a result holding ids 3 and
        // 7, only 7 is added. A null flag matches an existing null flag, so at most one such item
        // is added.
        val adapter = widget?.mAdapter ?: return
        (result.getSerializableExtra("selectList") as? ArrayList<*>)?.filterIsInstance<FireBean>()?.forEach { bean ->
            if (adapter.data.none { it.flag == flag(bean) }) adapter.addData(BaseCommonBean(type = "1", name = title(bean), flag = flag(bean)))
        }
    }

    /**
     * Used for the checker lists and for the monitor list alike. The flag is the bean's id, and
     * the title is its username, else its name, else empty text.
     */
    fun handleMemberResult(result: Intent, widget: LinerLayoutWidget) = addSelected(result, widget, { it.id?.toString() }) { it.username ?: it.name ?: "" }

    /**
     * Devices are matched and sent by the bean's flag field, and titled by fullname, else name.
     */
    fun handleDeviceResult(result: Intent) = addSelected(result, mLinearLayout2, { it.flag }) { it.fullname ?: it.name ?: "" }

    /**
     * Facilities are matched by id, and the title uses the same label and code text as the
     * prefilled items.
     */
    fun handleFacilityResult(result: Intent) = addSelected(result, mLinearLayout3, { it.id?.toString() }) { "${it.patrol_type_name} 编号: ${it.code}" }

    /**
     * Points are matched by id and titled by name and org name, as in initBaseView.
     */
    fun handlePointResult(result: Intent) = addSelected(result, mLinearLayout4, { it.id?.toString() }) { "${it.name} 机构: ${it.orgname}" }

    /**
     * Organizations are matched by id and titled by name.
     */
    fun handleOrgResult(result: Intent) = addSelected(result, mLinearLayout5, { it.id?.toString() }) { it.name ?: "" }

    /** Takes a photo (camera) or picks one from the gallery; it comes back under requestCode. */
    fun selectPicture(camera: Boolean, requestCode: Int) {
        // run yields the model from openCamera or openGallery, so forResult can be chained on
        // either one. The calls in this class pass camera true and request code 53, which
        // onActivityResult handles.
        PictureSelector.create(this).run { if (camera) openCamera(PictureMimeType.ofImage()) else openGallery(PictureMimeType.ofImage()) }
                .forResult(requestCode)
    }

    /**
     * The task id used for submission, which is null when no task was passed. checkSewerCover
     * sends it with presenter.submit.
     */
    override fun getId(): Int? {
        return mCheckBean?.id
    }

    /**
     * The base handler runs first for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null Intent is ignored even with RESULT_OK, and only request code 53 is handled here.
        if (data != null) {
            when (requestCode) {
                // 拍照/选图返回
                53 -> {
                    // A cancelled capture changes nothing in the grid.
                    if (resultCode == Activity.RESULT_OK) {
                        // Only the first returned item is used.
                        val imgPath = PictureSelector.obtainMultipleResult(data)[0].path
                        // The image is decoded, stamped by drawTextToRightBottom with the current
                        // time in yyyy-MM-dd HH:mm:ss format, and then saved as a new file.
                        var bitmap = BitmapFactory.decodeFile(imgPath)
                        // 获取当前时间
                        val mdate =
                            AppUtils.transferLongToDate(
                                "yyyy-MM-dd HH:mm:ss",
                                System.currentTimeMillis()
                            )
                        bitmap = ViewHelper.drawTextToRightBottom(
                            applicationContext,
                            bitmap,
                            mdate,
                            32,
                            -0x1,
                            ViewHelper.dip2px(applicationContext, 16f),
                            ViewHelper.dip2px(applicationContext, 16f)
                        )
                        // saveCheckBitmap returns the saved File. Its path is what the upload
                        // later sends as a local file.
                        val imgFile = FilePathUtils.saveCheckBitmap(bitmap)
                        // The new path goes to index 0, so the newest picture comes first and the
                        // add tile moves one place right. notifyDataSetChanged then redraws the
                        // grid.
                        linearLayout3?.mAdapter?.data?.add(0, imgFile.path)
                        linearLayout3?.mAdapter?.notifyDataSetChanged()
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * The base handler runs first, then the tag selects this class's own handling. Tags without a
     * branch here get only the base handling.
     */
    override fun otherHandler(data: AddBean) {
        super.otherHandler(data)
        when (data.tag) {
            "datetype" -> {
                // Loads the dictionary with code "28" through DBUtils.getDict, and keeps the
                // Disposable in compositeDisposable.
                compositeDisposable.add(DBUtils.getDict(ConstantPool.getSaveKey(),"system/system/getDict","28", object : HttpDictListener {
                    override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                        // Offers the entry titles, with null titles shown as empty text. The
                        // chosen index, it, is used in the branches below.
                        checkStringsThenInvoke(getString(R.string.fire_task_date_type), arrayList.map { it.title?:"" }.toTypedArray()
                        ){
                            // The chosen entry's value selects the dialog. Any value other than
                            // month, week, day or jiange opens nothing.
                            when(arrayList[it].value){
                                "month" -> {
                                    val mapDialog =
                                        HistoryLocationDialog(this@CheckAddActivity, R.style.Dialog)
                                    // Month and week differ only in the mType passed to the dialog
                                    // (2 here, 1 for week). Their listeners store the same keys.
                                    mapDialog.setTheTitle(getString(R.string.fire_select_date))
                                    mapDialog.activity = this@CheckAddActivity
                                    mapDialog.mType = 2
                                    mapDialog.mDateListener = (object : HistoryLocationDialog.Companion.DataSelectListener{
                                        override fun select(beginValue: Int, endValue: Int, startName: String, endName: String) {
                                            // The shown text for a title T with names A and B
                                            // reads "T A ~ B".
                                            data.value = "${arrayList[it].title} $startName ~ $endName"
                                            // Removing jiange keeps the two schedule forms
                                            // exclusive: a range uses begin_time and end_time, and
                                            // an interval uses jiange.
                                            itemMap.remove("jiange")

                                            // The index -1 marks values that this dialog adds and
                                            // that do not belong to a form row. They still go into
                                            // the request through the itemMap loop in
                                            // initBaseCheckInput.
                                            itemMap["begin_time"] = AddItem(-1, beginValue.toString())
                                            itemMap["end_time"] = AddItem(-1, endValue.toString())
                                            // The row's entry is replaced with the dictionary
                                            // value. It keeps its index, or uses 0 when the tag
                                            // had no entry yet.
                                            itemMap[data.tag!!] = AddItem(itemMap[data.tag!!]?.index ?: 0, arrayList[it].value)
                                            data.done = true
                                            // data.done marks the row as filled, and
                                            // mAdapter.notifyDataSetChanged redraws the form rows
                                            // with the new text.
                                            mAdapter.notifyDataSetChanged()
                                        }
                                    })
                                    mapDialog.show()
                                }
                                "week" -> {
                                    val mapDialog =
                                        HistoryLocationDialog(this@CheckAddActivity, R.style.Dialog)
                                    mapDialog.setTheTitle(getString(R.string.fire_select_date))
                                    mapDialog.activity = this@CheckAddActivity
                                    mapDialog.mType = 1
                                    mapDialog.mDateListener = (object : HistoryLocationDialog.Companion.DataSelectListener{
                                        override fun select(beginValue: Int, endValue: Int, startName: String, endName: String) {
                                            data.value = "${arrayList[it].title} $startName ~ $endName"
                                            itemMap.remove("jiange")
                                            itemMap["begin_time"] = AddItem(-1, beginValue.toString())
                                            itemMap["end_time"] = AddItem(-1, endValue.toString())
                                            itemMap[data.tag!!] = AddItem(itemMap[data.tag!!]?.index ?: 0, arrayList[it].value)
                                            data.done = true
                                            mAdapter.notifyDataSetChanged()
                                        }
                                    })
                                    mapDialog.show()
                                }
                                "day" -> {
                                    val mapDialog =
                                        HistoryLocationDialog(this@CheckAddActivity,  R.style.Dialog)
                                    // The day mode uses the time title and mType 3, and it joins
                                    // the names with " - " instead of " ~ ".
                                    mapDialog.setTheTitle(getString(R.string.fire_select_time))
                                    mapDialog.activity = this@CheckAddActivity
                                    mapDialog.mType = 3
                                    mapDialog.mDateListener = (object : HistoryLocationDialog.Companion.DataSelectListener{
                                        override fun select(beginValue: Int, endValue: Int, startName: String, endName: String) {
                                            data.value = "${arrayList[it].title}  $startName - $endName"
                                            data.done = true
                                            // This branch changes the existing entry in place and,
                                            // like the other modes, removes "jiange". If no entry
                                            // exists yet for the tag, the date-type value is not
                                            // recorded.
                                            itemMap.remove("jiange")
                                            itemMap[data.tag!!].run {
                                                this?.value = arrayList[it].value
                                            }
                                            // begin_time and end_time are set after the in-place
                                            // update here, unlike the month and week order, but
                                            // the keys stored are the same.
                                            itemMap["begin_time"] = AddItem(-1, beginValue.toString())
                                            itemMap["end_time"] = AddItem(-1, endValue.toString())
                                            mAdapter.notifyDataSetChanged()
                                        }
                                    })
                                    mapDialog.show()
                                }
                                "jiange" ->{
                                    // The interval dialog reports a start, an end and a day count,
                                    // and only the day count is used.
                                    val mapDialog2 = HistoryLocationTwoDialog(this@CheckAddActivity, R.style.Dialog)
                                    mapDialog2.activity = this@CheckAddActivity
                                    mapDialog2.mListener = (object : HistoryLocationTwoDialog.Companion.HistoryLocationDialogListener{
                                        override fun time(start: Long, end: Long, day: Int) {
                                            // The shown text is fire_mg, then the day count, then
                                            // fire_day, so 3 days puts 3 between the two strings.
                                            data.value = "${getString(R.string.fire_mg)}$day${getString(R.string.fire_day)}"
                                            itemMap["jiange"] = AddItem(-1, day.toString())
                                            // begin_time and end_time are dropped, so an interval
                                            // replaces an earlier range.
                                            itemMap.remove("begin_time")
                                            itemMap.remove("end_time")
                                            itemMap[data.tag!!] = AddItem(itemMap[data.tag!!]?.index ?: 0, arrayList[it].value)
                                            data.done = true
                                            mAdapter.notifyDataSetChanged()
                                        }
                                    })
                                    mapDialog2.show()
                                }
                            }
                        }
                    }
                }))
            }
            "result" -> {
                // The check result comes from the dictionary with code "37" through
                // bottomSheetDialog.
                bottomSheetDialog("37", data)
            }
            // the work order's type and level dictionaries, and its deadline from now on
            "worktype" -> bottomSheetDialog("29", data)
            "worklevel" -> bottomSheetDialog("30", data)
            "deadline" -> TimePickerBuilder(this) { date, _ ->
                AppUtils.stampToDate(date.time.toString()).let { setField("deadline", it, it) }
            }.setRangDate(Calendar.getInstance(), null).setType(booleanArrayOf(true, true, true, true, true, true)).build().show()
            "sewercover_id" -> {
                // Opens the sewer-cover picker, and the chosen result is handed to
                // handleSelectResult under the sewercover_id tag.
                startActivityForResult(
                    intentFor<DispatchListActivity>(
                        "auth" to Auth(
                            name = getString(R.string.fire_select_sewer_cover),
                            url_value = "pipeline/pipeline/getSewerCoverList",
                            value = "sewerCoverListSelect",
                            module = "org",
                            children = loginBean.auth?.find { it.value == "org" }?.children?.find { it.value == "sewerCover" }?.children
                        )
                    ),
                    null
                ) { result ->
                    handleSelectResult(result, "sewercover_id")
                }
            }
        }
    }
}
