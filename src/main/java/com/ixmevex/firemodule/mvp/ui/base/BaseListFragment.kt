/*
 * Shows a paged list from url with a search bar, pull to refresh, load more and a filter drawer,
 * and keeps the user's choices in filterParams. initView lets the subclass set the adapter and
 * dividers, then binds the list and the drawer's filter rows. initEvent wires the drawer, the
 * search bar and the reset and confirm buttons. Every load copies filterParams and hands them,
 * with the caller's fixed filter, to the presenter, which answers through showList or showEmpty
 * with the page number. The pickers below write a choice into filterParams and into the matching
 * filter row through setFilter. Nothing reloads until a confirm, search, refresh or ListItemChange
 * event.
 */
package com.ixmevex.firemodule.mvp.ui.base

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import com.ixmevex.basemodule.adapter.FilterPopupWindowAdapter
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.FilterBean
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.ui.common.SearchActivity
import com.ixmevex.basemodule.mvp.ui.common.TreeDataActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.presenter.CommonListPresenter
import com.ixmevex.firemodule.mvp.view.CommonListView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A paged fire list with a search bar (llSearch), pull to refresh, load more and a filter drawer
 * (tvFilter opens it). Its arguments: type (the list type), url, module, auth (the page's
 * permission node, or source), filter (fixed request values of the caller) and loadMore.
 *
 * A subclass sets the adapter and row spacing per list type (initRecyclerSet), adds its filters
 * (initRightRecyclerView, addFilterItem), answers a tap on a filter (filterHandle) with one of
 * the pickers below, and handles a tapped row (recyclerViewItemClick). The chosen filter values
 * are sent with every page; a change of them or ListItemChange loads the list again.
 */
abstract class BaseListFragment : BaseMvpLazyLoadFragment<CommonListPresenter>(), CommonListView {

    /**
     * Set by the subclass through setListAdapter during initRecyclerSet, or by initView with the
     * default adapter. Reading it before either happens throws, hence the isInitialized checks.
     */
    lateinit var mAdapter: FireCommonListAdapter

    /**
     * Holds the dictionary requests; it is cleared in onDestroyView so a late answer does not open
     * a picker for a destroyed view.
     */
    val compositeDisposable = CompositeDisposable()

    /** The user's filter values and the search word, by request key. */
    private val filterParams = ArrayMap<String, String?>()
    /**
     * The drawer's rows. Each FilterBean carries its request key in parameters and the shown
     * choice in value, where null means "all".
     */
    private val filterAdapter by lazy { FilterPopupWindowAdapter(R.layout.base_item_popupwindow_filter, ArrayList()) }
    /**
     * Changes when a search result names another key, and stays changed for later searches and for
     * the clear button.
     */
    private var searchKey = "name"
    /**
     * Only search results arrive under this request code; the tree picker answers through
     * selectTree's callback instead.
     */
    private val searchRequestCode = 88

    private val typeArg by lazy { arguments?.getString("type") ?: "" }
    /**
     * The url argument wins; otherwise the node's url_value is used, and an empty string when
     * neither exists.
     */
    private val url by lazy { arguments?.getString("url") ?: getCurrentAuth()?.url_value ?: "" }
    private val moduleArg by lazy { arguments?.getString("module") ?: getCurrentAuth()?.module }
    /**
     * The node may come as "auth" or as "source"; anything that is not an Auth gives null.
     */
    private val auth by lazy { (arguments?.getSerializable("auth") ?: arguments?.getSerializable("source")) as? Auth }
    /**
     * Lists load more by default; only an explicit false in the arguments turns it off.
     */
    private val loadMore by lazy { arguments?.getBoolean("loadMore", true) ?: true }
    private val filterArg: HashMap<String, String?>? by lazy {
        // Callers put HashMaps of String or other values; each value is sent as its text.
        (arguments?.getSerializable("filter") as? Map<*, *>)?.entries
                ?.associateTo(HashMap()) { it.key.toString() to it.value?.toString() }
    }

    override fun getLayoutId() = R.layout.fire_fragment_base_list

    override fun createPresenter() = CommonListPresenter(this)

    abstract fun initRightRecyclerView()

    /** A tap on the filter row of key parameters; view shows the chosen value. */
    abstract fun filterHandle(parameters: String, view: TextView)

    /** Sets the adapter for the list type and may call param(divider height px, divider colour). */
    abstract fun initRecyclerSet(param: (Int, Int) -> Unit)

    abstract fun recyclerViewItemClick(bean: FireBean, position: Int)

    fun getListType(): String = typeArg

    fun getModuleName(): String? = moduleArg

    fun getCurrentAuth(): Auth? = auth

