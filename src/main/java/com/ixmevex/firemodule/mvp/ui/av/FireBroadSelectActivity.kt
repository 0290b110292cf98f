/*
 * Shows a paged device list fetched by the presenter and lets the user pick broadcast sources,
 * handing the choice back as an activity result. Every request carries the shared parameters2 map.
 * That map gathers the drawer's sub-category filter, the keyword from SearchActivity and the
 * launch-flag filters. Refreshes and filter or search confirmation request page one, load-more
 * requests the next page, and the presenter answers through showDevices or showEmpty. The "type"
 * extra decides what a row tap does: return at once, toggle a check for a later send, or open a
 * dialog whose video and audio choice btnOkClick checks against "broadType".
 */
package com.ixmevex.firemodule.mvp.ui.av

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.ixmevex.basemodule.adapter.FilterPopupWindowAdapter
import com.ixmevex.basemodule.bean.FilterBean
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.mvp.ui.common.SearchActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireBroadSelectAdapter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.mvp.presenter.FireBroadSelectPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.callback.FireBroadSelectView
import com.ixmevex.firemodule.widget.SelectBroadcastDialog
import com.ixmevex.firemodule.widget.MeetingSourceSelectDialog
import com.ixmevex.net.RxSchedulers
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import entity.DeviceBean
import entity.DeviceInputBean

/**
 * Registered with the router under this path so it can be opened by path; results come back with
 * result code 1 under the "bean" extra, as one DeviceBean.InfoBean from setInputResult or a
 * MonitorDevice list from the send button.
 */
@Route(path = "/fire/FireBroadSelectActivity")
class FireBroadSelectActivity : FireBaseMvpActivity<FireBroadSelectPresenter>(),View.OnClickListener, FireBroadSelectView {


    /**
     * Set by showFilter to the sub-category label whose picker is being opened.
     */
    private var selectedView: TextView? = null

    override fun createPresenter(): FireBroadSelectPresenter {
        return FireBroadSelectPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fire_activity_broad_select
    }


    /**
     * Selection mode for row taps; an absent extra gives 0.
     */
    private val type:Int by lazy {
        intent.getIntExtra("type",0)
    }
    /**
     * The adapter is given the selection mode, read lazily from the launch intent on first use.
     */
    private val adapter: FireBroadSelectAdapter by lazy {
        FireBroadSelectAdapter(R.layout.fire_invite_meeting_member_listview, ArrayList(),type)
    }

