/*
 * Shows a tree-shaped list whose data the presenter loads from the "url" argument, and lets the
 * user either open a detail page or return a chosen node to the host activity. onCreate reads the
 * arguments and registers on EventBus, and initView wires the adapter and builds the "add" menu
 * from the auth tree. The first load waits until the fragment is first visible, and any
 * ListItemChange event reloads the list. getDataSucceed gives each node its depth through
 * mergerData, then getCount finds the deepest level and passes it to the adapter.
 */
package com.ixmevex.basemodule.mvp.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.adapter.TreeDataAdapter
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseData
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.mvp.presenter.TreeDataPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.view.TreeDataView
import com.ixmevex.basemodule.utils.AppUtils
import com.tencent.bugly.Bugly
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.xiaoqianxindialog.listener.OnItemSelectedListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

/**
 * 通用树形列表
 */
class TreeDataFragment : BaseMvpLazyLoadFragment<TreeDataPresenter>(), View.OnClickListener, TreeDataView {

    /**
     * The presenter gets this fragment as its view and reports back through getDataSucceed or
     * getDataFailed.
     */
    override fun createPresenter(): TreeDataPresenter {
        return TreeDataPresenter(this)
    }

    private val mAdapter by lazy {
        TreeDataAdapter(R.layout.base_item_tree_data_recyclerview, ArrayList())
    }

    /**
     * Both lookups use view!!, so the first access must come after the fragment's view exists, or
     * it throws.
     */
    private val mSr by lazy {
        view!!.findViewById<SwipeRefreshLayout>(R.id.mSr)
    }

