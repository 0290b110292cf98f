/*
 * Runs the add-or-edit screen for a device, built on BaseAddActivity's form of AddBean rows whose
 * submitted values sit in itemMap() keyed by tag. initBean decides the mode: with a bean that has
 * an id, the form stays empty until the presenter's detail call returns, and then buildAddItems
 * fills it. Row clicks arrive in otherHandler, which picks values from scans, dictionary calls,
 * maps or manual entry. A pick writes the display title to the row and the code to itemMap().
 * initBaseCheckInput then checks required rows and copies itemMap() into the request map.
 */
package com.ixmevex.xiaowei.ui.device.add

import android.Manifest
import android.content.DialogInterface
import android.text.TextUtils
import android.util.ArrayMap
import com.alibaba.android.arouter.facade.annotation.Route
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.callback.GetLocationListener
import com.ixmevex.basemodule.callback.HttpDictListener
import com.ixmevex.basemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.basemodule.mvp.ui.common.MapActivity
import com.ixmevex.basemodule.mvp.ui.common.QrcodeActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.api.Api
import com.ixmevex.xiaowei.bean.DeviceBean
import com.ixmevex.xiaowei.ui.common.NfcActivity
import com.tbruyelle.rxpermissions2.RxPermissions

@Route(path = "/xw/device/add")
class DeviceAddActivity : BaseAddActivity<DeviceBean, DeviceAddView, DeviceAddPresenter>(), DeviceAddView {

    /**
     * The presenter gets this activity as its DeviceAddView, so getDeviceDetail answers through
     * getDetailSucceed or getDetailFailed below.
     */
    override fun createPresenter(): DeviceAddPresenter {
        return DeviceAddPresenter(this)
    }

