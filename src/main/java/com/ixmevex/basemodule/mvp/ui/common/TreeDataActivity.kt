/*
 * Shows a tree of BaseData items that TreeDataPresenter loads from the intent's "url" extra, then
 * either hands the tapped node back to the caller or opens another route, depending on the "type"
 * extra. initView starts the load, and the presenter answers through getDataSucceed or
 * getDataFailed. getDataSucceed numbers each node's level with mergerData, attaches children to
 * their parents and passes the deepest level to the adapter. The "auth" extra is scanned once in
 * initData to fill mMenuList, which decides whether the add button shows and what its dialog
 * offers. A ListItemChange event reloads the same url.
 */
package com.ixmevex.basemodule.mvp.ui.common

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.adapter.TreeDataAdapter
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseData
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.mvp.presenter.TreeDataPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.basemodule.mvp.view.TreeDataView
import com.ixmevex.basemodule.utils.AppUtils
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TreeDataActivity : BaseMvpActivity<TreeDataPresenter>(), View.OnClickListener,
    TreeDataView {

    /**
     * Read lazily from the launching intent on first use. It is null when the extra is absent;
     * null matches none of the named item-click branches, so such clicks fall to the else branch.
     */
    private val mType by lazy {
        intent.getStringExtra("type")
    }

    private val moduleName by lazy {
        intent.getStringExtra("module")
    }

    override fun createPresenter(): TreeDataPresenter {
        return TreeDataPresenter(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(userChange: ListItemChange) {
        // Shows the spinner before reloading; getDataSucceed or getDataFailed turns it off again.
        mSr.isRefreshing = true
        presenter.loadTreeData(intent.getStringExtra("url"))
    }

    /**
     * Deepest tree level found by getCount. It is reset to 1 on every successful load, so a
     * smaller tree does not keep an old depth.
     */
    private var levelCount = 0

    private val mAdapter by lazy {
        TreeDataAdapter(R.layout.base_item_tree_data_recyclerview, arrayListOf())
    }

    private val mSr by lazy {
        findViewById<SwipeRefreshLayout>(R.id.mSr)
    }
    private val mRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.mRecyclerView)
    }

    private val mAuth by lazy {
        // Null when the extra is missing or is not an Auth; then initMenu is skipped and the add
        // controls stay hidden.
        intent.getSerializableExtra("auth") as? Auth
    }

    private val mAddPath by lazy {
        intent.getStringExtra("addPath")
    }

    private val mDetailPath by lazy {
        intent.getStringExtra("detailPath")
    }

    /**
     * Filled only by initMenu, in depth-first order. Its indexes must match the dialog items built
     * in onClick.
     */
    private val mMenuList = arrayListOf<Auth>()

    override fun getLayoutId(): Int {
        return R.layout.base_activity_data_tree
    }

    override fun initData() {
        super.initData()

        mSr.setColorSchemeResources(
            android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_green_dark
        )
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        mRecyclerView.adapter = mAdapter
        AppUtils.setLayoutManager(applicationContext, mRecyclerView)
        val emptyView = View.inflate(applicationContext, R.layout.base_layout_data_empty, null)
        mAdapter.setEmptyView(emptyView)
        // Kept hidden until a load fails, so the empty layout does not appear while the first
        // request is still running.
        mAdapter.emptyView.visibility = View.GONE


        mAdapter.openLoadAnimation()

        // Must run before the two visibility checks below, since they read mMenuList.
        mAuth?.let { initMenu(it) }
        findViewById<View>(R.id.fl_click).visibility =
            if (mMenuList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.iv_write).visibility =
            if (mMenuList.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun initMenu(auth: Auth) {
        // For the listed tree types no add menu is built. Otherwise the Auth tree is walked
        // depth-first: children with value "add" and ismenu 0 are collected, and children with
        // ismenu 1 are searched further. For example, children [add/0, menu/1 → [add/0]] yield two
        // entries.
        if (!arrayOf("adminScope", "industry", "unitCate", "industrySelect").contains(mType)) {
            auth.children?.let {
                if (it.isNotEmpty()) {
                    for (authChild in it) {
                        if (authChild.value == "add" && authChild.ismenu == 0) {
                            mMenuList.add(authChild)
                        } else if (authChild.ismenu == 1) {
                            initMenu(authChild)
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_click -> {
                // Items are the menu titles in mMenuList order, so selectedIndex maps straight
                // back to the matching Auth passed to mAddPath.
                DialogFactory.createDialog(2, this)
                    .setTitle(getString(R.string.base_selecting_operation))
                    .setItems(mMenuList.map { it.title }.toTypedArray())
                    .setListener(object : SingleChoiceListener {
                        override fun onSelected(selectedIndex: Int) {
                            ARouter.getInstance().build(mAddPath)
                                .withSerializable("auth", mMenuList[selectedIndex])
                                .withString("title", mMenuList[selectedIndex].title)
                                .navigation()
                        }
                    }).show()
            }
            R.id.mainHeadBack -> {
                onBackPressed()
            }
        }
    }

    override fun initEvent() {
        super.initEvent()

        findViewById<View>(R.id.fl_click).setOnClickListener(PreventShakeListener(this))
        // 允许下拉刷新
        mSr.setOnRefreshListener {
            // A pull only clears the spinner; no request is sent from here.
            mSr.isRefreshing = false
        }
        // 设置返回图标点击事件
        findViewById<ImageView>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        // This replaces the lambda set on the line above, since a view holds only one click
        // listener.
        findViewById<ImageView>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
        // 设置列表项点击事件
        mAdapter.setOnItemClickListener(PreventShakeListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // position indexes the adapter's current data list; a non-BaseData entry would
                // throw ClassCastException.
                val item = mAdapter.data[position] as BaseData
                // The first group of types ignores taps. The select types return a result and
                // close. The group types open mDetailPath with the node and the auth.
                when (mType) {
                    in arrayOf("industry", "adminScope", "unitCate") -> {

                    }
                    in arrayOf("industrySelect", "fireDeviceGroupSelect") -> {
                        val intent = Intent()
                        // These select types return the node's id as a string, while the other
                        // select branches return its value.
                        intent.putExtra("select", item.id.toString())
                        intent.putExtra("selectName", item.title)
                        setResult(Activity.RESULT_OK, intent)
                        onBackPressed()
                    }
                    in arrayOf("group", "mapGroup", "personalGroup") -> {
                        ARouter.getInstance().build(mDetailPath)
                            .withSerializable("auth", mAuth)
                            .withSerializable("bean", item)
                            .withString("type",mType)
                            .navigation()
                    }
                    "belongAreaSelect" -> {
                        setBelongAreaSelect(item)
                    }
                    "adminScopeSelect" -> {
                        val intent = Intent()
                        intent.putExtra("select", item.value)
                        // Level is turned into a region name for the caller: 1 → "province", 2 →
                        // "city", 3 → "area", 4 → "county", any other level → an empty string.
                        val i = item.level
                        intent.putExtra("parameters",
                            when (i) {
                                1 -> "province"
                                2 -> "city"
                                3 -> "area"
                                4 -> "county"
                                else -> ""
                            }
                        )
                        intent.putExtra("selectName", item.title)
                        setResult(Activity.RESULT_OK, intent)
                        onBackPressed()
                    }
                    else -> {
                        val intent = Intent()
                        intent.putExtra("select", item.value)
                        intent.putExtra("selectName", item.title)
                        setResult(Activity.RESULT_OK, intent)
                        onBackPressed()
                    }
                }
            }
        }))
    }

    private fun setBelongAreaSelect(item: BaseData) {
        // Each ancestor is looked up in this list by matching its value to the child's p_code. The
        // !! calls throw if a parent is not in mAdapter.data when the item is tapped.
        val list = mAdapter.data as ArrayList<BaseData>
        val level = item.level
        var show = ""
        val map = hashMapOf<String, String>()
        // Example: tapping a level-3 node walks p_code to its city and then to its province. The
        // map gets area, city and province values, and show joins the three titles with no
        // separator. A level outside 1–4 returns an empty show and an empty map.
        when (level) {
            1 -> {
                map["province"] = item.value
                show = item.title
            }
            2 -> {
                map["city"] = item.value
                val province = list.find {
                    it.value == (item.p_code)
                }!!
                map["province"] = province.value
                show = province.title + item.title
            }
            3 -> {
                map["area"] = item.value
                val city = list.find {
                    it.value == (item.p_code)
                }!!
                val province = list.find { it.value == city.p_code }!!
                map["city"] = city.value
                map["province"] = province.value
                show = province.title + city.title + item.title
            }
            4 -> {
                // Level 4 is stored under the key "county", the name adminScopeSelect also gives it.
                map["county"] = item.value
                val area = list.find {
                    it.value == (item.p_code)
                }!!
                val city = list.find { it.value == area.p_code }!!
                val province = list.find { it.value == city.p_code }!!
                map["city"] = city.value
                map["province"] = province.value
                map["area"] = area.value
                show = province.title + city.title + area.title + item.title
            }
        }
        val intent = Intent()
        intent.putExtra("show", show)
        intent.putExtra("belongArea", map)
        setResult(Activity.RESULT_OK, intent)
        onBackPressed()
    }

    override fun initView() {
        super.initView()
        mSr.isRefreshing = true
        val url = intent.getStringExtra("url")
        presenter.loadTreeData(url)
    }

    override fun getDataFailed(msg: String?) {
        mSr.isRefreshing = false
        mAdapter.data.clear()
        AppUtils.showToast(applicationContext, msg)
        mAdapter.emptyView?.visibility = View.VISIBLE
        mAdapter.notifyDataSetChanged()
    }

    override fun getDataSucceed(body: java.util.ArrayList<BaseData>) {
        mAdapter.emptyView?.visibility = View.GONE
        // Clears the old rows before adding the new ones, so a reload replaces the list instead of
        // appending to it.
        mAdapter.data.clear()
        mSr.isRefreshing = false
        val data = mAdapter.data
        for (bean in body) {
            // Roots are always level 1 and their descendants are numbered 2, 3, … by mergerData.
            // Only the roots go into the adapter's data; deeper nodes hang under their parents
            // through addSubItem.
            bean.level = 1
            mergerData(bean.children, bean, (bean.level) + 1)
            data.add(bean)
        }
        levelCount = 1
        // Example: roots with children and grandchildren raise levelCount from 1 to 3 before it is
        // passed to setCount.
        getCount(body)
        mAdapter.setCount(levelCount)
        mAdapter.notifyDataSetChanged()
    }

    // 统计树的最大层级
    private fun getCount(data: List<BaseData>) {
        if (data.isNotEmpty()) {
            for (bean in data) {
                bean.children?.let {
                    if (it.isNotEmpty()) {
                        // Checking only the first child is enough because mergerData gives all
                        // siblings the same level. The count rises once per new depth reached, not
                        // once per node.
                        if (levelCount < it[0].level) {
                            levelCount += 1
                        }
                        getCount(it)
                    }
                }
            }
        }

    }

    /**
     * Depth-first: each child gets its level, its own children are numbered first, and then it is
     * added to its parent. A null or empty list stops the recursion.
     */
    private fun mergerData(mList: List<BaseData>?, parent: BaseData, level: Int) {
        mList?.let {
            if (it.isNotEmpty()) {
                for (bean in it) {
                    bean.level = level
                    mergerData(bean.children, bean, (bean.level) + 1)
                    parent.addSubItem(bean)
                }
            }
        }
    }
}
