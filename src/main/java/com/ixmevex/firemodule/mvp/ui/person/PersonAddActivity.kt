/*
 * Builds and submits one of two add forms, chosen by pageAuth.url_value: a work reply with a
 * remark, an optional sync-to-archive switch and an image grid, or a daily grid check-in with a
 * list of chosen grids. initBaseView lays out the rows and widgets. otherHandler reacts to row
 * taps by opening input dialogs, pickers or DispatchListActivity, and writes each choice both into
 * itemMap and into the tapped AddBean so the list redraws. initBaseCheckInput validates itemMap
 * and copies it into the request map, starting an upload through presenter when images were
 * picked. Picking "yes" for sync appends four extra rows, and picking "no" removes them again
 * through removeParams.
 */
package com.ixmevex.firemodule.mvp.ui.person

import android.content.DialogInterface
import android.graphics.Color
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.FileListen
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.callback.HttpDictListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.basemodule.widget.UploadingDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpObserver
import com.draleno.xiaoqianxindialog.listener.OnItemSelectListener
import java.io.File
import java.util.ArrayList

/**
 * 工作回复、网格打卡等表单的添加页
 */
@Route(path = "/fire/person/add")
class PersonAddActivity : BaseAddActivity() {
    /**
     * Any url_value other than the two handled here adds no rows and only hides the hint text; the
     * page type passed to initPageType is 6 for a reply and 8 for a check-in.
     */
    override fun initBaseView(list: ArrayList<AddBean>) {
        val hintTv = findViewById<TextView>(R.id.tvHint)
        hintTv.visibility = View.GONE
        when (pageAuth.url_value) {
            "patrol/work/replywork" -> {
                initPageType(6)
                findViewById<TextView>(R.id.tv_head).text = getString(R.string.fire_transmit)
                addBean("reply", null, list, getString(R.string.fire_handle_remark), getString(R.string.fire_click_add_handle_remark), true)
                // The sync row is offered only when grayServiceId equals one of the two DictCodes
                // ids; its initial value "0" is shown as "no".
                if (arrayOf(DictCodes.primaryServiceId, DictCodes.secondaryServiceId).contains(AppConfig.grayServiceId)) {//是否同步档案
                    addBean("issync", "0", list, getString(R.string.fire_issync_dangan), getString(R.string.base_no), true)
                }
                val gridLayoutWidget = GridLayoutWidget(applicationContext)
                gridLayoutWidget.setTheTitle(getString(R.string.fire_handle_imgs))
                // The grid starts with a single "add" entry acting as the add button, so its data
                // size is always one more than the number of picked images.
                gridLayoutWidget.initAdapter(R.layout.base_item_grad_view, arrayListOf("add"), 0)
                // Clicks go through PreventShakeListener so repeated taps on a grid cell are
                // filtered before GridItemClickListener runs.
                gridLayoutWidget.mAdapter?.let { adapter -> adapter.setOnItemClickListener(PreventShakeListener(GridItemClickListener(gridLayoutWidget, this))) }
                gridLayoutWidget.mAdapter?.let { adapter -> adapter.setOnItemChildClickListener(PreventShakeListener(GridItemChildClickListener(gridLayoutWidget))) }
                mGridLayout = gridLayoutWidget
                addWidget(mGridLayout!!)
            }
            "patrol/work/settodaynetcheck" -> {
                initPageType(8)
                findViewById<TextView>(R.id.tv_head).text = getString(R.string.fire_clock)
                val linerLayoutWidget = LinerLayoutWidget(applicationContext, "0")
                linerLayoutWidget.setTheTitle(getString(R.string.fire_check_wg))
                linerLayoutWidget.mAdapter?.let { adapter -> adapter.setOnItemChildClickListener(LinerItemChildClickListener(linerLayoutWidget, this)) }
                linerLayoutWidget.setAddListener(LinerAddClickListener(linerLayoutWidget, this))
                // The list starts empty, so the check-in cannot be submitted until at least one
                // grid has been added through LinerAddClickListener.
                linerLayoutWidget.setData(R.layout.base_item_invite_broad_member_recyclerview, arrayListOf<BaseCommonBean>())
                linerLayoutWidget.mAdapter?.let { adapter -> adapter.setOnItemChildClickListener(LinerItemDeleteListener(linerLayoutWidget)) }
                mLinearLayout = linerLayoutWidget
                addWidget(mLinearLayout!!)
            }
        }

    }


