/*
 * Lets the user pick a data source through DispatchListActivity and a start and end day, then
 * loads that source's history readings for the span and lists each reading's time and value. The
 * chosen source and days stay in fields until the create button runs create. create checks them in
 * order (source, start, end) and then calls request. request shows the host activity's progress
 * dialog, calls getHistoryData, and passes the list (or null) and the server message to its
 * callback. Subclasses reuse pickDate, request, showEmpty and mAdapter, and may replace create.
 */
package com.ixmevex.firemodule.mvp.ui.data

import android.app.Activity
import android.content.Intent
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.view.EmptyView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.MapSenseData
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.net.RxSchedulers
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import java.io.Serializable
import java.util.Calendar

/**
 * 图表: the readings of one data source (a device's sensor) between two dates.
 */
open class SenseDataChartFragment : BaseMvpLazyLoadFragment<EmptyPresenter>(), EmptyView, View.OnClickListener {

    /**
     * Set only from the DispatchListActivity result. Its uuid and t select the readings, and t
     * also picks the value out of each reading's sense map.
     */
    protected var source: FireBean? = null
    /**
     * -1 marks a day not yet picked, and create refuses to run until both days are set. The order
     * of the two does not matter, because request swaps them.
     */
    private var startTime: Long = -1
    private var endTime: Long = -1

    /** One row per reading or per day: its time and its value. */
    protected val mAdapter by lazy {
        object : BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(R.layout.fire_item_statistics, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: Pair<String, String>) {
                helper.setText(R.id.tvContent, item.first).setText(R.id.tvCount, item.second)
            }
        }
    }

    override fun createPresenter() = EmptyPresenter(this)

    override fun getLayoutId(): Int = R.layout.fire_fragment_sense_data_chart

    override fun initView() {
        val list = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = mAdapter
    }

    override fun initEvent() {
        listOf(R.id.tvSource, R.id.startBtn, R.id.endBtn, R.id.createBtn).forEach {
            requireView().findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSource -> {
                val intent = Intent(activity, DispatchListActivity::class.java)
                // The Auth extra tells DispatchListActivity which list to load and what to return.
                // The picked item comes back as the "bean" extra.
                intent.putExtra("auth", Auth(title = getString(R.string.fire_select_data_source),
                    url_value = "count/count/getSenseTypeList?category=sense", value = "senseSelect", module = "other") as Serializable)
                startActivityForResult(intent, REQUEST_SOURCE)
            }
            R.id.startBtn -> pickDate { startTime = it; setText(R.id.tvStartTime, it) }
            R.id.endBtn -> pickDate { endTime = it; setText(R.id.tvEndTime, it) }
            R.id.createBtn -> create()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SOURCE && resultCode == Activity.RESULT_OK) {
            // A result without a FireBean leaves source null, so create asks for a source again.
            // In that case the label shows only the colon.
            source = data?.getSerializableExtra("bean") as? FireBean
            requireView().findViewById<TextView>(R.id.tvSource).text = "${source?.fullname ?: ""}:${source?.t_name ?: ""}"
        }
    }

    protected fun pickDate(picked: (Long) -> Unit) {
        // Only the year, month and day columns are shown, and days after today cannot be picked.
        // The callback gets the picked date in milliseconds.
        TimePickerBuilder(context, OnTimeSelectListener { date, _ -> picked(date.time) })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(null, Calendar.getInstance()).build().show()
    }

    private fun setText(id: Int, millis: Long) {
        requireView().findViewById<TextView>(id).text = AppUtils.transferLongToDate("yyyy-MM-dd", millis)
    }

    /** Asks for the readings of the source between the two days (inclusive). */
    protected fun request(start: Long, end: Long, done: (ArrayList<MapSenseData>?, String?) -> Unit) {
        val map = ArrayMap<String, String?>()
        map["uuid"] = source?.uuid
        map["t"] = source?.t
        // If the start day picked is after the end day, the two are swapped, so the server always
        // gets start no later than end. Both are sent as yyyy-MM-dd with no time part.
        map["start"] = AppUtils.transferLongToDate("yyyy-MM-dd", minOf(start, end))
        map["end"] = AppUtils.transferLongToDate("yyyy-MM-dd", maxOf(start, end))
        (activity as BaseActivity).progressDialog.show()
        disposables.add(ApiServiceFactory.dataApi().getHistoryData(map)
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                (activity as BaseActivity).progressDialog.dismiss()
                // A response with a false status passes null, so the callback shows the empty view
                // with the server's message.
                done(if (it.isStatus) it.data else null, it.msg)
            }, {
                (activity as BaseActivity).progressDialog.dismiss()
                done(null, it.message)
            }))
    }

    protected open fun create() {
        when {
            source == null -> AppUtils.showToast(context, getString(R.string.fire_select_data_source))
            startTime < 0 -> AppUtils.showToast(context, getString(R.string.fire_plz_select_begin_time))
            endTime < 0 -> AppUtils.showToast(context, getString(R.string.fire_plz_select_end_time))
            else -> request(startTime, endTime) { list, msg ->
                mAdapter.data.clear()
                list?.forEach {
                    // timestamp is in seconds, so it is multiplied by 1000 for the millisecond
                    // formatter. A reading without the source's t key shows an empty value.
                    mAdapter.data.add(Pair(AppUtils.transferLongToDate("yyyy-MM-dd HH:mm", it.timestamp * 1000),
                        it.sense[source?.t] ?: ""))
                }
                mAdapter.notifyDataSetChanged()
                // The empty view and the toast with msg appear only when no row was added, which
                // includes the error case.
                showEmpty(mAdapter.data.isEmpty(), msg)
            }
        }
    }

    protected fun showEmpty(empty: Boolean, msg: String?) {
        requireView().findViewById<View>(R.id.emptyShow).visibility = if (empty) View.VISIBLE else View.GONE
        if (empty) AppUtils.showToast(context, msg)
    }

    companion object {
        /**
         * Request code of the source picker, checked in onActivityResult.
         */
        private const val REQUEST_SOURCE = 1
    }
}
