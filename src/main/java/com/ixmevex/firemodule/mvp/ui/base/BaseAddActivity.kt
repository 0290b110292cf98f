package com.ixmevex.firemodule.mvp.ui.base

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.draleno.xiaoqianxindialog.listener.SimpleInputCallback
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import com.ixmevex.basemodule.adapter.AddBeanAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.basemodule.widget.UploadingDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.callback.FileUploadView
import com.ixmevex.firemodule.mvp.presenter.FileUploadPresenter
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import org.greenrobot.eventbus.EventBus

/**
 * The fire module's add/edit form: a list of rows (AddBean, each a form field), widgets below it
 * and a submit in the head. Extras: auth (the page's node: url_value is where the form posts, title
 * the title) and bean (the record to edit; without it the form adds, mode 1).
 *
 * A subclass adds its rows in initBaseView (addBean keeps each field's request value and row in
 * itemMap), answers a tapped row in otherHandler with the pickers below, and checks the form and
 * fills the request in initBaseCheckInput (true: the base posts it; false: stop, or the subclass
 * has handed it to the presenter, for example to upload files first). A saved form tells the lists
 * (ListItemChange) and closes.
 */
abstract class BaseAddActivity : FireBaseActivity(), FileUploadView {

    lateinit var presenter: FileUploadPresenter

    val pageAuth: Auth by lazy { intent.getSerializableExtra("auth") as? Auth ?: Auth() }
    var fireBean: FireBean? = null
    val loginBean: LoginBean by lazy { RouteUtils.getLoginBean(AppConfig.fireLoginKey) ?: LoginBean() }

    /** 1 adds a record, 2 edits the passed one. */
    var mode = 1

    /** Each field's request value and the index of its row (negative: a value without a row). */
    val itemMap = ArrayMap<String, AddItem?>()

    /** The row index the next addBean takes. */
    var itemIndex = 0

    val mAdapter = AddBeanAdapter(R.layout.base_item_add_recyclerview, ArrayList())

    /** Widget slots a subclass fills and adds with addWidget. */
    var mLinearLayout: LinerLayoutWidget? = null
    var mGridLayout: GridLayoutWidget? = null

    /** The progress of the files being uploaded, when a subclass shows one. */
    var uploadDialog: UploadingDialog? = null

    override fun getLayoutId() = R.layout.base_activity_add

    abstract fun initBaseView(list: ArrayList<AddBean>)

    abstract fun initBaseCheckInput(map: ArrayMap<String, String?>, url: String?): Boolean

    /** A tapped row. */
    open fun otherHandler(data: AddBean) {}

