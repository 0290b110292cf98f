/*
 * Shows devices in a two-column grid that loads its first page when the fragment first becomes
 * visible, then pages further through load-more and restarts through swipe-to-refresh. Every load
 * goes through the presenter with the "url" argument and the same parameter map. The presenter
 * answers with onDataLoaded or onNoData, each carrying the page number. Page 1 replaces the
 * adapter data, later pages append to it, and either callback stops the refresh spinner. Tapping a
 * device opens DeviceDetailActivity with that device's id.
 */
package com.ixmevex.xiaowei.ui.device.list

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.adapter.MainDeviceAdapter
import com.ixmevex.xiaowei.bean.DeviceBean
import com.ixmevex.xiaowei.ui.device.detail.DeviceDetailActivity
import com.draleno.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.xw_fragment_device_list.*

/**
 * 设备列表
 */
class DeviceListFragment : BaseMvpLazyLoadFragment<DeviceListFragmentPresenter>(), View.OnClickListener, DeviceListFragmentView {
    // Read from the "url" argument in onCreate; a missing value is sent as an empty string.
    private var url: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            url = getString("url")
        }
    }

    // 请求参数
    private val mParameter by lazy {
        ArrayMap<String, String>()
    }
    override fun initView() {
        mRecyclerView.layoutManager = GridLayoutManager(context, 2)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addItemDecoration(
            CommItemDecoration.createVertical(context, Color.TRANSPARENT, ViewHelper.dip2px(context, 10f))
        )
        mRecyclerView.addItemDecoration(
            CommItemDecoration.createHorizontal(context, Color.TRANSPARENT, ViewHelper.dip2px(context, 10f))
        )
        // Inflated without a parent and hidden at once; only onNoData for page 1 makes it visible.
        val emptyView = LayoutInflater.from(activity!!.applicationContext)
            .inflate(R.layout.base_layout_data_empty, null)
        mAdapter.emptyView = emptyView
        mAdapter.emptyView.visibility = View.GONE
        mAdapter.openLoadAnimation()
        mAdapter.setEnableLoadMore(true)
        // Reaching the end of the list asks for the next page, with isRefresh false.
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            getData(false)
        }, mRecyclerView)
        mSr.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_green_dark
        )
    }

    private fun getData(isRefresh: Boolean) {
        presenter.loadDevices(url ?: "", mParameter, isRefresh)
    }

    override fun initEvent() {
        mSr.setOnRefreshListener {
            refreshData()
        }
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val item = mAdapter.data[position]
            val intent = Intent(activity, DeviceDetailActivity::class.java)
            // The device id goes under the "id" extra for the detail screen.
            intent.putExtra("id", item.id)
            startActivity(intent)
        }
    }

    private fun refreshData() {
        // A null adapter counts as zero items, so the list only scrolls back when it holds
        // something.
        if (mRecyclerView.adapter?.itemCount ?: 0 > 0) {
            mRecyclerView.smoothScrollToPosition(0)
        }
        mSr.isRefreshing = true
        getData(true)
    }

    override fun createPresenter(): DeviceListFragmentPresenter {
        return DeviceListFragmentPresenter(this)
    }

    override fun onNoData(pageNumber: Int) {
        mSr.isRefreshing = false
        mAdapter.loadMoreComplete()
        // An empty first page clears the old rows and shows the empty view; an empty later page
        // keeps the rows already loaded.
        if (pageNumber == 1) {
            mAdapter.emptyView.visibility = View.VISIBLE
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
        } else {
            mAdapter.emptyView.visibility = View.GONE
        }
        // Called in both cases, so load-more stops after any empty page.
        mAdapter.loadMoreEnd()
    }

    override fun onDataLoaded(list: ArrayList<DeviceBean>, pageNumber: Int) {
        mSr.isRefreshing = false
        mAdapter.loadMoreComplete()
        mAdapter.emptyView.visibility = View.GONE
        // Page 1 replaces the list, as after a refresh; higher pages append to it.
        if (pageNumber == 1) {
            mAdapter.data.clear()
        }
        mAdapter.data.addAll(list)
        // A page shorter than AppConfig.pageSize means no more pages. An empty page also ends
        // paging.
        if (list.size < AppConfig.pageSize) {
            mAdapter.loadMoreEnd(true)
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The first load is made as a refresh, with the spinner turned on by hand because no swipe
        // started it.
        mSr.isRefreshing = true
        getData(true)
    }

    override fun onClick(v: View?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.xw_fragment_device_list
    }

    override fun onPreviewUpdated() {
        // Redraws the rows already held without loading again.
        mAdapter.notifyDataSetChanged()
    }

    /**列表适配器*/
    private val mAdapter: MainDeviceAdapter by lazy {
        // Created on first use in initView with an empty list that the loaded pages fill.
        MainDeviceAdapter(R.layout.xw_item_device_fragment_recyclerview_new, ArrayList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
