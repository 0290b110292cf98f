/*
 * Shows a paged, refreshable list of property records on top of BaseListFragment. loadData asks
 * PropertyPresenter for a page of the url argument, with the filter and paging parameters. The
 * presenter answers through the anonymous list view, which fills or clears PropertyListAdapter,
 * toggles its empty view and ends the swipe refresh. Scrolling to the end calls loadData(false),
 * and a tapped row opens the detail route. The presenter is detached in onDestroyView.
 */
package com.ixmevex.firemodule.mvp.ui.property

import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.view.BaseCommonListView
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.PropertyListAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.PropertyBean
import com.ixmevex.firemodule.mvp.presenter.PropertyPresenter
import com.ixmevex.firemodule.mvp.ui.base.BaseListFragment

/**
 * The property lists of DispatchListActivity (type memberInout, carInout or propertyFee): the
 * records of the list url through PropertyPresenter, shown by PropertyListAdapter; a tapped record
 * opens its detail (/fire/property/detail).
 */
class PropertyListFragment : BaseListFragment() {

    /**
     * Created on first use, reading getListType() at that moment.
     */
    private val propertyAdapter by lazy { PropertyListAdapter(R.layout.fire_item_property_recyclerview, ArrayList(), getListType()) }

    private val propertyPresenter by lazy {
        PropertyPresenter(object : BaseCommonListView<PropertyBean> {
            override fun showList(list: ArrayList<PropertyBean>, page: Int) {
                refreshDone()
                // Page 1 replaces the rows; a later page is appended.
                if (page == 1) propertyAdapter.data.clear()
                propertyAdapter.data.addAll(list)
                propertyAdapter.notifyDataSetChanged()
                propertyAdapter.emptyView.visibility = View.GONE
                // A short page ends paging: with a page size of 10, a page of 7 records ends it,
                // while a page of 10 leaves load-more open.
                if (list.size < AppConfig.getPageSize()) propertyAdapter.loadMoreEnd() else propertyAdapter.loadMoreComplete()
            }

            // An empty first page clears the rows and shows the empty view. An empty later page
            // keeps the rows and only stops load-more.
            override fun showEmpty(page: Int) {
                refreshDone()
                if (page == 1) {
                    propertyAdapter.data.clear()
                    propertyAdapter.emptyView.visibility = View.VISIBLE
                    propertyAdapter.notifyDataSetChanged()
                }
                propertyAdapter.loadMoreEnd()
            }
        })
    }

    override fun initView() {
        super.initView()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The empty view starts hidden, so it stays out of sight until an answer says the list is
        // empty.
        propertyAdapter.emptyView = layoutInflater.inflate(R.layout.base_layout_data_empty, null)
        propertyAdapter.emptyView.visibility = View.GONE
        propertyAdapter.bindToRecyclerView(recyclerView)
        // The route gets the row's bean, the list type, and the bean's id as an Int.
        propertyAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val bean = propertyAdapter.data[position]
            ARouter.getInstance().build("/fire/property/detail")
                    .withSerializable("bean", bean)
                    .withString("type", getListType())
                    .withInt("id", bean.id)
                    .navigation()
        }
        propertyAdapter.setOnLoadMoreListener({ loadData(false) }, recyclerView)
    }

    override fun loadData(refresh: Boolean) {
        // A missing url argument is sent as an empty string. The filter params are copied into a
        // fresh map on each call.
        propertyPresenter.getData(arguments?.getString("url") ?: "", ArrayMap<String, String?>().apply { putAll(getFilterParams()) },
                getParamMap(), refresh, true)
    }

    private fun refreshDone() {
        // requireView() throws once the fragment's view is gone.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
    }

    override fun initRightRecyclerView() {
    }

    override fun filterHandle(parameters: String, view: TextView) {
    }

    override fun initRecyclerSet(param: (Int, Int) -> Unit) {
    }

    override fun recyclerViewItemClick(bean: FireBean, position: Int) {
    }

    override fun onDestroyView() {
        // The presenter is detached before the base class destroys the view.
        propertyPresenter.detachView()
        super.onDestroyView()
    }
}