    private val mRecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
    }

    private var mType: String? = null

    private var moduleName: String? = null

    private var mAuth: Auth? = null

    // 新增路由
    private var mAddPath: String? = null

    // 详情路由
    private var mDetailPath: String? = null

    //  列表数据
    private var mUrl: String? = null

    // 列表的层级数量
    private var levelCount: Int = 0

    /**
     * Filled by initMenu; its order is the order of the dialog items, so a dialog position indexes
     * this list directly.
     */
    private val mMenuList = ArrayList<Auth>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments

        // Without arguments every field stays null, and loading then runs with an empty URL.
        if (bundle != null) {
            mType = bundle.getString("type")
            moduleName = bundle.getString("module")
            mAddPath = bundle.getString("addPath")
            mDetailPath = bundle.getString("detailPath")
            mUrl = bundle.getString("url")
            mAuth = bundle.getSerializable("auth") as? Auth
        }
        // Paired with the unregister in onDestroy, so events reach this fragment only during that
        // span.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Any ListItemChange reloads the whole tree on the main thread, whatever the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(userChange: ListItemChange) {
        mSr.isRefreshing = true
        (presenter as TreeDataPresenter).loadTreeData(mUrl ?: "")
    }

    override fun getLayoutId(): Int {
        return R.layout.base_activity_data_tree
    }

    override fun initView() {

        mSr.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_dark)

        mRecyclerView.adapter = mAdapter
        AppUtils.setLayoutManager(Bugly.applicationContext, mRecyclerView)

        val emptyView = View.inflate(Bugly.applicationContext, R.layout.base_layout_data_empty, null)
        mAdapter.emptyView = emptyView
        // The empty view stays hidden until a load fails.
        mAdapter.emptyView.visibility = View.GONE
        mAdapter.openLoadAnimation()

        // The menu is built only when an auth object was passed in.
        mAuth?.let { initMenu(it) }


        // Only the "device-group" type hides the fire_include section.
        if (arrayOf("device-group").contains(mType)) {
            view?.findViewById<View>(R.id.fire_include)?.visibility = View.GONE
        }
    }


    /**
     * Walks the auth tree. A child with value "add" and ismenu 0 is collected, and a child with
     * ismenu 1 is searched recursively. For example, children [add/0, x/1 with children [add/0]]
     * yield two menu entries. The four listed types get no menu.
     */
    private fun initMenu(auth: Auth) {
        if (arrayOf("adminScope", "industry", "unitCate", "industrySelect").contains(mType)) {
            return
        }
        val authChildren = auth.children
        if (authChildren != null && authChildren.isNotEmpty()) {
            for (auth1 in authChildren) {
                when {
                    auth1.value == "add" && auth1.ismenu != null && auth1.ismenu == 0 -> {
                        mMenuList.add(auth1)
                    }
                    auth1.ismenu != null && auth1.ismenu == 1 -> initMenu(auth1)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_click -> {
                // Item titles come from mMenuList in order, and a null title shows as an empty
                // string.
                DialogFactory.create(2, activity)
                        .setTitle(getString(R.string.base_selecting_operation))
                        .setItems(ArrayList<String>().also {
                            mMenuList
                                    .forEach { menu ->
                                        it.add(menu.title ?: "")
                                    }
                        }.toTypedArray())
                        .setListener(object : OnItemSelectedListener {
                            // Opens the add route with the chosen auth entry and its title.
                            override fun onItemSelected(position: Int) {
                                ARouter.getInstance()
                                        .build(mAddPath)
                                        .withSerializable("auth", mMenuList[position] as Serializable)
                                        .withString("title", mMenuList[position].title)
                                        .navigation()
                            }
                        })
                        .show()
            }
            R.id.mainHeadBack -> activity?.onBackPressed()
            else -> {
            }
        }
    }

    override fun initEvent() {
        // Pulling to refresh only stops the spinner and does not reload data.
        mSr.setOnRefreshListener { mSr.isRefreshing = false }
        mAdapter.onItemClickListener = PreventShakeListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val data = mAdapter.data[position] as BaseData
            // Group types open the detail route with the node, and the three listed category types
            // do nothing. Selection types set a result and close.
            when (mType) {
                "device-group", "group", "mapGroup", "personalGroup" -> {
                    ARouter.getInstance()
                            .build(mDetailPath)
                            .withSerializable("auth", mAuth as Serializable?)
                            .withSerializable("bean", data as Serializable)
                            .withString("type", mType)
                            .navigation()
                }
                "unitCate", "industry", "adminScope" -> {
                }
                "industrySelect", "fireDeviceGroupSelect" -> {
                    activity?.let { event ->
                        val intent = Intent()
                        // Selection types return the node id as a string, while the fallback
                        // branch returns data.value instead.
                        intent.putExtra("select", data.id.toString())
                        intent.putExtra("selectName", data.title)
                        event.setResult(Activity.RESULT_OK, intent)
                    }
                    // The result is set before the back press so that it is in place when the
                    // activity finishes.
                    activity?.onBackPressed()
                }
                else -> {
                    activity?.let { event ->
                        val intent = Intent()
                        intent.putExtra("select", data.value)
                        intent.putExtra("selectName", data.title)
                        event.setResult(Activity.RESULT_OK, intent)
                    }
                    activity?.onBackPressed()
                }
            }
        })
    }

    /**
     * The first load is deferred until the fragment is first shown.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        mSr.isRefreshing = true
        (presenter as TreeDataPresenter).loadTreeData(mUrl ?: "")
    }

    override fun getDataFailed(msg: String?) {
        mSr.isRefreshing = false
        // A failure clears old rows and shows the empty view instead of stale data.
        mAdapter.data.clear()
        mAdapter.emptyView?.visibility = View.VISIBLE
        mAdapter.notifyDataSetChanged()
    }

    override fun getDataSucceed(data: ArrayList<BaseData>) {

        mAdapter.emptyView?.visibility = View.GONE
        // Only top-level nodes are added to the adapter list, each at level 1. Deeper nodes are
        // attached as sub-items by mergerData.
        mAdapter.data.clear()
        mSr.isRefreshing = false
        val res = mAdapter.data
        for (index in data) {
            index.level = 1
            mergerData(index.children, index, index.level + 1)
            res.add(index)
        }
        // levelCount starts at 1, and getCount raises it. For example, roots with children that
        // have their own children give level 1, then 2, then 3, so the count is 3.
        levelCount = 1
        getCount(data)
        (mAdapter as TreeDataAdapter).setCount(levelCount)
        mAdapter.notifyDataSetChanged()
    }

    private fun getCount(data: List<BaseData>) {
        if (data.isNotEmpty()) {
            for (obj in data) {
                if (obj.children != null && obj.children!!.isNotEmpty()) {
                    // Only the first child's level is checked; mergerData gives every sibling the
                    // same level, so it stands for the whole group.
                    if (levelCount < (obj.children!!.first()).level) {
                        levelCount += 1
                    }
                    getCount(obj.children as List<BaseData>)
                }

            }
        }
    }


    /**
     * 合并数据
     *
     * @param list      子集合
     * @param groupBean BaseData
     */
    private fun mergerData(list: List<BaseData>?, groupBean: BaseData, level: Int) {
        // A null or empty child list ends the recursion.
        if (list == null || list.isEmpty()) {
            return
        }
        for (obj in list) {
            // Each child is one level deeper than its parent. Recursing before addSubItem means
            // every subtree is complete before it is attached.
            obj.level = level
            mergerData(obj.children, obj, obj.level + 1)
            groupBean.addSubItem(obj)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
