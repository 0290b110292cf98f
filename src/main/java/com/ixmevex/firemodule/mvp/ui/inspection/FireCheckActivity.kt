/*
 * Loads a task's report rows with getPlanReport, turns each object into a FireBean row for
 * FireCheckAdapter, and lets the user set each row's status before pressing its over button.
 * report passes the plan id, the row, its status, the content text, a copy of the picked photos
 * and the chosen level to ReportActivityPresenter.prepareReport. The answer arrives in showResult,
 * which on success clears the photos and content, posts ListItemChange and reloads the rows. The
 * photos, content and level are shared by all rows. A tag read through NfcActivity is sent
 * straight to submitReport with status success.
 */
package com.ixmevex.firemodule.mvp.ui.inspection

import android.app.Activity
import android.content.Intent
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.google.gson.Gson
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCheckAdapter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.CheckResult
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.callback.ReportActivityView
import com.ixmevex.firemodule.mvp.presenter.ReportActivityPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.firemodule.mvp.ui.common.NfcActivity
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import org.greenrobot.eventbus.EventBus

/**
 * 巡检: the check of a started task (extra "id" is the plan id). The task's objects are listed
 * (FireCheckAdapter); each is marked normal, warning or danger and reported (over) through
 * ReportActivityPresenter with the content, the hidden-danger level and the photos below the
 * list, each photo uploaded once. A patrol point tag read by NfcActivity (mode 0) is reported as
 * checked without trouble.
 */
class FireCheckActivity : FireBaseActivity(), ReportActivityView {

    /**
     * 0 when the extra is missing. It is sent as the plan id in every request this screen makes.
     */
    private val planId by lazy { intent.getIntExtra("id", 0) }

    private val presenter by lazy { ReportActivityPresenter(this) }

    /**
     * Created with the activity and bound to the list in initView. Its rows are FireBean objects
     * built by row.
     */
    private val adapter = FireCheckAdapter(R.layout.fire_item_fire_check, ArrayList())

    /** The photos picked for the next report, and its hidden-danger level. */
    private val photos = ArrayList<String>()
    /**
     * Empty until chooseLevel picks a level. It is not cleared after a report, so later reports
     * reuse it.
     */
    private var level = ""