    /**
     * Keys with no matching row are skipped, and their params are left in itemMap; only keys
     * whose row is found are removed from both.
     */
    private fun removeParams(params: Array<String>) {
        val data = mAdapter.data
        val removeData = arrayListOf<AddBean>()
        params.forEach { key ->
            val removeAddBean = data.firstOrNull { addBean -> addBean.tag == key }
            removeAddBean?.let {
                removeData.add(it)
                itemMap.remove(key)
            }
        }
        if (removeData.isNotEmpty()) {
            data.removeAll(removeData)
            mAdapter.notifyDataSetChanged()
            // itemIndex is reduced by the number of rows actually removed, keeping it in step with the
            // rows added through addItem.
            itemIndex = itemIndex.minus(removeData.size)
        }
    }

    /**
     * Returns false as soon as a check fails; checkFieldEmpty returning true means the field is
     * empty and the user has been prompted.
     */
    override fun initBaseCheckInput(map: ArrayMap<String, String?>, url: String?): Boolean {
        when (pageAuth.url_value) {
            "patrol/work/replywork" -> {
                val replyKey = "reply"
                if (checkFieldEmpty(replyKey, getString(R.string.fire_plz_input_handle_remark)))
                    return false
                // The same service ids as the ones that offer the "issync" row, so the sync choice
                // and its follow-up fields are validated wherever they are shown.
                if (arrayOf(DictCodes.primaryServiceId, DictCodes.secondaryServiceId).contains(AppConfig.grayServiceId)) {//是否同步档案
                    val issyncKey = "issync"
                    if (checkFieldEmpty(issyncKey, getString(R.string.fire_plz_select_issync)))
                        return false
                    val issyncV = itemMap[issyncKey]?.value
                    // "1" is the picker index for "yes", stored by the issync handler as
                    // options1.toString().
                    if (issyncV == "1") {
                        val objidKey = "objid"
                        val objidV = itemMap[objidKey]?.value
                        // objtype is written as soon as a target type is picked, before the list
                        // screen returns, so it is dropped here when no objid came back.
                        if (objidV.isNullOrBlank()) {//没有选择转发对象直接删除objtype
                            itemMap.remove("objtype")
                        }
                        val dealTypeKey = "dealtype"
                        if (checkFieldEmpty(dealTypeKey, getString(R.string.fire_plz_select_event_type)))
                            return false
                        val duikouKey = "duikou"
                        if (checkFieldEmpty(duikouKey, getString(R.string.fire_plz_select_duikou_org)))
                            return false
                        val isOpenKey = "isopen"
                        if (checkFieldEmpty(isOpenKey, getString(R.string.fire_plz_select_is_open)))
                            return false
                    }
                }

                // Every item with a non-null value is copied, including entries such as objtype
                // that have no row in the list.
                itemMap.forEach { (key, addItem) -> addItem?.value?.let { map[key] = it } }
                // work_id is null when fireBean or its id is missing.
                map["work_id"] = fireBean?.id?.toString()
                val gdUris = mGridLayout?.mAdapter?.data
                presenter.setFileKey("imgs")
                // size > 1 skips the upload when only the "add" entry is present; for example, the
                // entries "add", one local path and one address starting with "http" give two
                // FileListen objects, the remote one already marked done.
                if (gdUris != null && gdUris.isNotEmpty() && gdUris.size > 1) {
                    val listen = arrayListOf<FileListen>()
                    gdUris.filter { it != "add" }.forEach {
                        if (it.startsWith("http"))
                            listen.add(FileListen(null, true, 0, it))
                        else
                            listen.add(FileListen(File(it), false, 0))
                    }
                    presenter.upload(listen, url, map, mode, fireBean?.id, "list")
                    uploadDialog = UploadingDialog(this@PersonAddActivity, R.style.Dialog)
                    // Each file still to send adds 100 to the total, so the example above sets the
                    // total to 100.
                    uploadDialog?.setAllProgress(100 * listen.filter { fileListen -> !fileListen.done }.size)
                    uploadDialog?.mListener = object : UploadingDialog.Companion.UploadListener {
                        override fun cancel() {
                            //取消上传
                            presenter.cancelUpload()
                        }

                    }

                    uploadDialog?.show()
                    // Returns false after starting the upload so the form is not treated as ready
                    // here; the request with map and url has already been handed to
                    // presenter.upload.
                    return false
                }
            }
            "patrol/work/settodaynetcheck" -> {
                // Each grid id is sent as wgid[index], using its position in the list.
                val data = mLinearLayout!!.mAdapter!!.data
                if (data.isEmpty()) {
                    DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_plz_select_at_least_one_net), DialogInterface.OnClickListener { _, _ -> })
                    return false
                }
                data.forEachIndexed { index, baseCommonBean ->
                    if (!baseCommonBean.id.isBlank())
                        map["wgid[$index]"] = baseCommonBean.id
                }
            }
        }
        return true
    }

    override fun otherHandler(data: AddBean) {
        // The base handler runs first for every tag, and the cases below add behaviour only for
        // the tags they name.
        super.otherHandler(data)
        when (data.tag) {
            "reply" -> {
                inputDialog(data, arrayOf(getString(R.string.fire_click_add_handle_remark)), data.tag)
            }
            "objid" -> {
                DialogFactory.create(2, this)
                    .setTitle(getString(R.string.fire_select_obj_type))
                    .setItems(arrayOf(getString(R.string.fire_member), getString(R.string.base_org), getString(R.string.fire_car)))
                    .setListener(object : OnItemSelectListener {
                        override fun onItemSelect(position: Int) {
                            // objtype is numbered from 1 (member 1, org 2, car 3) and stored with
                            // index -2; it is set before the selection screen opens, whether or
                            // not a target is then chosen.
                            itemMap["objtype"] = AddItem(-2, (position + 1).toString())
                            when (position) {
                                0 -> {
                                    startActivityForResult<DispatchListActivity>("auth" to Auth(url_value = "map/total/getMemberList", title = getString(R.string.base_select_member), value = "memberSelect", module = "other")) {
                                        handleSelectResult(it, "objid")
                                    }
                                }
                                1 -> {
                                    val title = getString(R.string.base_select_org)
                                    // The org screen gets the children of the "unitManage" entry
                                    // under the "org" entry of the login auth tree, or null when
                                    // either entry is missing.
                                    val children = loginBean.auth?.firstOrNull { authBean -> authBean.value == "org" }?.children?.firstOrNull { authBean -> authBean.value == "unitManage" }?.children
                                    startActivityForResult<DispatchListActivity>("auth" to Auth(url_value = "user/org/index", title = title, value = "unitManageSelect", module = "org", children = children)) {
                                        handleSelectResult(it, "objid")
                                    }
                                }
                                2 -> {
                                    startActivityForResult<DispatchListActivity>("auth" to Auth(url_value = "map/total/getCarList", title = getString(R.string.fire_select_car), value = "carSelect", module = "other")) {
                                        handleSelectResult(it, "objid")
                                    }
                                }
                            }
                        }

                    })
                    .show()
            }

            "dealtype" -> {
                // The event type dictionary is fetched again on every tap, with t=bad and the
                // getDealTypeList path; the call is held in compositeDisposable.
                compositeDisposable.add(SensorTypeRepository.getData(ArrayMap<String, String>().apply { put("t", "bad") }, object : HttpDictListener {
                    override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                        // A null title is shown as an empty string so the label array keeps the
                        // same positions as arrayList.
                        val items = arrayList.map { address -> address.title ?: "" }.toTypedArray()
                        checkStringsThenInvoke(getString(R.string.fire_event_type), items) { which ->
                            itemMap["dealtype"] = AddItem(itemMap["dealtype"]?.index ?: 0, arrayList[which].value)
                            data.value = arrayList[which].title ?: ""
                            data.done = true
                            mAdapter.notifyDataSetChanged()
                        }
                    }

                }, "map/total/getDealTypeList"))
            }
            "duikou" -> {

                showDepartTreeSelect(data)
            }
            "issync" -> {
                val toList = listOf(getString(R.string.base_no), getString(R.string.base_yes))
                // options1 indexes toList, so 0 means no and 1 means yes, and that index is stored
                // as the issync value.
                val alertDialog = OptionsPickerBuilder(this@PersonAddActivity, OnOptionsSelectListener(fun(options1: Int, option2: Int?, options3: Int?, v: View?) {
                    itemMap["issync"] = AddItem(itemMap["issync"]?.index ?: 0, options1.toString())
                    when (options1) {
                        0 -> {
                            // Choosing no drops the four follow-up rows and the objtype parameter
                            // so none of them is validated or sent.
                            removeParams(arrayOf("objid", "dealtype", "duikou", "isopen"))
                            itemMap.remove("objtype")

                        }
                        1 -> {
                            // These rows are appended to the live adapter list; removeParams takes
                            // them out again and lowers itemIndex by the number removed.
                            if (mAdapter.data.none { it.tag == "objid" }) {
                                addBean("objid", null, mAdapter.data as ArrayList<AddBean>, getString(R.string.fire_obj_target), getString(R.string.base_click_select_target_object), false, false)
                                addBean("dealtype", null, mAdapter.data as ArrayList<AddBean>, getString(R.string.fire_event_type), getString(R.string.fire_click_add_event_type), true, false)
                                addBean("duikou", null, mAdapter.data as ArrayList<AddBean>, getString(R.string.fire_duikou_org), getString(R.string.fire_click_select_duikou_org), true, false)
                                // isopen starts with value "1", shown as "yes".
                                addBean("isopen", "1", mAdapter.data as ArrayList<AddBean>, getString(R.string.fire_is_open), getString(R.string.base_yes), true, true)
                            }
                        }
                    }
                    data.value = toList[options1]
                    data.done = true
                    mAdapter.notifyDataSetChanged()
                })).build()
                alertDialog.setPicker(toList)
                alertDialog.show()
            }
        }
    }

    /**部门树形选择*/
    private fun showDepartTreeSelect(data: AddBean) {
        // The department tree is requested on every tap; the subscription is held in
        // compositeDisposable.
        compositeDisposable.add(ApiServiceFactory.getDeviceService().getDepartTree().compose(RxSchedulers.applySchedulers()).subscribeWith(object : HttpObserver<ArrayList<MainDict>>() {
            override fun onSucceed(result: ArrayList<MainDict>?) {

                // A null or empty result opens no picker, so the duikou row stays unchanged.
                if (result != null && result.isNotEmpty()) {
                    val options2Items = arrayListOf<ArrayList<MainDict>>()
                    result.forEach {
                        val options2Item = it.children
                        if (options2Item.isNullOrEmpty()) {
                            // A first-level entry with no children gets a one-item list holding an
                            // empty MainDict, so options2Items has exactly one list per entry in
                            // result and the second column indexes line up with the first.
                            options2Items.add(arrayListOf(MainDict()))
                        } else {
                            options2Items.add(options2Item)
                        }
                    }
                    val t = OptionsPickerBuilder(this@PersonAddActivity, OnOptionsSelectListener(fun(options1: Int, option2: Int?, options3: Int?, v: View?) {

                        val opt1tx = result[options1].pickerViewText
                        // The shown value joins the first-level and second-level labels with no
                        // separator; with no second column selected, only the first-level label is
                        // used.
                        val opt2tx = if (option2 == null) "" else options2Items[options1][option2].pickerViewText
                        data.done = true
                        data.value = opt1tx + opt2tx
                        mAdapter.notifyDataSetChanged()
                        // The second-level value is sent when a second entry is selected and its
                        // value is not null; otherwise the first-level department's value is used.
                        if (option2 != null && option2 >= 0 && options2Items[options1][option2].value != null) {
                            // The existing index of the duikou item is kept, or -1 if it has none.
                            itemMap["duikou"] = AddItem(itemMap["duikou"]?.index
                                    ?: -1, options2Items[options1][option2].value)
                        } else {
                            itemMap["duikou"] = AddItem(itemMap["duikou"]?.index
                                    ?: -1, result[options1].value)
                        }

                    }))
                            .setTitleText(getString(R.string.fire_select_duikou))
                            .setDividerColor(Color.BLACK)
                            .setTextColorCenter(Color.BLACK)
                            .setContentTextSize(20).build()
                    t.setPicker(result, options2Items)
                    t.show()
                }
            }

        }))
    }
}