    fun getLoginBean(): LoginBean? = RouteUtils.getLoginBean(AppConfig.fireLoginKey)

    fun getFilterParams(): ArrayMap<String, String?> = filterParams

    /** The fixed request values the caller passed (extra "filter"). */
    fun getParamMap(): HashMap<String, String?>? = filterArg

    fun setListAdapter(adapter: FireCommonListAdapter) {
        mAdapter = adapter
    }

    /** The members above and the pickers below under the names LayoutListFragment uses. */
    fun getListKey(): String = getListType()

    fun setAdapter(adapter: FireCommonListAdapter) = setListAdapter(adapter)

    fun filterParameters(): ArrayMap<String, String?> = getFilterParams()

    fun reloadFilter(key: String) = clearFilter(key)

    fun applyPickedResult(intent: Intent, key: String) = handleSelectResult(intent, key)

    fun selectTreeData(url: String, title: String, type: String, callback: (Intent) -> Unit) = selectTree(url, title, type, callback)

    fun showArrayChoice(options: Array<String>, key: String, view: TextView) = showSimpleOptions(options, key, view)

    fun showDictChoice(list: ArrayList<MainDict>, key: String, view: TextView, after: () -> Unit = {}) = selectFromList(list, key, view, after)

    /** Checks (true) or clears (false) every row of a multiple-choice list. */
    fun setSelectMode(all: Boolean) {
        // Does nothing before an adapter exists; otherwise it sets customCheck on every loaded
        // row, and that flag is what DispatchListActivity collects on confirm.
        if (!this::mAdapter.isInitialized) return
        mAdapter.data.forEach { it.customCheck = all }
        mAdapter.notifyDataSetChanged()
    }

    /** The request key the search word is sent under ("name" unless set). */
    fun setSearchKey(key: String) {
        searchKey = key
    }

    /**
     * Looks in the fragment's view, so it returns null before the view exists and after it is
     * destroyed; clearViewCache has nothing to clear here.
     */
    open fun findViewCached(i: Int): View? = view?.findViewById(i)

