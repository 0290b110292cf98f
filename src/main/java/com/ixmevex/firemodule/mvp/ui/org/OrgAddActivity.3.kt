package com.ixmevex.firemodule.mvp.ui.org

import android.content.Intent
import android.util.ArrayMap
import com.alibaba.android.arouter.facade.annotation.Route
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.FileListen
import com.ixmevex.basemodule.callback.GetLocationListener
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.widget.UploadingDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import java.io.File

@Route(path = "/fire/org/add")
class OrgAddActivity : BaseAddActivity() {

    /**
     * 检查井盖和检查结果是否已填写,定位后提交
     */
    private fun checkSewerCover(map: ArrayMap<String, String?>, url: String?) {
        // Either empty field stops here, so location is never requested and nothing is submitted.
        if (isInputEmpty("sewercover_id", getString(R.string.fire_plz_select_check_sewer_cover))) return
        if (isInputEmpty("result", getString(R.string.fire_plz_add_check_result))) return
        AppUtils.getCurrentLocation(applicationContext, object : GetLocationListener {
            override fun getSucceed(latLng: LatLng) {
                // Only entries with a non-null value are copied, and they overwrite any key the
                // caller already put in map.
                getItemMap().forEach { entry ->
                    entry.value?.value?.let {
                        map[entry.key] = it
                    }
                }
                map["lat"] = latLng.latitude.toString()
                map["lng"] = latLng.longitude.toString()
                val list = getGridWidget()?.mAdapter?.data
                if (list != null && list.isNotEmpty()) {
                    presenter.setFileKey("imgs")
                    // The grid data also holds the "add" placeholder entry, so one entry means no
                    // picked images and the form is submitted without uploading.
                    if (list.size > 1) {
                        val listBean = list.filter { it != "add" }
                        val fileListen = arrayListOf<FileListen>()
                        listBean.forEach {
                            // Paths starting with "http" are already on the server, so they are
                            // marked done and never counted in the progress total.
                            if (it.startsWith("http")) fileListen.add(FileListen(null, true, 0, it))
                            else fileListen.add(FileListen(File(it), false, 0))
                        }
                        presenter.uploadFiles(fileListen, url, map, mode, fireBean?.id, "list")
                        addWidgetView(UploadingDialog(this@OrgAddActivity, R.style.Dialog).apply {
                            // Progress total counts only entries not yet uploaded, at 100 each.
                            // For example, two local files and one http URL give 200.
                            setAllProgress(fileListen.count { !it.done } * 100)
                            setUploadListener(object : UploadingDialog.Companion.UploadListener {
                                override fun cancel() {
                                    presenter.cancelUpload()
                                }
                            })
                        })
                        getBottomWidget()?.show()
                    } else {
                        getLoadingDialog().show()
                        presenter.submit(url, map, mode.toString(), getExtraParam())
                    }
                } else {
                    getLoadingDialog().show()
                    presenter.submit(url, map, mode.toString(), getExtraParam())
                }
            }
        })
    }

    private fun requestPipelineHandler(intent: Intent) {
        val bean = intent.getSerializableExtra("bean") as? FireBean
        bean?.let {
            // Stored with index -3 and no list row is updated, so it is only a hidden submit
            // value.
            getItemMap()["org_id"] = AddItem(index = -3, value = it.org_id)
            // A missing key falls back to row 0, so that row would be overwritten.
            var item = getListAdapter().data[getItemMap()["pipeline_id"]?.index ?: 0]
            item.value = it.name ?: ""
            item.done = true
            getItemMap()["pipeline_id"] = AddItem(index = getItemMap()["pipeline_id"]?.index ?: 0, value = it.id?.toString())
            item = getListAdapter().data[getItemMap()["t"]?.index ?: 0]
            item.value = it.t_name ?: ""
            item.done = true
            getItemMap()["t"] = AddItem(index = getItemMap()["t"]?.index ?: 0, value = it.t)
            item = getListAdapter().data[getItemMap()["material"]?.index ?: 0]
            item.value = it.material_name ?: ""
            item.done = true
            getItemMap()["material"] = AddItem(index = getItemMap()["material"]?.index ?: 0, value = it.material)
            // Without a province, the administrative area row and the province, city and area
            // values are left as they were.
            if (!it.province.isNullOrBlank()) {
                item = getListAdapter().data[getItemMap()["administrativeArea"]?.index ?: 0]
                item.value = (it.province_name ?: "") + (it.city_name ?: "") + (it.area_name ?: "")
                item.done = true
                // A missing key falls back to index -1 here, not to row 0.
                getItemMap()["province"] = AddItem(index = getItemMap()["province"]?.index ?: -1, value = it.province)
                getItemMap()["city"] = AddItem(index = getItemMap()["city"]?.index ?: -1, value = it.city)
                getItemMap()["area"] = AddItem(index = getItemMap()["area"]?.index ?: -1, value = it.area)
            }
            // One refresh after all rows are edited.
            getListAdapter().notifyDataSetChanged()
        }
    }

}
