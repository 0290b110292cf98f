/*
 * Shows one list of titled counts for the current year. initData passes the intent's url and type,
 * a null second argument and the year to StatisticsPresenter.getData, and the presenter answers
 * through showData or showError. showData replaces the rows and hides the empty view. showError
 * keeps the old rows but shows the empty view.
 */
package com.ixmevex.firemodule.mvp.ui.data

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.StatisticBean
import com.ixmevex.firemodule.mvp.presenter.StatisticsPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.view.StatisticsView
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import java.util.Calendar

/**
 * 统计分析: the counts of the statistics at `url` (alarms, units ...) for `type`, this year.
 */
class StatisticsActivity : FireBaseMvpActivity<StatisticsPresenter>(), StatisticsView {

    /**
     * Lazy, so it is first built in initView when it is attached to the list.
     */
    private val mAdapter by lazy {
        object : BaseQuickAdapter<StatisticBean, BaseViewHolder>(R.layout.fire_item_statistics, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: StatisticBean) {
                helper.setText(R.id.tvContent, item.title ?: "").setText(R.id.tvCount, item.cnt.toString())
            }
        }
    }

    override fun createPresenter() = StatisticsPresenter(this)

    override fun getLayoutId(): Int = R.layout.fire_activity_statistics

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
    }

    override fun initData() {
        super.initData()
        progressDialog.show()
        // A missing url is sent as an empty string. The year is read from the device calendar
        // once, when the data is loaded.
        mvpPresenter.getData(intent.getStringExtra("url") ?: "", null,
            Calendar.getInstance().get(Calendar.YEAR).toString(), intent.getStringExtra("type"))
    }

    override fun showData(list: ArrayList<StatisticBean>) {
        progressDialog.dismiss()
        findViewById<View>(R.id.emptyShow).visibility = View.GONE
        mAdapter.data.clear()
        mAdapter.data.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * msg is not shown; only the progress dialog and the empty view change.
     */
    override fun showError(msg: String?) {
        progressDialog.dismiss()
        findViewById<View>(R.id.emptyShow).visibility = View.VISIBLE
    }

    companion object {
        /**
         * A choice of what the statistics are grouped by: its name and the type sent to the server.
         */
        class SelectBean(val name: String, val type: String)
    }
}