    override fun otherHandler(data: AddBean) {
        // A row without a tag leaves the function at once, so untagged rows ignore clicks.
        when (data.tag ?: return) {
            "uuid" -> {


                // Option 0 scans a QR code and option 1 opens manual entry.
                showOptionDialog("选择方式", arrayOf("二维码扫描", "手动输入")) {
                    when (it) {
                        0 -> {
                            // If the camera permission is refused, nothing happens and the row
                            // stays as it was.
                            RxPermissions(this).request(Manifest.permission.CAMERA).subscribe {
                                if (it) {
                                    // The scanner's result intent goes to handleResult under the
                                    // "uuid" tag.
                                    startActivityForResult<QrcodeActivity> { intent ->
                                        handleResult(intent, "uuid")
                                    }
                                }
                            }
                        }
                        1 -> {
                            addItemDone(data, arrayOf(getString(R.string.base_click_add_device_uuid)), data.tag)
                        }
                    }
                }
            }
            "category" -> {//设备大类
                // Type 2 (editing) leaves category and sub_category unchangeable; the click is ignored.
                if (getType() == 2)return
                // Each click fetches the category list again, and the dialog index picks from that
                // same list.
                disposables().add(Api.categoryDict({ arrayList ->
                    showOptionDialog(getString(R.string.base_device_category), arrayList.map { it.title?:"" }.toTypedArray()) {
                        data.value = arrayList[it].title?:""
                        data.extro = arrayOf(arrayList[it].value)
                        data.done = true
                        // itemMap() keeps the dictionary value, not the title. The row keeps its
                        // old index, or 0 if the tag was never registered.
                        itemMap()[data.tag!!] = AddItem(itemMap()[data.tag!!]?.index ?: 0, arrayList[it].value)
                        beanAdapter().notifyDataSetChanged()
                        // This opens the sub_category picker right after a category is chosen, so
                        // the two are filled in order.
                        addItemClick("sub_category")
                    }
                }))
            }
            "sub_category" -> {//设备小类

                if (getType() == 2)return
                // The sub-category list depends on the chosen category's value. Without one, a
                // toast is shown and no request is made.
                val category = itemMap()["category"]?.value
                if (category.isNullOrBlank()) {
                    AppUtils.showToast(applicationContext, getString(R.string.base_plz_select_category_first))
                    return
                }
                // The category value is passed as the extra argument, so this same call returns
                // the sub-categories of that category.
                disposables().add(Api.categoryDict({ arrayList ->
                    showOptionDialog("设备小类", arrayList.map { it.title?:"" }.toTypedArray()) {
                        data.value = arrayList[it].title?:""
                        data.extro = arrayOf(arrayList[it].value)
                        data.done = true
                        // As with category, the dictionary value is stored for submission and the
                        // title is shown in the row.
                        itemMap()[data.tag!!] = AddItem(itemMap()[data.tag!!]?.index ?: 0, arrayList[it].value)
                        beanAdapter().notifyDataSetChanged()
                    }
                }, category))

            }
            "name" -> {//设备名称
                addItemDone(data, arrayOf(getString(R.string.base_click_add_name)), data.tag)
            }
            "address" -> {

                // The address row takes two hint strings, unlike the single hint the other manual
                // rows get.
                addItemDone(data, arrayOf(getString(R.string.base_click_add_detail_address), getString(R.string.base_click_add_address)), data.tag)

            }
            "location" -> {
                // Both fine and coarse location are requested. The option dialog opens only when
                // the permission result is true.
                RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe {
                    if (it) {
                        showOptionDialog(getString(R.string.base_select_lat_lng), arrayOf(getString(R.string.base_use_current_location), getString(R.string.base_select_location))) {
                            when (it) {
                                0 -> {
                                    // On success the fetched coordinates go to setLocation. Only
                                    // getSucceed is overridden here.
                                    AppUtils.getCurrentLocation(applicationContext, object : GetLocationListener {
                                        override fun getSucceed(latLng: LatLng) {
                                            setLocation(latLng)
                                        }
                                    })
                                }
                                1 -> {
                                    // The map screen returns its coordinates as a LatLng extra
                                    // under "location", which is then given to setLocation.
                                    startActivityForResult<MapActivity> { intent ->
                                        val latlng = intent.getParcelableExtra<LatLng>("location")!!
                                        setLocation(latlng)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            "tag" -> {//标签
                showOptionDialog(getString(R.string.base_selecting_operation), arrayOf("NFC扫描", "手动输入")) {
                    when (it) {
                        0 -> {//nfc

                            // NfcActivity is started with "type" set to 0.
                            startActivityForResult<NfcActivity>("type" to 0) { intent ->
                                val id = intent.getStringExtra("id")
                                val name = intent.getStringExtra("id")
                                // After a read, the row at the tag entry's index is updated in
                                // place in the adapter's data, and index 0 is used if "tag" has no
                                // entry.
                                beanAdapter().data[itemMap()["tag"]?.index ?: 0].apply {
                                    value = name
                                    extro = arrayOf(id)
                                    done = true
                                }
                                // The read id, not the displayed text, is what itemMap() stores
                                // for submission.
                                itemMap()["tag"] = AddItem(itemMap()["tag"]?.index ?: 0, id)
                                beanAdapter().notifyDataSetChanged()
                            }
                        }
                        1 -> {//手动输入
                            addItemDone(data, arrayOf(getString(R.string.base_click_add_tag)), data.tag)
                        }
                    }
                }
            }
            "xh" -> {

                // A model can only be picked after a manufacturer. The manufacturer code stored in
                // itemMap() drives the xhDict request.
                val cj = itemMap()["cj"]?.value
                if (cj.isNullOrBlank()) {
                    AppUtils.showToast(applicationContext, getString(R.string.base_plz_select_cj_first))
                    return
                }
                disposables().add(Api.xhDict(cj) { arrayList ->
                    showOptionDialog(getString(R.string.base_xh), arrayList.map { it.name?:"" }.toTypedArray()) {
                        data.value = arrayList[it].name?:""
                        data.extro = arrayOf(arrayList[it].code)
                        data.done = true
                        // Models, like manufacturers, use code as the stored value and name as the
                        // displayed text.
                        itemMap()[data.tag!!] = AddItem(itemMap()[data.tag!!]?.index ?: 0, arrayList[it].code)
                        beanAdapter().notifyDataSetChanged()
                    }
                })

            }
            "cj" -> {

                // Manufacturers need no parent value, so cjDict takes only a listener.
                disposables().add(Api.cjDict(object : HttpDictListener {
                    override fun getDataSucceed(arrayList: ArrayList<MainDict>) {
                        showOptionDialog(getString(R.string.base_cj), arrayList.map { it.name?:"" }.toTypedArray()) {
                            data.value = arrayList[it].name?:""
                            data.extro = arrayOf(arrayList[it].code)
                            data.done = true
                            itemMap()[data.tag!!] = AddItem(itemMap()[data.tag!!]?.index ?: 0, arrayList[it].code)
                            beanAdapter().notifyDataSetChanged()
                            // This opens the model picker right after a manufacturer is chosen,
                            // just as category leads on to sub_category.
                            addItemClick("xh")
                        }
                    }
                }))

            }
        }
    }

    override fun initBean() {
        // Any extra that is not a DeviceBean becomes null, so a missing or mismatched extra gives
        // an empty add form.
        intent.getSerializableExtra("bean").let { if (it is DeviceBean) it else null }.apply { setBean(this) }
        // Only a bean with an id triggers the detail load. A bean without one keeps its own fields
        // for the form.
        if (getBean()?.id != null) presenter.getDeviceDetail(getBean()!!.id)
    }

    override fun initBaseView(list: ArrayList<AddBean>) {
        // When a bean is present, the base list is left empty here, and the rows are added later
        // by getDetailSucceed.
        if (getBean() != null) return//等待详情返回
        buildAddItems(list)
    }

    override fun initBaseCheckInput(map: ArrayMap<String, String?>, operation: String?): Boolean {
        // The checks run in this order and stop at the first empty row, so only one message is
        // shown per attempt.
        if (checkItemEmpty("name" ,getString(R.string.base_plz_add_name)))return false
        if (checkItemEmpty("uuid" , "请填写序列号"))return false
        if (checkItemEmpty("category" , "请选择设备类型"))return false
        if (checkItemEmpty("sub_category" , "请选择设备小类"))return false

        // Entries with a null value are left out, and so is "belongArea". For example, {name="A",
        // tag=null} puts only name into the map.
        itemMap().forEach { if (it.value?.value != null && it.key != "belongArea") map[it.key] = it.value?.value }
        // Fixed values are added to every submission, and org_id (the user's org id, as the alarm
        // form sends it) falls back to an empty string when the user has none.
        map["trans_type"] = "0"
        map["platform_type"] = "0"
        map["org_id"] = loginBean.info?.belong_org?.toString() ?: ""

        return true
    }

    override fun getDetailFailed(msg: String?) {
        // Confirming the dialog also finishes the activity, because the edit form cannot be built
        // without the detail.
        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), msg, DialogInterface.OnClickListener { p0, _ -> p0.dismiss();finish() })
    }

    override fun getDetailSucceed(data: DeviceBean) {
        setBean(data)
        // The fetched bean replaces the current one, and the rows built from it are appended to
        // the adapter's data before one refresh.
        arrayListOf<AddBean>().also { buildAddItems(it) }.also { beanAdapter().data.addAll(it);beanAdapter().notifyDataSetChanged() }
    }

    private fun buildAddItems(list: ArrayList<AddBean>) {
        // name, category, sub_category, address, tag, cj and xh fall back to a hint string when
        // the bean is missing or the field is null. uuid has no fallback text.
        addItem("name", getBean()?.name, list, getString(R.string.base_name), getBean()?.name ?: getString(R.string.base_click_add_device_name), true)
        addItem("uuid", getBean()?.uuid, list, getString(R.string.xw_uuid), getBean()?.uuid, true)
        addItem("category", getBean()?.category, list, getString(R.string.base_device_category), getBean()?.categoryName ?: getString(R.string.base_click_select_device_category), true)
        addItem("sub_category", getBean()?.subCategory, list, getString(R.string.base_small_category), getBean()?.subCategoryName ?: getString(R.string.base_click_select_small_category), true)
        //经纬度项，已有纬度时显示为已填写
        list.add(AddBean(getString(R.string.base_lng_lat), if (!TextUtils.isEmpty(getBean()?.lat)) "${getString(R.string.base_lat)}:${getBean()?.lat ?: ""}  ${getString(R.string.base_lng)}:${getBean()?.lng ?: ""}" else getString(R.string.base_click_select_latlng), "location", arrayOf(getBean()?.lat, getBean()?.lng), isMust = false, done = !TextUtils.isEmpty(getBean()?.lat)))
        // The location row is registered by hand because its display text joins both coordinates.
        // It then advances index itself, since addItem is not used for it.
        itemMap()["location"] = AddItem(index, "")
        index++
        itemMap()["lat"] = AddItem(index, getBean()?.lat)
        itemMap()["lng"] = AddItem(index, getBean()?.lng)
        addItem("address", getBean()?.address, list, getString(R.string.base_address_detail), getBean()?.address ?: getString(R.string.base_click_add_address), false)
        addItem("tag", getBean()?.tag, list, getString(R.string.base_tag), getBean()?.tag ?: getString(R.string.base_click_add_tag), false)
        // Manufacturer and model rows show their names but are stored with their codes, matching
        // what the pickers write.
        addItem("cj", getBean()?.cj, list, getString(R.string.base_cj), getBean()?.cjName ?: getString(R.string.base_click_add_cj), false)
        addItem("xh", getBean()?.xh, list, getString(R.string.base_xh), getBean()?.xhName ?: getString(R.string.base_click_add_xh), false)
    }
}
