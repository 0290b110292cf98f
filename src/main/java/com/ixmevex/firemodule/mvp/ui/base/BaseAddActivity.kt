/*
 * Keeps each form field in two places that must stay in step: itemMap holds the tag's request
 * value and row index, and mAdapter.data holds what the row shows. setField writes both. initView
 * builds the rows once, so each index is the order of its addBean call, and an index of -1 marks a
 * value with no row. Pickers and dialogs answer by tag, submit gathers the request through the
 * subclass, and the presenter's callbacks close the progress and upload dialogs. Pictures leave
 * through choosePicture and come back in onActivityResult, routed by two private fields.
 */
package com.ixmevex.firemodule.mvp.ui.base

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.draleno.xiaoqianxindialog.listener.SimpleInputCallback
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import com.ixmevex.basemodule.adapter.AddBeanAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.AddItem
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.mvp.ui.common.MapActivity
import com.ixmevex.basemodule.mvp.ui.common.TreeDataActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.ixmevex.basemodule.widget.HeadView
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.basemodule.widget.UploadingDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.callback.FileUploadView
import com.ixmevex.firemodule.mvp.presenter.FileUploadPresenter
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The fire module's add/edit form: a list of rows (AddBean, each a form field), widgets below it
 * and a submit in the head. Extras: auth (the page's node: url_value is where the form posts, title
 * the title) and bean (the record to edit; without it the form adds, mode 1).
 *
 * A subclass adds its rows in initBaseView (addBean keeps each field's request value and row in
 * itemMap), answers a tapped row in otherHandler with the pickers below (after the base has
 * handled the fields every form shares: typed texts, yes/no, dictionaries, list and tree pickers,
 * the region, the map point, device categories, begin and end dates), and checks the form and
 * fills the request in initBaseCheckInput (true: the base posts it; false: stop, or the subclass
 * has handed it to the presenter, for example to upload files first). A saved form tells the lists
 * (ListItemChange) and closes.
 */
abstract class BaseAddActivity : FireBaseActivity(), FileUploadView {

    lateinit var presenter: FileUploadPresenter

    /**
     * A missing or wrongly typed auth extra gives an empty Auth instead of a failure.
     */
    val pageAuth: Auth by lazy { intent.getSerializableExtra("auth") as? Auth ?: Auth() }
    var fireBean: FireBean? = null
    /**
     * If no login is saved for the fire module's key, a new LoginBean is used, and
     * bottomSheetDialog then sends an empty token when its token is null.
     */
    val loginBean: LoginBean by lazy { RouteUtils.getLoginBean(AppConfig.fireLoginKey) ?: LoginBean() }

    /** 1 adds a record, 2 edits the passed one. */
    var mode = 1

    /** Each field's request value and the index of its row (negative: a value without a row). */
    @get:JvmName("itemMapField")
    val itemMap = ArrayMap<String, AddItem?>()

    /** The row index the next addBean takes. */
    var itemIndex = 0

    /**
     * This data list is the one that itemMap's indices point into. Rows are only appended, in
     * initView, so an index stays valid as long as no row is removed or reordered.
     */
    val mAdapter = AddBeanAdapter(R.layout.base_item_add_recyclerview, ArrayList())

    /** Widget slots a subclass fills and adds with addWidget. */
    var mLinearLayout: LinerLayoutWidget? = null
    var mLinearLayout4: LinerLayoutWidget? = null
    var mLinearLayout5: LinerLayoutWidget? = null
    var linearLayout3: GridLayoutWidget? = null
    var mGridLayout: GridLayoutWidget? = null

    /** The list of the platforms (applications) a device belongs to. */
    var applicationWidget: LinerLayoutWidget? = null

    /** The head picture (initHeadView) and the picture picked in it. */
    var headView: HeadView? = null
    /**
     * Set only by onActivityResult, and only when the pick goes to the head view.
     */
    var imageFile: File? = null

    /** The progress of the files being uploaded, when a subclass shows one. */
    var uploadDialog: UploadingDialog? = null

    /** The progress of a one-file upload. */
    val uploadingDialog by lazy {
        // Created on first use. Its cancel stops the presenter's upload and then closes the
        // dialog.
        UploadingDialog(this, R.style.Dialog).apply {
            mListener = object : UploadingDialog.Companion.UploadListener {
                override fun cancel() {
                    presenter.cancelUpload()
                    dismiss()
                }
            }
        }
    }