    override fun getLayoutId() = R.layout.fire_activity_check

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_patrol_check)
        findViewById<RecyclerView>(R.id.mRecyclerView).let {
            it.layoutManager = LinearLayoutManager(this)
            adapter.bindToRecyclerView(it)
        }
        loadItems()
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnScan).setOnClickListener {
            // Request code 1 marks the NFC result in onActivityResult.
            startActivityForResult(Intent(this, NfcActivity::class.java).putExtra("type", 0), 1)
        }
        findViewById<View>(R.id.tvPhoto).setOnClickListener {
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE).forResult(PictureConfig.CHOOSE_REQUEST)
        }
        findViewById<View>(R.id.tvLevel).setOnClickListener { chooseLevel() }
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data[position]
            when (view.id) {
                R.id.ll_success -> item.status = "success"
                R.id.ll_warning -> item.status = "warning"
                R.id.ll_danger -> item.status = "danger"
                R.id.over -> report(item, view as CircularProgressButton)
            }
            // A status tap changes only the local row and redraws just that row. The over button
            // is not redrawn, so its progress animation keeps running.
            if (view.id != R.id.over) adapter.notifyItemChanged(position)
        }
    }

    /** The task's objects and their results; the checked ones are locked. */
    private fun loadItems() {
        compositeDisposable.add(ApiServiceFactory.getFireTaskService().getPlanReport(planId)
            .compose(RxSchedulers.ioToMain())
            .subscribe({ result ->
                val list = result.data ?: return@subscribe
                // The groups are flattened in a fixed order: devices, facilities, orgs, then
                // points. A null group adds nothing, and null data keeps the old rows.
                adapter.data.clear()
                adapter.data.addAll(listOf("devices" to list.devices, "facilities" to list.facilities,
                    "orgs" to list.orgs, "points" to list.points).flatMap { (role, items) -> items.orEmpty().map { row(role, it) } })
                adapter.notifyDataSetChanged()
            }, { AppUtils.showToast(applicationContext, it.message) }))
    }

    /** An object as the report reads it: its role and the id the report sends for it. */
    private fun row(role: String, item: CheckResult): FireBean {
        // The CheckResult is written to JSON and read back as a FireBean, so every field with the
        // same JSON name carries over, along with the extra properties added below.
        val json = Gson().toJsonTree(item).asJsonObject
        json.addProperty("role", role)
        // Points send their id as point_id; all other roles send it as f_id. A null id gives a
        // null property.
        json.addProperty(if (role == "points") "point_id" else "f_id", item.id?.toString())
        // 1 when the server already returned a status for the object, 0 otherwise.
        json.addProperty("commitStatus", if (item.status.isNullOrEmpty()) 0 else 1)
        json.addProperty("checkCommitText", getString(R.string.fire_commint))
        return Gson().fromJson(json, FireBean::class.java)
    }

    private fun chooseLevel() {
        // The dictionary comes from the common base service, using the stored fire login token, or
        // an empty token when none is stored.
        compositeDisposable.add(BaseCommonApiService.getService(AppConfig.getBaseUrl(), RouteUtils.getLoginBean(AppConfig.fireLoginKey)?.token ?: "")
            .getDict("system/system/getDict", "4")
            .compose(RxSchedulers.ioToMain())
            .subscribe({ result ->
                val dicts = result.data ?: return@subscribe
                DialogFactory.create(2, this).setTitle(getString(R.string.fire_danger_level))
                    .setItems(dicts.map { it.name ?: it.title ?: "" }.toTypedArray())
                    .setListener(com.draleno.xiaoqianxindialog.listener.SingleChoiceListener { i ->
                        level = dicts[i].code ?: dicts[i].value ?: ""
                        findViewById<TextView>(R.id.tvLevel).text = "${getString(R.string.fire_danger_level)}:${dicts[i].name ?: dicts[i].title}"
                    }).show()
            }, Throwable::printStackTrace))
    }

    private fun report(item: FireBean, button: CircularProgressButton) {
        val status = item.status
        // A row with no status picked is not sent, and its button does not animate.
        if (status.isNullOrEmpty()) {
            AppUtils.showToast(applicationContext, getString(R.string.fire_plz_select_check_status))
            return
        }
        button.startAnimation()
        presenter.prepareReport(planId, item, status, findViewById<EditText>(R.id.etContent).text.toString(),
            ArrayList(photos), level, null)
    }

    /** Photos go up with the report (prepareReport), so this screen asks for no separate upload. */
    override fun showImages(images: ArrayList<String>) {
    }

    override fun showResult(result: HttpResult<Void>) {
        // On success the content and photos are reset, but the chosen level is kept for the next
        // report.
        if (result.isStatus) {
            AppUtils.showToast(applicationContext, getString(R.string.base_save_succeed))
            photos.clear()
            findViewById<TextView>(R.id.tvPhoto).text = getString(R.string.fire_check_add_photo)
            findViewById<EditText>(R.id.etContent).setText("")
            EventBus.getDefault().post(ListItemChange())
            loadItems()
        } else {
            // Photos and content are kept on failure, so the user can press over again without
            // re-entering them.
            AppUtils.showToast(applicationContext, result.msg)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers and empty results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // The compressed path is used when the picker produced one. New picks are added to
            // those already chosen.
            photos.addAll(PictureSelector.obtainMultipleResult(data).map { it.compressPath ?: it.path })
            findViewById<TextView>(R.id.tvPhoto).text = getString(R.string.fire_check_photos, photos.size)
            return
        }
        val point = data.getSerializableExtra("nfcBean") as? FireBean
        // Only the NFC request that returns a FireBean in nfcBean continues.
        if (requestCode != 1 || point == null) return
        progressDialog.show()
        val params = ArrayMap<String, String?>()
        params["plan_id"] = planId.toString()
        // objtype depends only on whether the tag's FireBean has a flag. objid prefers point_id
        // and falls back to id.
        params["objtype"] = if (point.flag == null) "4" else "1"
        params["objid"] = point.point_id ?: point.id?.toString()
        params["org_id"] = point.org_id ?: ""
        params["status"] = "success"
        compositeDisposable.add(ApiServiceFactory.getFireTaskService().submitReport(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                progressDialog.dismiss()
                val msg = if (it.isStatus) getString(R.string.fire_point_checked, point.name ?: "") else it.msg
                // The result text stays on screen and the toast repeats it. On failure it shows
                // the server message, and the rows are not reloaded.
                findViewById<TextView>(R.id.tvResult).text = msg
                AppUtils.showToast(applicationContext, msg)
                if (it.isStatus) {
                    EventBus.getDefault().post(ListItemChange())
                    loadItems()
                }
            }, {
                progressDialog.dismiss()
                AppUtils.showToast(applicationContext, it.message)
            }))
    }
}
