/*
 * Runs a generic add/edit form. initView asks the subclass for the record first (initBean), then
 * settles the page type, sets the title and head colour, and only then asks for the rows, so
 * initBaseView can already read getBean and getType. Rows and itemMap are tied by index: addItem
 * appends a row and records its index, and addItemDone, handleResult and setLocation write both
 * the shown text and the request value. submit lets initBaseCheckInput fill and approve the
 * request map before the presenter sends it.
 */
package com.ixmevex.basemodule.mvp.ui.base

import android.app.Activity
import android.content.Intent
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.draleno.xiaoqianxindialog.listener.SimpleInputCallback
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.adapter.AddBeanAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseBean
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BaseAddPresenter
import com.ixmevex.basemodule.mvp.view.BaseAddView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import io.reactivex.disposables.CompositeDisposable

/**
 * Add/edit form of a record T: one row (AddBean) per field in a list, custom widgets below it and a
 * submit button in the head. A subclass builds the rows in initBaseView, handles row taps in
 * otherHandler and checks and fills the request in initBaseCheckInput; the presenter sends it.
 * itemMap holds each field's request value and the index of its row.
 * Extras: "auth" (the root auth: name is the title, url_value the endpoint), "headColor".
 */
abstract class BaseAddActivity<T : BaseBean, V : BaseAddView<T>, P : BaseAddPresenter<T, V>> :
    BaseMvpActivity<P>(), BaseAddView<T> {

    /**
     * Null for a new record; otherwise its id goes to the presenter as the edited record's id.
     */
    private var mBean: T? = null

    /** 1 new record, 2 editing the passed record; a subclass may set its own steps. */
    private var mType = 0

    /** The row index the next addItem takes. */
    var index = 0

    /**
     * Keyed by field tag. Each AddItem keeps the row's adapter index and the value to send, so the
     * shown text and the sent value can differ, e.g. a picked name versus its id.
     */
    private val mItemMap = ArrayMap<String, AddItem?>()

    private val mAdapter by lazy { AddBeanAdapter(R.layout.base_item_add_recyclerview, ArrayList()) }

    /**
     * Read once on first use; it falls back to an empty LoginBean when none is stored under
     * AppConfig.saveKey, so it is never null.
     */
    val loginBean: LoginBean by lazy { RouteUtils.getLoginBean(AppConfig.saveKey) ?: LoginBean() }

    override fun getLayoutId(): Int = R.layout.base_activity_add

    /** Reads the record to edit (setBean); a subclass may set the page type here. */
    abstract fun initBean()

    /** Adds the rows of the form to list, or custom views with addView. */
    abstract fun initBaseView(list: ArrayList<AddBean>)

    /** A row was tapped. */
    abstract fun otherHandler(data: AddBean)

    /** Checks the form and puts the request fields into map; false stops the submit. */
    abstract fun initBaseCheckInput(map: ArrayMap<String, String?>, url: String?): Boolean

    override fun initView() {
        super.initView()
        val recyclerView = findViewById<RecyclerView>(R.id.baseAddRv)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        initBean()
        // A type the subclass set in initBean wins. Otherwise a bean means edit (2) and no bean
        // means new (1), and the number is sent to request as text.
        if (mType == 0) mType = if (mBean == null) 1 else 2
        // The auth name wins; without it, the title picks add or edit by mType.
        findViewById<TextView>(R.id.tvTitle).text = getRootAuth().name
            ?: getString(if (mType == 1) R.string.base_add else R.string.base_edit)
        // 0 means no colour was passed, so the head keeps its layout colour.
        intent.getIntExtra("headColor", 0).takeIf { it != 0 }?.let {
            findViewById<FrameLayout>(R.id.baseAddHead).setBackgroundColor(it)
        }
        val list = ArrayList<AddBean>()
        initBaseView(list)
        // Rows reach the adapter in one batch after initBaseView, so addItem only fills the list.
        mAdapter.data.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_head).setOnClickListener { submit() }
        mAdapter.setOnItemClickListener { _, _, position -> otherHandler(mAdapter.data[position]) }
    }

    private fun submit() {
        val map = ArrayMap<String, String?>()
        val url = getRootAuth().url_value
        // A false check returns before the dialog shows, so nothing is sent and the user stays on
        // the form.
        if (!initBaseCheckInput(map, url)) return
        progressDialog.show()
        presenter.request(url, map, mType.toString(), mBean?.id)
    }

    /**
     * Success closes the form with RESULT_OK for the screen that started it for a result.
     */
    override fun showMessage(msg: String) {
        progressDialog.dismiss()
        AppUtils.showToast(applicationContext, msg)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Failure keeps the form open with its entries, so the user can submit again.
     */
    override fun showError(msg: String?) {
        progressDialog.dismiss()
        AppUtils.showToast(applicationContext, msg)
    }

    fun getBean(): T? = mBean

    fun setBean(bean: T?) {
        mBean = bean
    }

    fun getType(): Int = mType

    fun setType(type: Int) {
        mType = type
    }

    /**
     * A missing extra, or one of the wrong type, gives a default Auth().
     */
    fun getRootAuth(): Auth = intent.getSerializableExtra("auth") as? Auth ?: Auth()

    fun itemMap(): MutableMap<String, AddItem?> = mItemMap

    fun beanAdapter(): AddBeanAdapter = mAdapter

    fun disposables(): CompositeDisposable = compositeDisposable

    /** Adds a view below the rows. */
    fun addView(view: View) {
        findViewById<LinearLayout>(R.id.llAddContent).addView(view)
    }

    /**
     * Adds the row tag (request value value) showing title and text; isMust marks it required, done
     * shows it as filled, needClick draws it with an arrow.
     */
    fun addItem(
        tag: String, value: String?, list: ArrayList<AddBean>, title: String, text: String?,
        isMust: Boolean = false, done: Boolean = !value.isNullOrBlank(), needClick: Boolean = false
    ) {
        list.add(AddBean(title, text ?: "", tag, arrayOf(value), isMust = isMust, done = done, type = if (needClick) 1 else 0))
        // The stored index matches the adapter position only while every row goes through addItem.
        // Rows added any other way shift the indexes that handleResult and setLocation use. A
        // repeated tag replaces the earlier map entry, but both rows stay.
        mItemMap[tag] = AddItem(index, value)
        index++
    }

    /** The row data was tapped, for the row tagged tag. */
    fun addItemClick(tag: String) {
        // Only the first row with that tag is handled; an unknown tag does nothing.
        mAdapter.data.firstOrNull { it.tag == tag }?.let { otherHandler(it) }
    }

    /** A list dialog titled title; listener gets the index of the chosen item. */
    fun showOptionDialog(title: String, items: Array<String>, listener: (Int) -> Unit) {
        DialogFactory.create(2, this).setTitle(title).setItems(items)
            .setListener(SingleChoiceListener { listener(it) }).show()
    }

    /** Lets the user type the value of row data (field tag); hints[0] is the field's hint. */
    fun addItemDone(data: AddBean, hints: Array<String>, tag: String?) {
        // The input shows the row's current value only once the row is done, so an unfilled row
        // opens empty with hints[0].
        val dialog = DialogFactory.create(6, this)
            .setParams(hashMapOf("title" to data.name, "content" to if (data.done) data.value else ""))
        dialog.findViewById<EditText>(R.id.mEtContent)?.hint = hints.firstOrNull()
        dialog.setListener(object : SimpleInputCallback() {
            override fun onInput(text: String?) {
                if (text.isNullOrBlank() || tag == null) return
                data.value = text
                data.extro = arrayOf(text)
                data.done = true
                // Keeps the known index. If the tag had no entry yet, the row's adapter position
                // is used, e.g. a row at position 3 gets index 3.
                mItemMap[tag] = AddItem(mItemMap[tag]?.index ?: mAdapter.data.indexOf(data), text)
                mAdapter.notifyDataSetChanged()
            }
        }).show()
    }

    /** Fills the row of field Itype from a picker's result ("select" value, "selectName" text). */
    fun handleResult(intent: Intent, Itype: String) {
        val select = intent.getStringExtra("select") ?: return
        val item = mItemMap[Itype] ?: return
        mAdapter.data[item.index].apply {
            // The row shows the name when one is given, else the raw value, while the map keeps
            // the raw value. For example, select "12" with selectName "Pump" shows Pump but stores
            // 12.
            value = intent.getStringExtra("selectName") ?: select
            extro = arrayOf(select)
            done = true
        }
        mItemMap[Itype] = AddItem(item.index, select)
        mAdapter.notifyDataSetChanged()
    }

    /** Fills the location row and the lat/lng fields. */
    fun setLocation(latLng: LatLng) {
        val lat = latLng.latitude.toString()
        val lng = latLng.longitude.toString()
        val item = mItemMap["location"] ?: return
        mAdapter.data[item.index].apply {
            value = "${getString(R.string.base_lat)}:$lat  ${getString(R.string.base_lng)}:$lng"
            extro = arrayOf(lat, lng)
            done = true
        }
        // lat and lng reuse their own indexes when present, else the location row's, so both
        // values sit in the map as separate fields.
        mItemMap["lat"] = AddItem(mItemMap["lat"]?.index ?: item.index, lat)
        mItemMap["lng"] = AddItem(mItemMap["lng"]?.index ?: item.index, lng)
        mAdapter.notifyDataSetChanged()
    }

    /** True (and msg shown) when field tag has no value. */
    fun checkItemEmpty(tag: String, msg: String): Boolean {
        // Blank counts as empty, so a value of only spaces fails the check; a tag never added
        // counts as empty too.
        if (mItemMap[tag]?.value.isNullOrBlank()) {
            AppUtils.showToast(applicationContext, msg)
            return true
        }
        return false
    }
}
