package com.ixmevex.firemodule.mvp.ui.org

import android.Manifest
import android.content.DialogInterface
import android.text.TextUtils
import android.util.ArrayMap

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.basemodule.bean.FileListen
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.widget.UploadingDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.presenter.FileUploadPresenter
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

@Route(path = "/fire/org/add")
class OrgAddActivity : BaseAddActivity<FileUploadPresenter>() {

    /**
     * Decides whether the form can be submitted directly. Returning true lets the caller submit
     * the request itself with the filled map. Returning false stops that submit, either because a
     * required field is missing and a hint dialog is shown, or because this method has already
     * handed the request to the presenter.
     */
    override fun checkInput(map: ArrayMap<String, String?>, url: String?): Boolean {
        // The branch is chosen by the endpoint path of the form being edited. Any path not listed
        // here falls to the else branch and is accepted with no checks and nothing added to the
        // map.
        when (addBean.url_value) {
            "user/user/edituser",
            "user/user/adduser" -> {
                // The user branch is the only one that calls setStep(3), and it does so before any
                // field is checked.
                setStep(3)
                if (TextUtils.isEmpty(items["username"]?.value)) {
                    DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.base_plz_add_user_name), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    return false
                }
                if (TextUtils.isEmpty(items["mobile"]?.value)) {
                    DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.base_plz_add_user_mobile_number), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    return false
                }
                // Only items with a non-null value are copied, so a field the user never touched
                // is left out of the map rather than sent as null.
                items.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                // When headView is null or its check is not true, the image step is skipped and
                // the map is submitted with no avatar key at all.
                if (headView?.check() != true) {
                    return true
                }
                if (imageFile != null) {
                    uploadingDialog.show()
                    // With a picked image, the presenter uploads the file and then submits the map
                    // itself under the "avatar" key. Returning false keeps the caller from
                    // submitting a second time.
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "avatar")
                    return false
                } else {
                    // The user branch then falls out of the when and reaches the final return
                    // true, so an empty avatar is sent.
                    map["avatar"] = ""
                }
            }
            "user/org/setorg" -> {
                val unitNameAlertListener = getString(R.string.base_plz_add_unit_name)
                if (checkFieldEmpty("name", unitNameAlertListener)) return false
                val adminorNameAlertListener = getString(R.string.base_plz_add_adminor_name)
                if (checkFieldEmpty("adminor", adminorNameAlertListener)) return false
                val adminorPhoneAlertListener = getString(R.string.base_plz_add_adminor_phone)
                if (checkFieldEmpty("adminor_phone", adminorPhoneAlertListener)) return false
                val pipeAddrAlertListener = getString(R.string.base_plz_add_unit_detail_address)
                if (checkFieldEmpty("address", pipeAddrAlertListener)) return false
                val pipeOrgNatureAlertListener = getString(R.string.base_plz_select_org_nature)
                if (checkFieldEmpty("orgnature", pipeOrgNatureAlertListener)) return false
                items.forEach {
                    // belongArea is kept out of the org request. Every other item with a value is
                    // copied.
                    if (it.key == "belongArea") return@forEach
                    it.value?.value?.let { s -> map[it.key] = s }
                }
                // This is set after the item copy, so it always replaces any orgattr value that
                // came from the form.
                map["orgattr"] = "bjg"
                if (headView?.check() != true) {
                    return true
                }
                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "img")
                    return false
                } else {
                    map["img"] = ""
                    return true
                }
            }
            "user/org/setdepartment" -> {
                val nameAlertListener = getString(R.string.base_plz_add_department_name)
                if (checkFieldEmpty("name", nameAlertListener)) return false
                val orgAlertListener = getString(R.string.base_plz_select_org)
                if (checkFieldEmpty("org_id", orgAlertListener)) return false
                items.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                return true
            }
            "patrol/patrol/setpatrolfacilities" -> {
                val patrolTypeAlertListener = getString(R.string.base_plz_select_sheshi_type)
                if (checkFieldEmpty("patrol_type", patrolTypeAlertListener)) return false
                val sheshiCodeAlertListener = getString(R.string.base_plz_add_sheshi_code)
                if (checkFieldEmpty("code", sheshiCodeAlertListener)) return false
                items.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                if (headView?.check() != true) {
                    return true
                }
                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "original_img")
                    return false
                } else {
                    map["original_img"] = ""
                    return true
                }
            }
            "patrol/patrol/setpatrol" -> {
                val pointNameAlertListener = getString(R.string.base_plz_add_name)
                if (checkFieldEmpty("name", pointNameAlertListener)) {
                    return false
                }
                val leibieAlertListener = getString(R.string.base_plz_select_leibie)
                if (checkFieldEmpty("point_type", leibieAlertListener)) {
                    return false
                }
                val levelAlertListener = getString(R.string.base_plz_select_level)
                // 巡检级别
                if (checkFieldEmpty("point_level", levelAlertListener)) {
                    return false
                }
                items.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                // The grid data holds one "add" placeholder next to the picked paths. A size of 1
                // or less therefore means there are no pictures, and the map is submitted without
                // the upload step.
                val files = gridWidget?.mAdapter?.data
                if (files.isNullOrEmpty() || files.size <= 1) {
                    return true
                }

                val listenFiles = files.filter { path -> path != "add" }.mapTo(arrayListOf()) { path ->
                    // http开头的是已上传的图片
                    if (path.startsWith("http")) {
                        FileListen(null, true, 0, path)
                    } else {
                        FileListen(File(path), false, 0)
                    }

                }
                // The upload is started before the progress dialog is built, so the dialog's
                // cancel button can only stop an upload that is already running.
                presenter.upload(listenFiles, url, map, mode, fireBean?.id, "list")
                uploadDialog = UploadingDialog(this, com.ixmevex.firemodule.R.style.Dialog).apply {
                    // 除却已上传的图片，为待上传的图片总数目
                    setAllProgress(listenFiles.filter { !it.done }.size * 100)
                    setUploadListener(object : UploadingDialog.Companion.UploadListener {
                        override fun cancel() {
                            // The cancel button only asks the presenter to stop uploading. This
                            // method has already returned false, so no submit happens afterwards.
                            presenter.cancelUpload()
                        }

                    })
                }
                uploadDialog?.show()
                return false
            }
            "device/device/setdevice" -> {
                val deviceNameAlertListener = getString(R.string.base_plz_add_name)
                if (checkFieldEmpty("name", deviceNameAlertListener)) { // 设备名称非空判断
                    return false
                }
                val uuindentAlertListener = getString(R.string.fire_plz_add_uuid)
                if (checkFieldEmpty("uuid", uuindentAlertListener)) { // 设备编号非空判断
                    return false
                }
                val categoryAlertListener = getString(R.string.fire_plz_select_device_category)
                if (checkFieldEmpty("category", categoryAlertListener)) { // _设备一级类别选择非空判断
                    return false
                }
                val typeAlertListener = getString(R.string.fire_plz_select_sub_category)
                if (checkFieldEmpty("sub_category", typeAlertListener)) {
                    return false
                }
                val widget = linerWidget
                val groups = widget?.mAdapter?.data
                if (!groups.isNullOrEmpty()) {
                    // Each group id goes into an indexed key, for example gid[0] and gid[1], so
                    // the list reaches the server as an array.
                    groups.forEachIndexed { index, wsView -> // gid（组id）数组
                        map["gid[$index]"] = wsView.id
                    }
                }
                // The area checks apply only when grayServiceId equals DictCodes.id. For any other
                // value, plat[] is never sent and a missing belong area is not checked.
                if (AppConfig.grayServiceId == DictCodes.id) {
                    if (!hasBelongArea) {
                        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_plz_select_belong_area), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                        return false
                    }

                    val areas = bottomWidget?.mAdapter?.data
                    if (!areas.isNullOrEmpty()) {
                        // Area ids are sent as plat[0], plat[1] and so on, in the order the bottom
                        // widget holds them.
                        areas.forEachIndexed { index, wsView -> // plat（所属区域id）数组
                            map["plat[$index]"] = wsView.id
                        }
                    }
                }

                // The end date is required only when grayServiceId equals DictCodes.code, which is
                // a separate condition from the area check above.
                if (AppConfig.grayServiceId == DictCodes.code) {
                    // 到期时间
                    if (checkFieldEmpty("enddate", getString(R.string.fire_plz_select_device_end_date))) {
                        return false
                    }
                }
                // The item copy comes after the gid/plat keys are written. An item whose key
                // matched one of those would overwrite it.
                items.forEach {
                    if (it.key == "belongArea") return@forEach
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                return true
            }
            "device/device/setdevicegroup" -> {
                val deviceNameAlertListener = getString(R.string.base_plz_add_group_name)
                if (checkFieldEmpty("name", deviceNameAlertListener)) {
                    return false
                }
                items.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                return true
            }
            "map/map/setmapgroup" -> {
                val mapNameAlertListener = getString(R.string.base_plz_add_group_name)
                if (checkFieldEmpty("name", mapNameAlertListener)) {
                    return false
                }
                items.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }
                return true
            }
            "map/map/setmap" -> {
                val mapNameAlertListener = getString(R.string.base_plz_add_map_name)
                if (checkFieldEmpty("map_name", mapNameAlertListener)) {
                    return false
                }

                // A map record cannot be saved without an image, so a missing imageFile is
                // rejected here, before any field is copied.
                if (imageFile == null) {
                    DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_plz_upload_img), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    return false
                }

                items.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }

                // If headView is null or its check is not true, the map is accepted even though an
                // image was picked, and map_img is not sent.
                if (headView?.check() != true) {
                    return true
                }

                // imageFile was already checked above, so the else branch below never runs.
                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "map_img")
                    return false
                } else {
                    map["map_img"] = ""
                }
            }
            "pipeline/pipeline/setpipeline" -> {
                val pipeNameAlertListener = getString(R.string.base_plz_add_name)
                if (checkFieldEmpty("name", pipeNameAlertListener)) {
                    return false
                }
                val pipeorgnatureAlertListener = getString(R.string.fire_plz_select_belong_org)
                if (checkFieldEmpty("org_id", pipeorgnatureAlertListener)) {//所属单位
                    return false
                }
                val pipeLocationAlertListener = getString(R.string.fire_plz_add_location)
                if (checkFieldEmpty("province", pipeLocationAlertListener)) {
                    return false
                }
                val pipeTypeAlertListener = getString(R.string.fire_plz_select_pipeline_type)
                if (checkFieldEmpty("t", pipeTypeAlertListener)) {
                    return false
                }

                val pipeMaterialAlertListener = getString(R.string.fire_plz_select_pipeline_material)
                if (checkFieldEmpty("material", pipeMaterialAlertListener)) {
                    return false
                }

                val pipeRadiusAlertListener = getString(R.string.fire_plz_add_i_radius)
                if (checkFieldEmpty("i_radius", pipeRadiusAlertListener)) {
                    return false
                }
                items.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }


                if (headView?.check() != true) {
                    return true
                }

                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "img")
                    return false
                } else {
                    map["img"] = ""
                    return true
                }
            }
            "pipeline/pipeline/repairsewercover" -> {
                // 处理类型
                val pipeTypeId = getString(R.string.fire_plz_select_handle_type)
                if (checkFieldEmpty("t", pipeTypeId)) {
                    return false
                }
                items.forEach {
                    it.value?.value?.let { s ->
                        map[it.key] = s
                    }
                }

                val files = gridWidget?.mAdapter?.data
                if (files.isNullOrEmpty() || files.size <= 1) {
                    return true
                }

                val listenFiles = files.filter { path -> path != "add" }.mapTo(arrayListOf()) { path ->
                    // http开头的是已上传的图片
                    if (path.startsWith("http")) {
                        FileListen(null, true, 0, path)
                    } else {
                        FileListen(File(path), false, 0)
                    }

                }

                // The image key is set to "imgs" before the upload starts. Only this branch sets
                // it, so the setpatrol branch uploads under whatever key the presenter already
                // holds.
                presenter.setImageKey("imgs")
                presenter.upload(listenFiles, url, map, mode, fireBean?.id, "list")
                uploadDialog = UploadingDialog(this, com.ixmevex.firemodule.R.style.Dialog).apply {
                    // 除却已上传的图片，为待上传的图片总数目
                    setAllProgress(listenFiles.filter { !it.done }.size * 100)
                    setUploadListener(object : UploadingDialog.Companion.UploadListener {
                        override fun cancel() {
                            presenter.cancelUpload()
                        }

                    })
                }
                uploadDialog?.show()
                return false
            }
            "pipeline/pipeline/checksewercover" -> {
                // No fields are validated here. The location permissions are requested, and
                // checkSewerCover runs only after both are granted, so a denial silently drops the
                // request.
                RxPermissions(this)
                        .request(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe {
                            if (it) {
                                checkSewerCover(map, url)
                            }
                        }
                // The result of the permission request arrives asynchronously. This method returns
                // false at once, and any submit happens later inside checkSewerCover.
                return false
            }
            "pipeline/pipeline/setsewercover" -> {
                val pipeTypeId = getString(R.string.fire_plz_select_belong_pipeline)
                if (checkFieldEmpty("pipeline_id", pipeTypeId)) {
                    return false
                }

                val pipeRadiusAlertListener = getString(R.string.fire_plz_add_sewer_cover_code)
                if (checkFieldEmpty("code", pipeRadiusAlertListener)) {
                    return false
                }

                val pipeNameAlertListener = getString(R.string.fire_plz_select_type)
                if (checkFieldEmpty("t", pipeNameAlertListener)) {
                    return false
                }
                val pipeLocationAlertListener = getString(R.string.fire_plz_select_inner_pipeline_material)
                if (checkFieldEmpty("material", pipeLocationAlertListener)) {
                    return false
                }

                val pipeTypeAlertListener = getString(R.string.fire_plz_add_sewer_cover_latlng)
                if (checkFieldEmpty("lng", pipeTypeAlertListener)) {
                    return false
                }

                val pipeMaterialAlertListener = getString(R.string.fire_plz_add_depth)
                if (checkFieldEmpty("depth", pipeMaterialAlertListener)) {
                    return false
                }

                val pipeRadiusAlertListener1 = getString(R.string.fire_plz_add_check_term)
                if (checkFieldEmpty("term", pipeRadiusAlertListener1)) {
                    return false
                }
                items.forEach {
                    it.value?.value?.let { s ->
                        if (it.key !in arrayOf("sewerCoverLocation", "administrativeArea")) {
                            map[it.key] = s
                        }
                    }
                }


                if (headView?.check() != true) {
                    return true
                }

                if (imageFile != null) {
                    uploadingDialog.show()
                    presenter.upload(arrayListOf(FileListen(file = imageFile!!)), url, map, mode, fireBean?.id, "img")
                    return false
                } else {
                    map["img"] = ""
                    return true
                }
            }
            else -> {
                return true
            }
        }
        // Reached only by the branches that do not return on their own: the user branch and the
        // setmap branch after their image checks.
        return true
    }


}