    open fun clearViewCache() {}

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life rather than the view's, so onListItemChange
        // must check that a view exists.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The divider is added only if the subclass calls param. The subclass may also call
        // setListAdapter here, which is why the default adapter is created after this call.
        initRecyclerSet { space, color -> recyclerView.addItemDecoration(Divider(space, color)) }
        if (!this::mAdapter.isInitialized) {
            // Without a subclass adapter, the common row layout is used and is given the list
            // type.
            mAdapter = FireCommonListAdapter(R.layout.fire_item_common_list, ArrayList(), typeArg)
        }
        mAdapter.emptyView = layoutInflater.inflate(R.layout.base_layout_data_empty, null)
        // Stays hidden until showEmpty receives an empty first page.
        mAdapter.emptyView.visibility = View.GONE
        mAdapter.bindToRecyclerView(recyclerView)
        // A tap passes the row's bean and its position to the subclass.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            recyclerViewItemClick(mAdapter.data[position], position)
        }
        if (loadMore) {
            // Each load-more request asks for the next page with refresh false; without loadMore
            // only page one is ever requested.
            mAdapter.setOnLoadMoreListener({ loadData(false) }, recyclerView)
        }
        // Pull to refresh reloads from the first page with the current filters.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener { loadData(true) }

        val rightRecyclerView = requireView().findViewById<RecyclerView>(R.id.mRightRecyclerView)
        rightRecyclerView.layoutManager = LinearLayoutManager(activity)
        filterAdapter.bindToRecyclerView(rightRecyclerView)
        // Runs after the filter adapter is bound, so the rows added through addFilterItem show.
        initRightRecyclerView()
    }

    override fun initEvent() {
        val drawer = requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout)
        requireView().findViewById<View>(R.id.tvFilter).setOnClickListener { drawer.openDrawer(GravityCompat.END) }
        // ivReset clears one filter at once without reloading. The spinner view is cast to
        // TextView, so a row's mSpinner has to be one.
        filterAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            val key = filterAdapter.data[position].parameters
            when (view.id) {
                R.id.mSpinner -> filterHandle(key, view as TextView)
                R.id.ivReset -> clearFilter(key)
            }
        }
        requireView().findViewById<View>(R.id.btnReset).setOnClickListener {
            // Reset forgets every row's value and its request value, but leaves the search word
            // unless it shares a key with a row; the list reloads only on confirm.
            filterAdapter.data.forEach {
                filterParams.remove(it.parameters)
                it.value = null
            }
            filterAdapter.notifyDataSetChanged()
        }
        requireView().findViewById<View>(R.id.btnSure).setOnClickListener {
            drawer.closeDrawer(GravityCompat.END)
            // Confirm closes the drawer and reloads page one with the current choices.
            loadData(true)
        }
        requireView().findViewById<View>(R.id.rlSearch).setOnClickListener {
            // The search screen's answer arrives in onActivityResult under searchRequestCode.
            startActivityForResult(Intent(activity, SearchActivity::class.java).putExtra("type", typeArg), searchRequestCode)
        }
        requireView().findViewById<View>(R.id.iv_clear).setOnClickListener {
            // Drops the search word under the current key, empties the bar, hides the clear icon
            // and reloads.
            filterParams.remove(searchKey)
            requireView().findViewById<TextView>(R.id.et_search).text = ""
            it.visibility = View.GONE
            loadData(true)
        }
    }

    override fun lazyLoad() {
        // The first load happens only when the base class calls lazyLoad, not in initView.
        loadData(true)
    }

    /** A search word comes back under result code 1, with the key to send it under if not the default. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == searchRequestCode && resultCode == 1 && data != null) {
            // The word under the old key is removed before the key may change, so it is not sent
            // again under its former key. Example: "name" holds "A1" and the result brings
            // parameters "code" and keyword "B2"; "name" is dropped, and "code" = "B2" is sent
            // from then on.
            filterParams.remove(searchKey)
            data.getStringExtra("parameters")?.let { if (it.isNotEmpty()) searchKey = it }
            filterParams[searchKey] = data.getStringExtra("keyword")
            requireView().findViewById<TextView>(R.id.et_search).text = data.getStringExtra("keyword")
            requireView().findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
            loadData(true)
        }
    }

    /** Loads the first page again (refresh) or the next one. */
    open fun loadData(refresh: Boolean) {
        val parameters = ArrayMap<String, String?>()
        // A fresh copy is made each time, so the map handed to the presenter is not the live
        // filterParams that a later pick changes.
        parameters.putAll(filterParams)
        // The caller's fixed values go separately, as filterArg.
        presenter.getData(url, parameters, filterArg, refresh)
    }

    override fun showList(list: ArrayList<FireBean>, page: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        // Page 1 replaces the rows; later pages append to them.
        if (page == 1) {
            mAdapter.data.clear()
        }
        mAdapter.data.addAll(list)
        mAdapter.notifyDataSetChanged()
        // A page shorter than the page size ends load more, and a full page lets it ask again.
        // With a page size of 10, a page of 7 rows ends the list and a page of 10 does not.
        if (list.size < AppConfig.getPageSize()) mAdapter.loadMoreEnd() else mAdapter.loadMoreComplete()
    }

    override fun showEmpty(page: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        // Only an empty first page clears the rows and shows the empty view; an empty later page
        // keeps the loaded rows and just ends load more.
        if (page == 1) {
            mAdapter.data.clear()
            mAdapter.emptyView.visibility = View.VISIBLE
            mAdapter.notifyDataSetChanged()
        }
        mAdapter.loadMoreEnd()
    }

    override fun showDeleteResult(succeed: Boolean) {
        // The list reloads only on success; the toast shows either way.
        if (succeed) loadData(true)
        AppUtils.showToast(activity, getString(if (succeed) R.string.base_delete_succeed else R.string.base_delete_failed))
    }

    override fun showResult(result: HttpResult<Void>) {
        // isStatus decides whether to reload; the server's message is shown either way.
        if (result.isStatus) loadData(true)
        AppUtils.showToast(activity, result.msg)
    }

    override fun showUnsetResult(result: HttpResult<Void>) {
        // Handled exactly like any other result.
        showResult(result)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListItemChange(change: ListItemChange) {
        // Skipped while the fragment has no view, since loading and showList use it.
        if (view != null) loadData(true)
    }

    /** A filter row (request key, shown name); rows show in the order they are added. */
    fun addFilterItem(key: String, name: String) {
        // The row starts with no value, which shows as "all".
        filterAdapter.data.add(FilterBean(name, null, key))
        filterAdapter.notifyDataSetChanged()
    }

    /** Clears the value of a filter; its row shows "all" again. */
    fun clearFilter(key: String) {
        // Only the value is cleared; the list keeps its rows until the next load.
        filterParams.remove(key)
        filterAdapter.data.filter { it.parameters == key }.forEach { it.value = null }
        filterAdapter.notifyDataSetChanged()
    }

    /** Takes a picker's result ("select", shown as "selectName") as the value of a filter. */
    fun handleSelectResult(intent: Intent, key: String) {
        // No view is passed, so only the drawer row shows the picked name; an empty or missing
        // "select" removes the filter.
        setFilter(key, intent.getStringExtra("select"), intent.getStringExtra("selectName"))
    }

    /** Choose from a dictionary by its code (system/system/getDict). */
    fun selectDict(code: String, key: String, view: TextView) {
        // Sent with the fire login's token, or an empty one without a login. An answer without
        // status or without entries opens nothing, and errors are only printed.
        compositeDisposable.add(BaseCommonApiService.getService(AppConfig.getBaseUrl(), getLoginBean()?.token ?: "")
                .getDict("system/system/getDict", code)
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    if (it.isStatus && !it.data.isNullOrEmpty()) selectFromList(it.data!!, key, view)
                }, Throwable::printStackTrace))
    }

    /** Choose one of options: the first is "all" (no value), the others send 1 and 0 in turn. */
    fun showSimpleOptions(options: Array<String>, key: String, view: TextView) {
        // Example with options "All", "Yes", "No": index 0 removes the key, 1 sends "1" and 2
        // sends "0"; any index above 1 sends "0".
        choose(options) { i -> setFilter(key, if (i == 0) null else if (i == 1) "1" else "0", options[i], view) }
    }

    /** Choose from dictionary entries; their code (or value) is sent. after runs on a choice. */
    fun selectFromList(list: ArrayList<MainDict>, key: String, view: TextView, after: () -> Unit = {}) {
        // Shows each entry's name, else its title; the entry's code is sent, else its value, and
        // after runs once the filter is set.
        choose(list.map { it.name ?: it.title ?: "" }.toTypedArray()) { i ->
            setFilter(key, list[i].code ?: list[i].value, list[i].name ?: list[i].title, view)
            after()
        }
    }

    /** Opens the tree picker (TreeDataActivity) of url; its result goes to callback. */
    fun selectTree(url: String, title: String, type: String, callback: (Intent) -> Unit) {
        // The tree screen is given the fire login key as its module; callback receives the result
        // intent.
        startActivityForResult<TreeDataActivity>(activity = requireActivity(), pairs = arrayOf(
                "type" to type, "title" to title, "url" to url, "module" to AppConfig.getFireLoginKey()), callback = callback)
    }

    /** Choose a day; it is sent as yyyy-MM-dd. */
    fun showTimePicker(view: TextView, key: String) {
        // Only year, month and day are picked; the day in yyyy-MM-dd is both the sent value and
        // the shown text.
        TimePickerBuilder(requireActivity()) { date, _ ->
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)
            setFilter(key, day, day, view)
        }.setType(booleanArrayOf(true, true, true, false, false, false)).build().show()
    }

    private fun choose(items: Array<String>, onChoice: (Int) -> Unit) {
        // Dialog kind 2 with the plain select title; the tapped index goes to onChoice.
        DialogFactory.createDialog(2, requireActivity())
                .setTitle(getString(R.string.base_select))
                .setItems(items)
                .setListener(object : SingleChoiceListener {
                    override fun onSelected(index: Int) = onChoice(index)
                })
                .show()
    }

    private fun setFilter(key: String, value: String?, shown: String?, view: TextView? = null) {
        // A null or empty value removes the key, so the request carries nothing for it. The view
        // shows shown when given, else the "all" text; matching rows get shown only when a value
        // was set. Example: showSimpleOptions at index 0 passes value null and shown "All", so the
        // key is removed, the view reads "All" and the row's value becomes null.
        if (value.isNullOrEmpty()) filterParams.remove(key) else filterParams[key] = value
        view?.text = shown ?: getString(R.string.base_all)
        filterAdapter.data.filter { it.parameters == key }.forEach { it.value = if (value.isNullOrEmpty()) null else shown }
        filterAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        // clear rather than dispose leaves the container usable when the view is created again.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** A gap of height px below each row, filled with color unless it is 0; -1 draws nothing. */
    private class Divider(private val height: Int, color: Int) : RecyclerView.ItemDecoration() {
        private val paint = android.graphics.Paint().apply { this.color = color }

        /**
         * Reserves height pixels below every row; a negative height reserves nothing.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(0, 0, 0, maxOf(height, 0))
        }

        override fun onDraw(c: android.graphics.Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // Nothing is drawn for a zero or negative height or for a colour of 0, though a
            // positive height still leaves its gap.
            if (height <= 0 || paint.color == 0) return
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                // Each band spans the list's inner width, from the row's bottom down by height.
                c.drawRect(parent.paddingLeft.toFloat(), child.bottom.toFloat(), (parent.width - parent.paddingRight).toFloat(),
                        (child.bottom + height).toFloat(), paint)
            }
        }
    }
}
