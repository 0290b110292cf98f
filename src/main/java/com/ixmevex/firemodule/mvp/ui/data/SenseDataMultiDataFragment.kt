/*
 * Lets the user assemble a list of data sources and a date range, then fetches multi-source data
 * and draws it as a chart below the form. The adapter's list is the shared state: sources picked
 * in DispatchListActivity are merged into it, the delete and reset buttons shrink it, and both the
 * create button and loadMultiData read it. Create requires at least one source and both dates,
 * puts the two dates in order, removes any earlier chart and calls loadMultiData. That method
 * fills display names into the response from the selected items, and showChart adds a fresh chart
 * and scrolls to it.
 */
package com.ixmevex.firemodule.mvp.ui.data

import android.content.DialogInterface
import android.os.Handler
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.view.EmptyView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.SenseDataAdapter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.MultiDataBean
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.firemodule.widget.StatisticalCustomChartView
import com.ixmevex.net.RxSchedulers
import com.draleno.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.fire_fragment_sense_data_multi_data.*
import org.jetbrains.anko.intentFor
import java.util.Calendar

class SenseDataMultiDataFragment : BaseMvpLazyLoadFragment<EmptyPresenter>(), View.OnClickListener,
  EmptyView {
  /**
   * The two selection callbacks are left empty, so the list only displays entries and reports
   * clicks on their child views.
   */
  private val adapter by lazy {
    object : SenseDataAdapter(R.layout.fire_item_sense_data, null) {
      override fun onMultiSelectedListener(size: Int) {
      }

      override fun onSingleSelectedListener(fireBean: FireBean?, pos: Int) {
      }
    }
  }

  /**
   * -1 marks a date not yet picked; the create button checks for a negative value before sending a
   * request.
   */
  private var startTime: Long = -1
  private var endTime: Long = -1

  override fun getLayoutId(): Int {
    return R.layout.fire_fragment_sense_data_multi_data
  }

  override fun initView() {
    mListView.layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.VERTICAL }
    mListView.adapter = adapter
    mListView.addItemDecoration(CommItemDecoration.createVertical(context, 0, ViewHelper.dip2px(context, 8f)))
  }

  override fun initEvent() {
    // Deleting removes the entry by its adapter position and then redraws the whole list.
    adapter.onItemChildClickListener = PreventShakeListener(BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
      if (view?.id == R.id.iv_del) {
        adapter.data.removeAt(position)
        adapter.notifyDataSetChanged()
      }
    })

    startBtn.setOnClickListener(PreventShakeListener(this))
    endBtn.setOnClickListener(PreventShakeListener(this))
    mBtnInvite.setOnClickListener(PreventShakeListener(this))
    createBtn.setOnClickListener(PreventShakeListener(this))
    mBtnReset.setOnClickListener(PreventShakeListener(this))
  }

  override fun onClick(v: View?) {
    val selectedDates = Calendar.getInstance()
    // Picker columns in year, month, day, hour, minute, second order; only the date columns are
    // shown.
    val yymmDD = booleanArrayOf(true, true, true, false, false, false)
    when (v?.id) {
      R.id.mBtnReset -> {
        adapter.data.clear()
        adapter.notifyDataSetChanged()
      }
      // The upper bound of the range is the current moment, so future dates cannot be picked.
      R.id.startBtn -> TimePickerBuilder(context,
        OnTimeSelectListener { date, v ->
          startTime = date.time
          tvStartTime.text = AppUtils.transferLongToDate("yyyy-MM-dd", date.time)
        }).setType(yymmDD)
        .setRangDate(null, selectedDates).build().show()
      R.id.endBtn -> TimePickerBuilder(context,
        OnTimeSelectListener { date, v ->
          endTime = date.time
          tvEndTime.text = AppUtils.transferLongToDate("yyyy-MM-dd", date.time)
        }).setType(yymmDD)
        .setRangDate(null, selectedDates).build().show()
      R.id.mBtnInvite -> {
        // The result callback reads the chosen sources from the "selectList" extra of the returned
        // intent.
        startActivityForResult(requireActivity(), requireActivity().intentFor<DispatchListActivity>("auth" to Auth(
          title = getString(R.string.fire_select_data_source),
          url_value = "count/count/getSenseTypeList?category=sense",
          value = "senseMultipleSelect",
          module = "other"
        )), null) {
          val selectList =
            it.getSerializableExtra("selectList") as? ArrayList<FireBean>
          if (!selectList.isNullOrEmpty()) {
            val items = adapter.data
            for (item in selectList!!) {
              // Entries count as duplicates only when both uuid and t match, so one uuid with two
              // different t values gives two entries.
              if (!items.any { it.uuid == item.uuid && it.t == item.t }) {
                items.add(item)
              }
            }
            adapter.notifyDataSetChanged()
          }
        }
      }
      R.id.createBtn -> {
        val items = adapter.data
        when {
          items.size == 0 -> AppUtils.showToast(context!!, getString(R.string.fire_plz_select_at_least_one_source))
          startTime < 0 -> AppUtils.showToast(context!!, getString(R.string.fire_plz_select_begin_time))
          endTime < 0 -> AppUtils.showToast(context!!, getString(R.string.fire_plz_select_end_time))
          else -> {
            (activity as BaseActivity).progressDialog.show()
            // Dropping the old chart first keeps at most one chart under the form.
            if (chartView != null) {
              llRoot.removeView(chartView)
            }
            var startTimeStr: String
            var endTimeStr: String
            // A reversed range is swapped only in the strings sent, so a start of the 10th and an
            // end of the 3rd send start=3rd and end=10th; the fields and labels are left
            // unchanged.
            if (startTime > endTime) {
              startTimeStr = tvEndTime.text.toString()
              endTimeStr = tvStartTime.text.toString()
            } else {
              startTimeStr = tvStartTime.text.toString()
              endTimeStr = tvEndTime.text.toString()
            }
            loadMultiData(startTimeStr, endTimeStr)
          }
        }
      }
    }
  }

  /**
   * Holds the chart currently added to llRoot so the next create can remove it.
   */
  private var chartView: StatisticalCustomChartView? = null

  private fun loadMultiData(startTimeStr: String, endTimeStr: String) {
    val items = adapter.data
    disposables.add(ApiServiceFactory.dataApi()
      .getMultiData(ArrayMap<String, String>().apply {
        put("start", startTimeStr)
        put("end", endTimeStr)
        for ((index, item) in items.withIndex()) {
          // Each source becomes an indexed key, so two sources give uuids[0] and uuids[1], each
          // valued as uuid, "||", then t.
          put("uuids[$index]", "${item.uuid}||${item.t}")
        }
      })
      .compose(RxSchedulers.applySchedulers())
      .subscribe({
        (activity as BaseActivity).progressDialog.dismiss()
        if (it.isStatus && !it.data.isNullOrEmpty()) {
          it.data?.forEach { data ->
            val splitArray = data.uuid.split("||")
            val find = items.find { splitArray[0] == it.uuid && splitArray[1] == it.t }
            if (find != null) {
              // Only results that match a selected item get its type name and full name.
              data.tName = find!!.t_name
              data.fullName = find.fullname
            }
          }
          showChart(it.data!!)
        } else {
          // A false status and an empty data list both end here and show the server's message.
          showErrorDialog(it.msg)
        }
      }, {
        (activity as BaseActivity).progressDialog.dismiss()
        // A failed request shows the exception message in the same dialog.
        showErrorDialog(it.message)
      }))
  }

  private fun showChart(data: ArrayList<MultiDataBean>) {
    chartView = StatisticalCustomChartView(activity!!)
    chartView?.initChart(data)
    // The title joins the two label texts as shown, so a swapped range still reads in the order
    // the dates were picked.
    chartView?.setName("${tvStartTime.text.toString().trim()}至${tvEndTime.text.toString().trim()}")

    val params = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.WRAP_CONTENT,
      LinearLayout.LayoutParams.WRAP_CONTENT
    )
    params.topMargin = ViewHelper.dip2px(context, 30f)
    params.bottomMargin = ViewHelper.dip2px(context, 16f);
    llRoot.addView(chartView, params)
    // The scroll is posted so it runs after the new chart has been laid out, so the scroll view
    // can reach its bottom.
    Handler().post {
      mScrollView.fullScroll(View.FOCUS_DOWN)
    }
  }

  override fun createPresenter(): EmptyPresenter {
    return EmptyPresenter(this)
  }

  private fun showErrorDialog(s: String?) {
    DialogUtils.showPositiveDialog(activity, getString(R.string.base_hint), s,
      DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
  }
}