    private val rightRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.mRightRecyclerView)
    }
    /**
     * Filters sent with every getDeviceType call. Keys in use are "sub_category", the current
     * searchKey, "isonline" and "filterusers". Reset paths write null or "" instead of removing
     * keys, so a key stays in the map once added.
     */
    private val parameters2: ArrayMap<String, String?> by lazy { ArrayMap<String, String?>() }

    /**
     * Picks the validation rule in btnOkClick and, for type 0, the dialog mode.
     */
    private val broadType:Int by lazy {
        intent.getIntExtra("broadType",0)
    }

    override fun initView() {
        super.initView()
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = getString(R.string.base_select_device)
        val tvFilter = findViewById<AppCompatButton>(R.id.tvFilter)
        tvFilter.visibility = View.VISIBLE

        val tvSend = findViewById<TextView>(R.id.tvSend)
        // Type 0 has no send button: it returns through setInputResult on a tap.
        tvSend.visibility = if (listOf(0).contains(type)) View.GONE else View.VISIBLE

        val layoutManager = LinearLayoutManager(applicationContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = adapter
        // Hidden at first so the empty view does not show while the first request is still
        // loading.
        adapter.emptyView = layoutInflater.inflate(R.layout.base_layout_data_empty, null)
        adapter.emptyView?.visibility = View.GONE


        // Starts empty; addSubCategoryFilter adds the only row at the end of initView.
        val filterAdapter = FilterPopupWindowAdapter(com.ixmevex.basemodule.R.layout.base_item_popupwindow_filter, ArrayList())

        val rightRecyclerView = findViewById<RecyclerView>(R.id.mRightRecyclerView)
        rightRecyclerView.adapter = filterAdapter

        //加载更多
        adapter.setEnableLoadMore(true)
        // Paging passes false, while the first load and every refresh pass true; showDevices and
        // showEmpty clear the list only for page 1.
        adapter.setOnLoadMoreListener({
            mvpPresenter.getDeviceType(parameters2,false)
        },findViewById<RecyclerView>(R.id.mRecyclerView))


        // Each filter row's parameters value is the key it edits in parameters2.
        filterAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            val dataKey = filterAdapter.data[position].parameters
            when(view?.id){
                R.id.mSpinner->{
                    showFilter(dataKey,view as TextView)
                }
                // Clearing one filter sets its value to null and its label to "all", but nothing
                // is fetched until btnSure.
                R.id.ivReset->{
                    val tv= filterAdapter.getViewByPosition(position,R.id.mSpinner) as TextView
                    tv.text =  getString(R.string.base_all)
                    parameters2[dataKey] = null
                }
            }
        }
        filterAdapter.bindToRecyclerView(rightRecyclerView)
        AppUtils.setLayoutManager(applicationContext,rightRecyclerView)
        addSubCategoryFilter()
    }

    /**
     * The "sub_category" key must match the check in showFilter, or the row opens no picker.
     */
    private fun addSubCategoryFilter() {
        val title = getString(R.string.fire_sub_category)
        addFilterItem("sub_category",title)
    }

    private fun addFilterItem( dataKey:String, name:String) {
        val adapter = rightRecyclerView.adapter as FilterPopupWindowAdapter
        val data = adapter.data
        data.add(FilterBean(name,null, dataKey))
        adapter.notifyDataSetChanged()
    }

    /**
     * Only "sub_category" has options; any other flag does nothing.
     */
    private fun showFilter( flag: String,view:TextView) {

        if (flag == "sub_category"){
            selectedView = view
            val data = arrayListOf<MainDict>()
            // The "all types" choice writes an empty value, the same value btnReset writes.
            data.add(MainDict("", getString(R.string.fire_all_type)))
            data.add(MainDict("matrix", getString(R.string.fire_matrix)))
            data.add(MainDict("gateway", getString(R.string.fire_gateway)))
            data.add(MainDict("computer", getString(R.string.fire_computer)))
            data.add(MainDict("mobile", getString(R.string.fire_mobile)))
            showPicker(data,flag,view)
        }

    }

    /**
     * Titles are listed in dicts order, so the chosen position indexes straight back into dicts. A
     * pick only updates parameters2 and the label; the list is reloaded by btnSure.
     */
    private fun showPicker(
        dicts:List<MainDict>,
        key:String,
        target:TextView
    ) {
        val builder = DialogFactory.create(2, this)
        val mutableListOf: MutableList<String> = mutableListOf()
        for (dict in dicts){
            mutableListOf.add(dict.title)
        }
        builder.setItems(mutableListOf.toTypedArray())
            .setTitle(getString(R.string.base_select))
            .setListener(object : SingleChoiceListener{
                @SuppressLint("SetTextI18n")
                override fun onSelected(position: Int) {
                    parameters2[key] = dicts[position].value
                    target.text = dicts[position].title
                }
            })
            .show()
    }

    /**
     * Turns the refresh spinner on before the first request, and showDevices or showEmpty turns it
     * off.
     */
    override fun initData() {
        super.initData()
        findViewById<SwipeRefreshLayout>(R.id.mSr).isRefreshing = true
        // These launch flags are written into the filter map before the first request and stay
        // there for every later page, refresh and reset, since reset writes them back.
        if (isOnlyOnline){
            parameters2["isonline"] = "1"
        }
        if (filterPerson2){
            parameters2["filterusers"] = "1"
        }
        mvpPresenter.getDeviceType(parameters2,true)
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<ImageView>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
        findViewById<AppCompatButton>(R.id.tvFilter).setOnClickListener(
            PreventShakeListener(
                this
            )
        )
        findViewById<TextView>(R.id.tvSend).setOnClickListener(PreventShakeListener(this))
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener(PreventShakeListener(this))
        findViewById<RelativeLayout>(R.id.rlSearch).setOnClickListener(PreventShakeListener(this))

        // Pull-to-refresh requests page 1 but, unlike refreshData, does not scroll to the top.
        findViewById<SwipeRefreshLayout>(R.id.mSr).setOnRefreshListener {
            mvpPresenter.getDeviceType(parameters2,true)
        }
        // Tapping a checked row always unchecks it whatever the mode; only unchecked rows go
        // through the per-type handling below.
        adapter.onItemClickListener = PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val data = adapter.data[position]
            if (data.check){
                data.check = false
                adapter.notifyDataSetChanged()
            }else{
                when(type){//按选择模式处理点击
                    // Type 0 returns a person row at once. Other rows get a dialog in broadType
                    // mode with isWay true, so a valid confirm also returns at once.
                    0->{
                        if (data.category != "person"){
                            SelectBroadcastDialog(this,R.style.Dialog).setMode(broadType,data.flag).setOnBtnOkListener(object :SelectBroadcastDialog.ConfirmListener{
                                override fun onConfirm(videoBean: ArrayList<MonitorDevice>?, audioBean: ArrayList<MonitorDevice>?,flag:Boolean) {
                                    btnOkClick(videoBean,data,audioBean,true)
                                }
                            })
                        }else{
                            setInputResult(data)
                        }
                    }
                    // Type 1 skips the dialog for non-person rows: getDefault fetches the server's
                    // default sources and feeds them to btnOkClick.
                    1->{
                        if (data.category != "person"){
                            getDefault(data)
                        }else{
                            data.check = !data.check
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // Types 2 and 6 share a mode-2 dialog. isWay is false, so a valid confirm only
                    // toggles the check for a later send.
                    2,6->{
                        if (data.category != "person"){
                            SelectBroadcastDialog(this,R.style.Dialog).setMode(2,data.flag).setOnBtnOkListener(object :SelectBroadcastDialog.ConfirmListener{
                                override fun onConfirm(videoBean: ArrayList<MonitorDevice>?, audioBean: ArrayList<MonitorDevice>?,flag:Boolean) {
                                    btnOkClick(videoBean,data,audioBean,false)
                                }
                            })
                        }else{
                            data.check = !data.check
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // Type 3 opens a mode-4 dialog for every row, person rows included.
                    3->{
                        SelectBroadcastDialog(this,R.style.Dialog).setMode(4,data.flag).setOnBtnOkListener(object :SelectBroadcastDialog.ConfirmListener{
                            override fun onConfirm(videoBean: ArrayList<MonitorDevice>?, audioBean: ArrayList<MonitorDevice>?,flag:Boolean) {
                                btnOkClick(videoBean,data,audioBean,false)
                            }
                        })
                    }
                    // Type 4 only sets the check; combined with the uncheck branch above, taps
                    // toggle it.
                    4->{
                        data.check = true
                        adapter.notifyDataSetChanged()

                    }
                    // Type 5 toggles a non-person row only after clickYes in
                    // MeetingSourceSelectDialog, which receives the row through setData.
                    5->{
                        if (data.category != "person"){
                            val manager = MeetingSourceSelectDialog(this,R.style.Dialog)
                            manager.mListener = (object :MeetingSourceSelectDialog.Companion.MeetingSourceSelectDialogListener{
                                override fun clickYes() {
                                    data.check = !data.check
                                    adapter.notifyDataSetChanged()
                                }
                            })
                            manager.setData(data)
                            manager.show()

                        }else{
                            data.check = !data.check
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // Type 7 uses a mode-3 dialog. Mode values not listed here do nothing on tap.
                    7->{
                        SelectBroadcastDialog(this,R.style.Dialog).setMode(3,data.flag).setOnBtnOkListener(object :SelectBroadcastDialog.ConfirmListener{
                            override fun onConfirm(videoBean: ArrayList<MonitorDevice>?, audioBean: ArrayList<MonitorDevice>?,flag:Boolean) {
                                btnOkClick(videoBean,data,audioBean,false)
                            }
                        })
                    }
                }
            }
        })

        findViewById<Button>(R.id.btnSure).setOnClickListener(PreventShakeListener(this))
        findViewById<Button>(R.id.btnReset).setOnClickListener(PreventShakeListener(this))
    }

    /**
     * The request body is the row's uuid as a one-element JSON array, and only the first returned
     * entry is used. A non-blank v gives one video source with the row's flag. A blank v on a
     * "server" row gives uuid + "_0_0", so "abc" becomes "abc_0_0", which setInputResult reads as
     * id 0 and channel 0. A non-blank a gives one audio source.
     */
    private fun getDefault(data: MonitorDevice){
        compositeDisposable.add(ApiServiceFactory.getDeviceService().getDeviceBroadDefault(Gson().toJson(arrayOf(data.uuid)))
            .compose(RxSchedulers.applyObservableSchedule())
            .subscribe({
                if (it.isStatus){
                    if (it.data != null && it.data.isNotEmpty()){
                        val defaultBroad = it.data[0]
                        val setVideo = arrayListOf<MonitorDevice>()
                        val setAudio = arrayListOf<MonitorDevice>()
                        if (!defaultBroad.v.isBlank()){
                            setVideo.add(MonitorDevice(defaultBroad.v, data.flag))
                        }else{
                            if (data.category =="server"){
                                setVideo.add(MonitorDevice(data.uuid + "_0_0", data.flag))
                            }
                        }
                        if (!defaultBroad.a.isBlank()){
                            setAudio.add(MonitorDevice(defaultBroad.a))
                        }
                        btnOkClick(setVideo,data,setAudio,false)
                    }else {
                        // Empty data, a false status and a request error all call btnOkClick with
                        // no sources. broadType 1 to 3 then toast; broadType 4 returns the row
                        // without sources.
                        btnOkClick(null,data,null,false)
                    }
                }else {
                    btnOkClick(null,data,null,false)
                }
            }){
                btnOkClick(null,data,null,false)
            })
    }


    /**
     * Scrolls only when items exist, then reloads page 1 with the current filters.
     */
    private fun refreshData() {
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        if ((mRecyclerView.adapter?.itemCount ?:0) > 0){
            findViewById<RecyclerView>(R.id.mRecyclerView).smoothScrollToPosition(0)
        }
        findViewById<SwipeRefreshLayout>(R.id.mSr).isRefreshing = true
        mvpPresenter.getDeviceType(parameters2,true)
    }


    /**
     * Converts a row into DeviceBean.InfoBean. Each source uuid must split on "_" into at least
     * three parts with integers in parts 1 and 2: "abc_3_1" gives id 3 and channel 1. Fewer parts
     * throw IndexOutOfBoundsException, and non-numeric parts throw NumberFormatException. Null
     * source lists stay null.
     */
    private fun setInputResult(bean:MonitorDevice) {
        val intent = Intent()
        val mBean = DeviceBean.InfoBean()
        mBean.uuid = bean.uuid
        val videoList = bean.videoList?.mapTo(ArrayList<DeviceInputBean.InfoBean.VideoBean>()) {
            val videoBean = DeviceInputBean.InfoBean.VideoBean()
            val str = it.uuid.split("_")
            videoBean.id = str[1].toInt()
            videoBean.name = it.name
            videoBean.channel = str[2].toInt()
            videoBean
        }
        mBean.videoList = videoList

        // Audio sources are stored in the same VideoBean type as video sources.
        val audioList = bean.audioList?.mapTo(ArrayList<DeviceInputBean.InfoBean.VideoBean>()) {
            val videoBean = DeviceInputBean.InfoBean.VideoBean()
            val str = it.uuid.split("_")
            videoBean.id = str[1].toInt()
            videoBean.name = it.name
            videoBean.channel = str[2].toInt()
            videoBean
        }
        mBean.audioList = audioList

        mBean.type_code = bean.category
        mBean.name = bean.name
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra("bean",mBean as Parcelable)
        setResult(1, intent)
        // Closes the screen right after the result is set, so the caller gets it at once.
        onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> {//返回键
                onBackPressed()
            }
            R.id.tvFilter->{
                findViewById<DrawerLayout>(R.id.mDrawerLayout).openDrawer(GravityCompat.END)
            }
            // Only rows loaded so far can be checked and sent. With none checked, no result is
            // set, so the caller gets RESULT_CANCELED.
            R.id.tvSend->{
                //设备列表已经选中
                val list = arrayListOf<MonitorDevice>()
                adapter.data.forEach {
                    if (it.check){
                        list.add(it)
                    }
                }
                if (list.isNotEmpty()){
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("bean",list)
                    setResult(1, intent)
                }
                onBackPressed()
            }
            // Blanks every key, including the search key, then writes the launch flags back.
            // Nothing is fetched until btnSure.
            R.id.btnReset->{
                //把所有的筛选器都置空
                parameters2.forEach {
                    parameters2[it.key] = ""
                }
                if (isOnlyOnline){
                    parameters2["isonline"] = "1"
                }
                if (filterPerson2){
                    parameters2["filterusers"] = "1"
                }
                rightRecyclerView.adapter?.notifyDataSetChanged()
            }
            R.id.btnSure->{
                findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(GravityCompat.END)
                refreshData()
            }
            R.id.rlSearch->{//开启搜索
                val intent = Intent(this, SearchActivity::class.java)
                // SearchActivity gets "broadcastSelect" as its type; its answer comes back to
                // onActivityResult under searchRequestCode.
                intent.putExtra("type","broadcastSelect")
                if (Build.VERSION.SDK_INT >= 21) {
                    // On API 21+ the search bar is used as a shared element named "rlSearch" for
                    // the transition.
                    ActivityCompat.startActivityForResult(
                        this,
                        intent,
                        searchRequestCode,
                        ActivityOptions.makeSceneTransitionAnimation(
                            this,
                            findViewById<RelativeLayout>(R.id.rlSearch),
                            "rlSearch"
                        ).toBundle()
                    )

                } else {
                    startActivityForResult(intent, searchRequestCode)
                }
            }
            // Blanks only the key currently in searchKey, reloads, then clears the shown keyword.
            R.id.iv_clear->{
                parameters2[searchKey] = ""
                refreshData()
                findViewById<TextView>(R.id.et_search).text = ""
                findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
            }
        }
    }


    /**
     * An empty page 1 clears the list and shows the empty view; an empty later page just ends
     * paging and keeps the loaded rows.
     */
    override fun showEmpty(pageNumber:Int) {
        findViewById<SwipeRefreshLayout>(R.id.mSr).isRefreshing = false
        adapter.loadMoreEnd()
        if (pageNumber == 1){
            adapter.emptyView.visibility = View.VISIBLE
            adapter.data.clear()
            adapter.notifyDataSetChanged()
        }else{
            adapter.emptyView.visibility = View.GONE
        }
        adapter.loadMoreEnd()
    }

    /**
     * Page 1 replaces the list and later pages append.
     */
    override fun showDevices(data: ArrayList<MonitorDevice>, pageNumber: Int) {
        findViewById<SwipeRefreshLayout>(R.id.mSr).isRefreshing = false
        adapter.loadMoreComplete()
        adapter.emptyView.visibility = View.GONE
        if (pageNumber == 1){
            adapter.data.clear()
        }

        // onlyPerson filtering happens here on the client, after the server returns the page.
        val list = if (isOnlyPerson){
            val yes = arrayListOf<MonitorDevice>()
            data.forEach {
                if (it.category == "person"){
                    yes.add(it)
                }
            }
            yes
        }else{
            data
        }
        adapter.data.addAll(list)
        // A page shorter than AppConfig.getPageSize() is taken as the last page, so load-more
        // stops.
        if (data.size < AppConfig.getPageSize()){
            adapter.loadMoreEnd()
        }
        adapter.notifyDataSetChanged()
    }


    /**
     * Matches the search screen's result in onActivityResult.
     */
    private val searchRequestCode = 88
    /**
     * Map key that holds the search keyword. It starts as "name", and a non-empty "parameters"
     * extra from the search screen replaces it for this and later searches.
     */
    private var searchKey = "name"

    /**
     * Results without an Intent are ignored.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            when(requestCode){
                searchRequestCode->{
                    // The old key is blanked before searchKey may change, so only one key holds a
                    // keyword. For example, name="pump" followed by a result with parameters
                    // "code" and keyword "A1" gives name="" and code="A1".
                    parameters2[searchKey] = ""
                    val res = data.getStringExtra("keyword")
                    val doubleKey = data.getStringExtra("parameters")
                    if (!TextUtils.isEmpty(doubleKey)){
                        searchKey = doubleKey
                    }
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.et_search).text  = res
                    addSearchWords(res)
                    refreshData()
                }
            }
        }
    }

    /**
     * Launch flags, false when absent. isOnlyPerson filters on the client in showDevices; the
     * other two go to the server as "1" from initData and btnReset.
     */
    private val isOnlyPerson:Boolean by lazy { intent.getBooleanExtra("onlyPerson",false) }
    private val isOnlyOnline:Boolean by lazy { intent.getBooleanExtra("onlyOnline",false) }
    private val filterPerson2:Boolean by lazy { intent.getBooleanExtra("filterPerson",false) }


    private fun addSearchWords(res: String) {
        parameters2[searchKey] = res
    }

    /**
     * Checks the chosen sources against broadType. isWay true returns the row through
     * setInputResult, and false toggles its check for the send button. broadType 1 needs both
     * lists non-empty, 2 needs video and 3 needs audio; on a failed check the row keeps any lists
     * it had before. Any other broadType does nothing.
     */
    private fun btnOkClick(videoBean: ArrayList<MonitorDevice>?, bean: MonitorDevice,audioBean:ArrayList<MonitorDevice>?,isWay:Boolean){
        when(broadType){//按广播类型校验所选音视频
            1->{
                if (videoBean != null && videoBean.isNotEmpty() && audioBean != null && audioBean.isNotEmpty()){
                    bean.videoList = videoBean
                    bean.audioList = audioBean
                    if (isWay){
                        setInputResult(bean)
                    }else{
                        bean.check = !bean.check
                        adapter.notifyDataSetChanged()
                    }
                }else{
                    AppUtils.showToast(applicationContext,getString(R.string.fire_no_accord_device))
                }
            }
            2->{
                if (videoBean != null && videoBean.isNotEmpty()){//如果选中的不为空的 那就返回选中的videoBean
                    bean.videoList = videoBean
                    if (isWay){
                        setInputResult(bean)
                    }else{
                        bean.check = !bean.check
                        adapter.notifyDataSetChanged()
                    }
                }else{
                    AppUtils.showToast(applicationContext,getString(R.string.fire_no_accord_device))
                }
            }
            3->{
                if (audioBean != null && audioBean.isNotEmpty()){
                    bean.audioList = audioBean
                    if (isWay){
                        setInputResult(bean)
                    }else{
                        bean.check = !bean.check
                        adapter.notifyDataSetChanged()
                    }
                }else{
                    AppUtils.showToast(applicationContext,getString(R.string.fire_no_accord_device))
                }
            }
            // broadType 4 attaches whichever lists are non-empty and always returns the row, even
            // when isWay is false and both lists are empty.
            4->{
                //将videoList和audioList添加到bean里
                videoBean?.let {
                    if (it.isNotEmpty()){
                        bean.videoList = videoBean
                    }
                }
                audioBean?.let {
                    if (it.isNotEmpty()){
                        bean.audioList = audioBean
                    }
                }
                setInputResult(bean)
            }
        }
    }
}