    /** The id sent with an edit. */
    open fun getId(): Int? = fireBean?.id

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = FileUploadPresenter(this)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        fireBean = intent.getSerializableExtra("bean") as? FireBean
        mode = if (fireBean == null) 1 else 2
        findViewById<TextView>(R.id.tvTitle).text = pageAuth.title
                ?: getString(if (mode == 1) R.string.base_add else R.string.base_edit)
        val recyclerView = findViewById<RecyclerView>(R.id.baseAddRv)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        val list = ArrayList<AddBean>()
        initBaseView(list)
        mAdapter.data.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    override fun initEvent() {
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.tv_head).setOnClickListener { submit() }
        mAdapter.setOnItemClickListener { _, _, position -> otherHandler(mAdapter.data[position]) }
    }

    private fun submit() {
        val map = ArrayMap<String, String?>()
        val url = pageAuth.url_value
        if (initBaseCheckInput(map, url)) {
            progressDialog.show()
            presenter.submit(url, map, mode.toString(), getId())
        }
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * A row: field tag with request value value, titled title and showing hint (the value's text
     * or a prompt). isMust marks it required, isFixed locks it, canClear shows its clear icon.
     */
    fun addBean(tag: String, value: String?, list: ArrayList<AddBean>, title: String, hint: String?,
                isMust: Boolean, isFixed: Boolean = false, canClear: Boolean = false) {
        list.add(AddBean(title, hint ?: "", tag, isMust = isMust, done = !value.isNullOrBlank(),
                showX = canClear && !value.isNullOrBlank(), isFixed = isFixed))
        itemMap[tag] = AddItem(itemIndex, value)
        itemIndex++
    }

    /** Sets field tag back to value, its row showing hint. */
    fun addBean(tag: String, value: String?, hint: String) {
        val item = itemMap[tag] ?: return
        item.value = value
        if (item.index >= 0) {
            mAdapter.data[item.index].apply {
                this.value = hint
                done = !value.isNullOrBlank()
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    /** A row's field is filled with value, the row showing text. */
    private fun setField(tag: String, value: String?, text: String?) {
        val item = itemMap[tag] ?: return
        item.value = value
        if (item.index >= 0) {
            mAdapter.data[item.index].apply {
                this.value = text ?: ""
                done = !value.isNullOrBlank()
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    /** True (and msg shown) when field tag has no value. */
    fun checkFieldEmpty(tag: String, msg: String): Boolean {
        if (itemMap[tag]?.value.isNullOrBlank()) {
            DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), msg, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            return true
        }
        return false
    }

    /** Lets the user type field tag of row data; hints[0] is its hint, inputType the keyboard. */
    fun inputDialog(data: AddBean, hints: Array<String>, tag: String?, inputType: Int? = null) {
        val dialog = DialogFactory.create(6, this)
                .setParams(hashMapOf("title" to (data.name ?: ""), "content" to if (data.done) data.value else ""))
        dialog.findViewById<EditText>(R.id.mEtContent)?.let { field ->
            field.hint = hints.firstOrNull()
            inputType?.let { field.inputType = it }
        }
        dialog.setListener(object : SimpleInputCallback() {
            override fun onInput(text: String?) {
                if (!text.isNullOrBlank() && tag != null) setField(tag, text, text)
            }
        }).show()
    }

    /** Lets the user choose field data.tag from the dictionary of code. */
    fun bottomSheetDialog(code: String, data: AddBean) {
        compositeDisposable.add(BaseCommonApiService.getService(AppConfig.getBaseUrl(), loginBean.token ?: "")
                .getDict("system/system/getDict", code)
                .compose(RxSchedulers.ioToMain())
                .subscribe({ result ->
                    val dicts = result.data
                    if (result.isStatus && !dicts.isNullOrEmpty()) {
                        checkStringsThenInvoke(data.name ?: "", dicts.map { it.name ?: it.title ?: "" }.toTypedArray()) {
                            setField(data.tag ?: "", dicts[it].code ?: dicts[it].value, dicts[it].name ?: dicts[it].title)
                        }
                    }
                }, Throwable::printStackTrace))
    }

    /** A list dialog titled title; callback gets the index chosen. */
    fun checkStringsThenInvoke(title: String, items: Array<String>, callback: (Int) -> Unit) {
        DialogFactory.create(2, this).setTitle(title).setItems(items)
                .setListener(SingleChoiceListener { callback(it) }).show()
    }

    /** Fills field tag from a picker's result ("select" value, "selectName" text). */
    fun handleSelectResult(intent: Intent, tag: String) {
        setField(tag, intent.getStringExtra("select"), intent.getStringExtra("selectName"))
    }

    /** Fills the location row tag and the lat and lng fields. */
    fun applyLatLng(latLng: LatLng, tag: String) {
        val lat = latLng.latitude.toString()
        val lng = latLng.longitude.toString()
        itemMap["lat"] = AddItem(itemMap["lat"]?.index ?: -1, lat)
        itemMap["lng"] = AddItem(itemMap["lng"]?.index ?: -1, lng)
        setField(tag, "$lat,$lng", "${getString(R.string.base_lat)}:$lat  ${getString(R.string.base_lng)}:$lng")
    }

    /** Adds a widget below the rows. */
    fun addWidget(view: View) {
        findViewById<LinearLayout>(R.id.llAddContent).addView(view)
    }

    override fun uploadProgress(progress: Int) {
        uploadDialog?.addProgress(progress)
    }

    override fun uploadFailed(msg: String?) {
        uploadDialog?.dismiss()
        AppUtils.showToast(applicationContext, msg ?: getString(R.string.base_upload_failed))
    }

    override fun submitComplete(result: HttpResult<Void>) {
        progressDialog.dismiss()
        uploadDialog?.dismiss()
        if (result.isStatus) {
            AppUtils.showToast(applicationContext, getString(R.string.base_save_succeed))
            EventBus.getDefault().post(ListItemChange())
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            AppUtils.showToast(applicationContext, result.msg)
        }
    }
}