    /** The kind of page a subclass opened the form as (its own numbering). */
    var pageType = 0

    /** Whether a region (at least its province) is chosen. */
    val hasBelongArea: Boolean get() = !itemMap["province"]?.value.isNullOrBlank()

    /**
     * How many pictures the current pick may still add. choosePicture sets it and onActivityResult
     * applies it.
     */
    private var pictureRoom = 1
    /**
     * Whether the current pick feeds the picture grid rather than the head view.
     */
    private var pictureMulti = false

    override fun getLayoutId() = R.layout.fire_activity_base_add

    abstract fun initBaseView(list: ArrayList<AddBean>)

    abstract fun initBaseCheckInput(map: ArrayMap<String, String?>, url: String?): Boolean


    /** The id sent with an edit. */
    open fun getId(): Int? = fireBean?.id

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is assigned before super.onCreate, so it is already set when the base
        // class's creation steps run. As a lateinit property, it would throw if read before this
        // line.
        presenter = FileUploadPresenter(this)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        fireBean = intent.getSerializableExtra("bean") as? FireBean
        // The mode follows the bean extra alone, so a missing or wrongly typed bean means a new
        // record.
        mode = if (fireBean == null) 1 else 2
        findViewById<TextView>(R.id.tvTitle).text = pageAuth.title
                ?: getString(if (mode == 1) R.string.base_add else R.string.base_edit)
        val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        val list = ArrayList<AddBean>()
        // The subclass appends rows to a fresh list while addBean records their indices. These
        // match mAdapter.data because the adapter is empty here and receives the list whole.
        initBaseView(list)
        mAdapter.data.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    override fun initEvent() {
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        // tv_head is the head's submit. submit asks the subclass before anything is sent.
        findViewById<View>(R.id.tv_head).setOnClickListener { submit() }
        mAdapter.setOnItemClickListener { _, _, position -> otherHandler(mAdapter.data[position]) }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val data = mAdapter.data[position]
            // Only the clear icon of a tagged row clears. The field's value becomes null and its
            // text empty, so done turns false; then the subclass hook runs.
            if (view.id == R.id.baseIvClear && data.tag != null) {
                setField(data.tag!!, null, "")
                data.showX = false
                otherItemChildClearClick(data)
            }
        }
    }

    fun initPageType(type: Int) {
        pageType = type
    }

    /** A head picture (title) above the rows; tapping it picks a picture. */
    fun initHeadView(title: String) {
        headView = HeadView(this).apply {
            setTitle(title)
            mListener = object : HeadView.Companion.HeadViewListener {
                override fun requestImage() = choosePicture(false, 1)
            }
        }
        // The head view is inserted at index 0 of the container, so it sits above the rows.
        findViewById<LinearLayout>(R.id.mContainer).addView(headView, 0)
    }

    /**
     * Picks pictures: one for the head view, or (multi) more for the picture grid, which holds
     * count entries now (its add tile and up to 9 pictures).
     */
    fun choosePicture(multi: Boolean, count: Int) {
        // The grid holds at most 10 entries: its add tile and 9 pictures. With count 4 (the tile
        // plus 3 pictures) the pick may add 6, and a head pick always allows 1.
        pictureRoom = if (multi) 10 - count else 1
        pictureMulti = multi
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(if (multi) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
                .compress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a completed picture pick with data is handled here.
        if (requestCode != PictureConfig.CHOOSE_REQUEST || resultCode != Activity.RESULT_OK || data == null) return
        // The compressed file is preferred over the original, and take(pictureRoom) drops any
        // excess the selector returned.
        val paths = PictureSelector.obtainMultipleResult(data).map { it.compressPath ?: it.path }.take(pictureRoom)
        if (paths.isEmpty()) return
        // A form without a head view sends even a single pick to the grid.
        if (pictureMulti || headView == null) {
            paths.forEach { mGridLayout?.mAdapter?.addData(it) }
        } else {
            // Only the first path is used for the head.
            imageFile = File(paths[0])
            headView?.loadImage(paths[0])
        }
    }

    private fun submit() {
        val map = ArrayMap<String, String?>()
        val url = pageAuth.url_value
        // The subclass fills map. On false nothing is posted here, whether the input failed its
        // checks or the subclass took over the sending.
        if (initBaseCheckInput(map, url)) {
            progressDialog.show()
            // The mode is sent as "1" or "2", together with getId(), which is null for a new
            // record unless a subclass overrides it.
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
        // The hint is only what the row shows. done and the clear icon follow the value, so a row
        // showing just a prompt stays undone. For example, value "3" with canClear shows the icon,
        // while a blank value never does.
        list.add(AddBean(title, hint ?: "", tag, isMust = isMust, done = !value.isNullOrBlank(),
                showX = canClear && !value.isNullOrBlank(), isFixed = isFixed))
        // Indices follow call order, so the first row added is 0. Re-adding a tag overwrites its
        // map entry but still appends a row and advances the index.
        itemMap[tag] = AddItem(itemIndex, value)
        itemIndex++
    }

    /** Sets field tag back to value, its row showing hint. */
    fun addBean(tag: String, value: String?, hint: String) {
        // A tag that was never added is ignored. One without a row (index below 0) only has its
        // value changed.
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
    fun setField(tag: String, value: String?, text: String?) {
        val item = itemMap[tag] ?: return
        item.value = value
        if (item.index >= 0) {
            mAdapter.data[item.index].apply {
                // A null text shows as empty. done still follows value, so a row can show text
                // while counted as unfilled.
                this.value = text ?: ""
                done = !value.isNullOrBlank()
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    /** True (and message shown) when field tag has no value. */
    fun checkFieldEmpty(tag: String, message: String): Boolean {
        // A blank value counts as empty, and so does a tag that was never added.
        if (itemMap[tag]?.value.isNullOrBlank()) {
            DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), message, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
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
                // Blank input is ignored, so this dialog cannot empty a field; the clear icon does
                // that. The typed text becomes both the value and the shown text.
                if (!text.isNullOrBlank() && tag != null) setField(tag, text, text)
            }
        }).show()
    }

    /** Lets the user choose field data.tag from the dictionary of code. */
    fun bottomSheetDialog(code: String, data: AddBean) {
        // The dictionary is fetched fresh on every tap, and the request is held in
        // compositeDisposable.
        compositeDisposable.add(BaseCommonApiService.getService(AppConfig.getBaseUrl(), loginBean.token ?: "")
                .getDict("system/system/getDict", code)
                .compose(RxSchedulers.ioToMain())
                .subscribe({ result ->
                    val dicts = result.data
                    // A failed status or an empty dictionary shows nothing, and a request error is
                    // only printed.
                    if (result.isStatus && !dicts.isNullOrEmpty()) {
                        // Names fall back to title, then to empty. The chosen entry's code, or its
                        // value when there is no code, is what the field sends.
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
        // For example, 30.5 and 114.3 give lat "30.5", lng "114.3" and a row value of
        // "30.5,114.3". lat and lng keep any row index they had, or -1.
        val lat = latLng.latitude.toString()
        val lng = latLng.longitude.toString()
        itemMap["lat"] = AddItem(itemMap["lat"]?.index ?: -1, lat)
        itemMap["lng"] = AddItem(itemMap["lng"]?.index ?: -1, lng)
        setField(tag, "$lat,$lng", "${getString(R.string.base_lat)}:$lat  ${getString(R.string.base_lng)}:$lng")
    }

    /** Yes (1) or no (0) for field data; then onChoice with 0 for yes, 1 for no. */
    fun singleSelectDialog(data: AddBean, onChoice: (Int) -> Unit) {
        val items = arrayOf(getString(R.string.base_yes), getString(R.string.base_no))
        checkStringsThenInvoke(data.name ?: "", items) { i ->
            data.tag?.let { setField(it, if (i == 0) "1" else "0", items[i]) }
            onChoice(i)
        }
    }

    //<editor-fold desc="names the fast broadcast form uses">
    private var inputWidget: LinerLayoutWidget? = null
    private var outputWidget: LinerLayoutWidget? = null

    fun getBean(): FireBean? = fireBean
    fun getAuth(): Auth = pageAuth
    /**
     * getItemMap() would clash on the JVM with itemMap's generated getter, which is why that
     * getter is renamed to itemMapField.
     */
    fun getItemMap(): ArrayMap<String, AddItem?> = itemMap
    /**
     * Only the first six parameters are passed on, so rows added this way are never fixed and
     * never show a clear icon.
     */
    fun addBaseItemData(tag: String, value: String?, list: ArrayList<AddBean>, title: String, hint: String?, isMust: Boolean) =
            addBean(tag, value, list, title, hint, isMust)
    fun checkEmpty(tag: String, message: String) = checkFieldEmpty(tag, message)
    fun addView(view: View) = addWidget(view)
    fun setInputWidget(widget: LinerLayoutWidget?) { inputWidget = widget }
    fun getInputWidget() = inputWidget
    fun setOutputWidget(widget: LinerLayoutWidget?) { outputWidget = widget }
    fun getOutputWidget() = outputWidget

    /** The devices picked in a multiple-select list ("selectList") join the widget's rows, once each. */
    @Suppress("UNCHECKED_CAST")
    fun onSelectResult(widget: LinerLayoutWidget, intent: Intent) {
        // Without a selectList extra, or without an adapter, nothing changes.
        val picked = intent.getSerializableExtra("selectList") as? ArrayList<FireBean> ?: return
        val rows = widget.mAdapter?.data ?: return
        // A device already in the rows with the same uuid is skipped. The uuid becomes both the
        // new row's uuid and its value.
        picked.filter { bean -> rows.none { it.uuid == bean.uuid } }.forEach {
            rows.add(BaseCommonBean("1", it.name ?: "", uuid = it.uuid, value = it.uuid))
        }
        widget.mAdapter?.notifyDataSetChanged()
    }
    //</editor-fold>

    /** Adds a widget below the rows. */
    fun addWidget(view: View) {
        findViewById<LinearLayout>(R.id.mContainer).addView(view)
    }

    /** A row's clear icon was tapped (its value is cleared). */
    open fun otherItemChildClearClick(data: AddBean?) {
    }

    /** A tapped row: the fields every form shares; a subclass handles its own after calling this. */
    open fun otherHandler(data: AddBean) {
        // Rows without a tag are ignored.
        val tag = data.tag ?: return
        val url = pageAuth.url_value
        // Branches are tried in order and the first match wins. A tag that matches none is left to
        // the subclass's own otherHandler.
        when {
            // Here && binds before ||, so this branch takes textFields and every ext[ tag except
            // the yes/no ones listed in yesNoFields.
            tag in textFields || tag.startsWith("ext[") && tag !in yesNoFields ->
                inputDialog(data, arrayOf(if (data.done) data.name ?: "" else data.value), tag,
                        if (tag in numberFields) InputType.TYPE_CLASS_PHONE else null)
            tag in yesNoFields -> singleSelectDialog(data) {}
            tag in dictFields -> bottomSheetDialog(dictFields.getValue(tag), data)
            // belong is a dictionary field only on the device form. The p_id branches below
            // likewise depend on the form's endpoint.
            tag == "belong" && url == "device/device/setdevice" -> bottomSheetDialog("18", data)
            tag in listFields -> listFields.getValue(tag).let { (type, module, path) ->
                pickFromList(tag, data.name ?: "", type, module, path)
            }
            tag == "p_id" && url == "user/org/setorg" -> pickFromList(tag, data.name ?: "", "unitManageSelect", "org", "user/org/index")
            tag == "p_id" && url == "device/device/setdevicegroup" ->
                pickFromTree(tag, data.name ?: "", "fireDeviceGroupSelect", "device/device/getDeviceGroupTree")
            tag in treeFields -> treeFields.getValue(tag).let { (type, path) -> pickFromTree(tag, data.name ?: "", type, path) }
            // The area tree returns its levels in belongArea. Each level becomes a field without a
            // row (index -1), and hasBelongArea reads the province one. The row shows "show" as
            // both value and text.
            tag == "administrativeArea" -> startActivityForResult<TreeDataActivity>(
                    "type" to "belongAreaSelect", "title" to (data.name ?: ""), "module" to AppConfig.fireLoginKey,
                    "url" to "system/system/getBaseDataTree?type=E") { result ->
                @Suppress("UNCHECKED_CAST")
                (result.getSerializableExtra("belongArea") as? HashMap<String, String>)?.forEach { (key, value) ->
                    itemMap[key] = AddItem(-1, value)
                }
                setField(tag, result.getStringExtra("show"), result.getStringExtra("show"))
            }
            tag == "location" -> startActivityForResult<MapActivity> { result ->
                result.getParcelableExtra<LatLng>("location")?.let { applyLatLng(it, tag) }
            }
            // Categories come from SensorTypeRepository and are chosen like a dictionary through
            // chooseDict.
            tag == "category" -> compositeDisposable.add(SensorTypeRepository.getSensorCategories({ chooseDict(data, it) }))
            tag == "sub_category" -> {
                val category = itemMap["category"]?.value
                // sub_category lists the children of the chosen category, so a blank category
                // stops here with a toast.
                if (category.isNullOrBlank()) {
                    AppUtils.showToast(applicationContext, getString(R.string.base_plz_select_category_first))
                } else {
                    compositeDisposable.add(SensorTypeRepository.getSensorCategories({ chooseDict(data, it) }, category))
                }
            }
            tag == "patrol_type" -> compositeDisposable.add(SensorTypeRepository.getPatrolTypes { chooseDict(data, it) })
            // Only year, month and day are offered, and the field stores and shows the yyyy-MM-dd
            // text.
            tag == "begin_time" || tag == "end_time" -> TimePickerBuilder(this) { date, _ ->
                SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date).let { setField(tag, it, it) }
            }.setType(booleanArrayOf(true, true, true, false, false, false)).build().show()
        }
    }

    private fun chooseDict(data: AddBean, list: ArrayList<MainDict>) {
        // This follows the same rule as bottomSheetDialog: name or title is shown, and code or
        // value is sent.
        checkStringsThenInvoke(data.name ?: "", list.map { it.name ?: it.title ?: "" }.toTypedArray()) { i ->
            data.tag?.let { setField(it, list[i].code ?: list[i].value, list[i].name ?: list[i].title) }
        }
    }

    /** Opens the list picker (DispatchListActivity) of type on path for field tag. */
    private fun pickFromList(tag: String, title: String, type: String, module: String, path: String) {
        // A query on the path moves into ext. "user/org/index?orgattr=wb" gives url_value
        // "user/org/index" and ext "orgattr=wb". A path without "?" gives a null ext.
        val auth = Auth(title = title, value = type, module = module, url_value = path.substringBefore("?"),
                ext = path.substringAfter("?", "").ifEmpty { null })
        startActivityForResult<DispatchListActivity>("auth" to auth) { handleSelectResult(it, tag) }
    }

    /** Opens the tree picker (TreeDataActivity) of type on path for field tag. */
    private fun pickFromTree(tag: String, title: String, type: String, path: String) {
        // Both pickers answer through handleSelectResult, so each returns its choice in select and
        // selectName.
        startActivityForResult<TreeDataActivity>("type" to type, "title" to title, "url" to path,
                "module" to AppConfig.fireLoginKey) { handleSelectResult(it, tag) }
    }

    /**
     * A subclass's uploadDialog takes the progress when it is set; otherwise the one-file dialog
     * does, created on first use.
     */
    override fun uploadProgress(progress: Int) {
        (uploadDialog ?: uploadingDialog).addProgress(progress)
    }

    override fun uploadFailed(msg: String?) {
        uploadDialog?.dismiss()
        // Reading isShowing creates the lazy dialog if it did not exist yet. It is dismissed only
        // when it is showing.
        if (uploadingDialog.isShowing) uploadingDialog.dismiss()
        AppUtils.showToast(applicationContext, msg ?: getString(R.string.base_upload_failed))
    }

    override fun submitComplete(result: HttpResult<Void>) {
        // All the progress views are closed, whatever the result.
        progressDialog.dismiss()
        uploadDialog?.dismiss()
        if (uploadingDialog.isShowing) uploadingDialog.dismiss()
        if (result.isStatus) {
            AppUtils.showToast(applicationContext, getString(R.string.base_save_succeed))
            // ListItemChange lets the lists know a record changed, and RESULT_OK reaches any
            // caller waiting for a result. A failed save keeps the form open and shows the
            // server's message.
            EventBus.getDefault().post(ListItemChange())
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            AppUtils.showToast(applicationContext, result.msg)
        }
    }

    /** More widget slots (the alarm and check forms hold up to three lists). */
    var mLinearLayout2: LinerLayoutWidget? = null
    var mLinearLayout3: LinerLayoutWidget? = null

    /** Adds the devices a multiple-choice picker returned ("selectList") to widget, each once. */
    fun handleIntent(widget: LinerLayoutWidget, intent: Intent) {
        // Rows take the id, fullname before name, the uuid, and flag. Duplicates are checked by
        // flag.
        addPicked(widget, intent) { BaseCommonBean(it.id?.toString() ?: "", it.fullname ?: it.name ?: "", it.uuid, it.flag) }
    }

    /**
     * Precondition: mLinearLayout must be set, since !! throws otherwise.
     */
    fun handleDeviceIntent(intent: Intent) = handleIntent(mLinearLayout!!, intent)

    /** Adds the members a multiple-choice picker returned to mLinearLayout; their id is sent. */
    fun handleMemberIntent(intent: Intent) {
        // Members are keyed by their id in flag, so a member picked twice appears once.
        addPicked(mLinearLayout!!, intent) { BaseCommonBean("0", it.username ?: it.name ?: "", flag = it.id?.toString()) }
    }

    private fun addPicked(widget: LinerLayoutWidget, intent: Intent, row: (FireBean) -> BaseCommonBean) {
        // Without an adapter nothing is added. New rows are checked by flag only against the rows
        // already in the widget.
        val data = widget.mAdapter?.data ?: return
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("selectList") as? ArrayList<FireBean>)?.map(row)
                ?.filter { picked -> data.none { it.flag == picked.flag } }?.let { data.addAll(it) }
        widget.mAdapter?.notifyDataSetChanged()
    }

    /**
     * These tables drive otherHandler's branches. A tag listed in more than one is served by
     * whichever branch comes first there.
     */
    private companion object {
        /** Fields typed in. */
        val textFields = setOf("name", "adminor", "adminor_phone", "address", "xf_adminor", "xf_adminor_phone", "remark",
                "code", "standard", "point", "tag", "uuid", "cj", "xh", "username", "mobile", "password", "email",
                "wxnum", "qqnum", "map_name")
        /**
         * These tags also appear in textFields; here they only switch the input to the phone
         * keyboard.
         */
        val numberFields = setOf("adminor_phone", "xf_adminor_phone", "mobile")
        /**
         * ext[ tags must be listed here to get the yes/no choice, or otherHandler treats them as
         * typed text.
         */
        val yesNoFields = setOf("isbloc", "ext[dzb]", "ext[gmys]", "ext[isimportant]", "ext[dxsl]", "ext[whqy]",
                "ext[zdwxy]", "ext[schmd]", "ext[scsf]")

        /** Fields chosen from a dictionary, by its code. */
        val dictFields = mapOf("orgnature" to "1", "orgclassify" to "2", "point_type" to "10", "point_level" to "6")

        /** Fields chosen in a list: the list type, its module and its endpoint. */
        val listFields = mapOf(
                "org_id" to Triple("unitManageSelect", "org", "user/org/index"),
                "belong_org" to Triple("unitManageSelect", "org", "user/org/index"),
                "wborg" to Triple("wbSelect", "base", "user/org/index?orgattr=wb"),
                "xzdepart" to Triple("xzSelect", "base", "user/org/index?orgattr=xz"),
                "xfdepart" to Triple("xfSelect", "base", "user/org/index?orgattr=xf"),
                "grid" to Triple("wgSelect", "base", "user/org/index?orgattr=wg"),
                "lake" to Triple("lkSelect", "base", "user/org/index?orgattr=lk"),
                "director" to Triple("userManageSelect", "org", "user/user/index"),
                "department" to Triple("departmentSelect", "org", "user/org/getDepartmentList"),
                "role" to Triple("roleSelect", "other", "user/role/index"),
                "p_flag" to Triple("deviceSelect", "org", "device/device/index"),
                "offmap" to Triple("mapsSelect", "org", "map/map/getMapList"))

        /** Fields chosen in a tree: the tree type and its endpoint. */
        val treeFields = mapOf(
                "industy" to Pair("industrySelect", "system/system/getBaseDataTree?type=B"),
                "orgtype" to Pair("orgtype", "system/system/getBaseDataTree?type=A"),
                "pid" to Pair("mapGroupSelect", "map/map/getMapGroupTree"),
                "map_group" to Pair("mapGroupSelect", "map/map/getMapGroupTree"))
    }
}
