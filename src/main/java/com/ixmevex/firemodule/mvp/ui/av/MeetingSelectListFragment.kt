/*
 * Pages one kind of device into a checkable list for the meeting invite screen. newInstance packs
 * the tab's type, endpoint, fixed parameters and optional filter into the arguments, and the lazy
 * fields read them back. load passes them to MeetingSelectListPresenter with a refresh flag. The
 * presenter answers through showList or showEmpty with the page number it loaded. Pull-to-refresh
 * and initData load afresh, and the adapter's load-more asks for the next page.
 */
package com.ixmevex.firemodule.mvp.ui.av

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireMeetingSelectAdapter
import com.ixmevex.firemodule.mvp.presenter.MeetingSelectListPresenter
import com.ixmevex.firemodule.mvp.view.MeetingSelectListView

/**
 * One tab of the meeting invite screen: the devices of one kind (type, the tab key) from url with
 * the fixed parameters and filter; a tap checks or unchecks a device, and a checked device other
 * than a person gets its default outputs from the server.
 */
class MeetingSelectListFragment : BaseMvpLazyLoadFragment<MeetingSelectListPresenter>(), MeetingSelectListView {

    companion object {
        fun newInstance(type: String, url: String, parameters: HashMap<String, String>, filter: HashMap<String, String?>?) =
            MeetingSelectListFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("url", url)
                    putSerializable("parameters", parameters)
                    putSerializable("filter", filter)
                }
            }
    }

    val mAdapter: FireMeetingSelectAdapter by lazy {
        FireMeetingSelectAdapter(R.layout.fire_item_meeting_select, ArrayList(), arguments?.getString("type") ?: "")
    }

    @Suppress("UNCHECKED_CAST")
    private val parameters: HashMap<String, String?> by lazy {
        // The received map is copied into a new HashMap typed to allow null values. A missing or
        // wrongly typed argument gives an empty map rather than a failure.
        HashMap<String, String?>(arguments?.getSerializable("parameters") as? HashMap<String, String> ?: hashMapOf())
    }

    @Suppress("UNCHECKED_CAST")
    private val filter: HashMap<String, String?>? by lazy { arguments?.getSerializable("filter") as? HashMap<String, String?> }

    override fun getLayoutId() = R.layout.fire_fragment_meeting_select_list

    override fun createPresenter() = MeetingSelectListPresenter(this)

    override fun initView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
        mAdapter.setEnableLoadMore(true)
        mAdapter.setOnLoadMoreListener({ load(false) }, recyclerView)
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mAdapter.data[position]
            bean.check = !bean.check
            mAdapter.notifyDataSetChanged()
            // Only checking a row asks the presenter for its defaults, and rows of category
            // "person" never do.
            if (bean.check && bean.category != "person") {
                presenter.getDefault(bean)
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSr).setOnRefreshListener { load(true) }
    }

    override fun initData() {
        load(true)
    }

    private fun load(refresh: Boolean) {
        presenter.getData(arguments?.getString("url"), parameters, filter, refresh)
    }

    override fun showList(list: ArrayList<MonitorDevice>, pageNumber: Int) {
        view?.findViewById<SwipeRefreshLayout>(R.id.mSr)?.isRefreshing = false
        // Page 1 replaces the rows and later pages append, so a refresh drops the old list only
        // once its first page arrives.
        if (pageNumber == 1) {
            mAdapter.data.clear()
        }
        mAdapter.data.addAll(list)
        // A short page ends paging. With a load size of 20, a page of 12 calls loadMoreEnd, while
        // a full page of 20 calls loadMoreComplete and lets the next request run.
        if (list.size < AppConfig.getLoadSize()) mAdapter.loadMoreEnd() else mAdapter.loadMoreComplete()
        mAdapter.notifyDataSetChanged()
    }

    override fun showEmpty(pageNumber: Int) {
        view?.findViewById<SwipeRefreshLayout>(R.id.mSr)?.isRefreshing = false
        if (pageNumber == 1) {
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
        }
        // An empty result ends paging on any page, and only on page 1 does it also clear the rows.
        mAdapter.loadMoreEnd()
    }
}
