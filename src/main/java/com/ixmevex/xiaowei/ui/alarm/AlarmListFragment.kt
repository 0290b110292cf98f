/*
 * A lazily loaded fragment that pages the list at its url argument through AlarmListPresenter.
 * Pull-to-refresh and onResume reload page 1, while scrolling to the end asks for the next page.
 * The presenter returns results by page number to showList or showEmpty, which merge them into one
 * adapter. Delete asks for confirmation first and reports back with the row's position. Modify
 * opens the linkage form with the row and an edit Auth. The form has no result path, so the edit
 * is picked up when onResume reloads the list.
 */
package com.ixmevex.xiaowei.ui.alarm

import android.content.DialogInterface
import android.content.Intent
import android.util.ArrayMap
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.adapter.AlarmListAdapter
import com.ixmevex.xiaowei.bean.AlarmBean
import com.ixmevex.xiaowei.ui.alarm.add.AlarmAddActivity
import kotlinx.android.synthetic.main.xw_fragment_alarm_list.*

/**
 * 预警日志 (type alarmLog) 或预警联动 (type alarmLink) 的分页列表, 数据来自参数 url;
 * 联动行可修改 (打开 AlarmAddActivity) 和删除
 */
class AlarmListFragment : BaseMvpLazyLoadFragment<AlarmListPresenter>(), AlarmListView {

    // When the argument is missing it falls back to the log list. This value also tells the
    // adapter which row kind to draw.
    private val mType by lazy { arguments?.getString("type") ?: "alarmLog" }
    // A missing url is sent as an empty string.
    private val mUrl by lazy { arguments?.getString("url") ?: "" }
    // Assigned in initView. initEvent and the show callbacks use it, so they must run after
    // initView.
    private lateinit var mAdapter: AlarmListAdapter

    override fun createPresenter(): AlarmListPresenter = AlarmListPresenter(this)

    override fun getLayoutId(): Int = R.layout.xw_fragment_alarm_list

    override fun initView() {
        mAdapter = AlarmListAdapter(R.layout.xw_item_alarm_list, ArrayList(), mType)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // Rows are divided by a vertical decoration 1dp thick.
        mRecyclerView.addItemDecoration(CommItemDecoration.createVertical(context, 0, ViewHelper.dip2px(context, 1f)))
        mRecyclerView.adapter = mAdapter
        // Shown by the adapter whenever data is empty, for example after showEmpty clears page 1.
        mAdapter.emptyView = LayoutInflater.from(context).inflate(R.layout.base_layout_data_empty, null)
    }

    override fun initEvent() {
        // A pull reloads the first page through load(true).
        mSr.setOnRefreshListener { load(true) }
        // The load-more listener is tied to mRecyclerView, so the next page is requested when the
        // list scrolls to its end.
        mAdapter.setOnLoadMoreListener({ load(false) }, mRecyclerView)
        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            val bean = mAdapter.data[position]
            when (view.id) {
                R.id.tvDelete -> DialogUtils.showNormalDialog(requireActivity(), getString(R.string.base_hint),
                    getString(R.string.xw_sure_delete), DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        // The presenter is given the position so that deleteSucceed can remove
                        // that same row.
                        presenter.delete(bean, position)
                    }, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                R.id.tvModify -> {
                    val intent = Intent(activity, AlarmAddActivity::class.java)
                    intent.putExtra("bean", bean)
                    // The Auth names the edit endpoint and the value edit, so the form opens on
                    // the modify path for this bean.
                    intent.putExtra("auth", Auth(name = getString(R.string.xw_modify_alarm_linker),
                        url_value = "alarm/alarm/editalarmlinkage", value = "edit"))
                    // The form's header takes the module's primary color.
                    intent.putExtra("headColor", ContextCompat.getColor(requireContext(), R.color.xw_colorPrimary))
                    startActivity(intent)
                }
            }
        }
    }

    /** Loads the first page each time the list comes to the front, e.g. back from the linkage form. */
    override fun onResume() {
        super.onResume()
        load(true)
    }

    private fun load(refresh: Boolean) {
        // Every request goes to mUrl with an empty parameter map. The refresh flag picks page 1 or
        // the next page.
        presenter.getData(mUrl, ArrayMap(), null, refresh, true)
    }

    // Page 1 replaces the list and later pages append. A page shorter than the page size ends
    // paging. With a page size of 10, 7 rows call loadMoreEnd, while 10 rows call loadMoreComplete
    // so another page can load.
    override fun showList(list: ArrayList<AlarmBean>, page: Int) {
        mSr.isRefreshing = false
        if (page == 1) {
            mAdapter.data.clear()
        }
        mAdapter.data.addAll(list)
        mAdapter.notifyDataSetChanged()
        if (list.size < AppConfig.getPageSize()) mAdapter.loadMoreEnd() else mAdapter.loadMoreComplete()
    }

    // An empty page 1 clears the list and shows the empty view. An empty later page keeps what is
    // shown. Either way, paging stops.
    override fun showEmpty(page: Int) {
        mSr.isRefreshing = false
        if (page == 1) {
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
        }
        mAdapter.loadMoreEnd()
    }

    override fun deleteSucceed(position: Int) {
        // The row goes by the position the click captured.
        mAdapter.data.removeAt(position)
        mAdapter.notifyDataSetChanged()
        AppUtils.showToast(context, getString(R.string.xw_delete_succeed))
    }

    override fun deleteFailed(msg: String?) {
        AppUtils.showToast(context, msg)
    }
}
