/*
 * Fetches statistics from the fire service and draws them as charts in a local HTML page inside a
 * bridge WebView. The request is driven by two pieces of state: chartType, taken from the category
 * spinner, and mTime, taken from the date picker, which opens when a granularity is chosen in the
 * second spinner. Every response goes through getData into getDataSucceed or getDataFailed. A
 * success caches the list in mList and sends it as JSON to the page's "initSingerChart" handler,
 * and requestType picks chart type 4 or 5. The line and pie icons redraw the cached list in the
 * other chart type without a new request.
 */
package com.ixmevex.firemodule.mvp.ui.data

import android.annotation.SuppressLint
import android.util.ArrayMap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.google.gson.Gson
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.view.EmptyView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.StatisticBean
import com.ixmevex.firemodule.mvp.ui.data.StatisticsActivity.Companion.SelectBean
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.functions.Consumer
import org.angmarch.views.NiceSpinner
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The presenter is an EmptyPresenter, so the network calls and view updates all happen in this
 * fragment.
 */
class StatisticsFragment : BaseMvpLazyLoadFragment<EmptyPresenter>(),View.OnClickListener,EmptyView {

    override fun createPresenter(): EmptyPresenter = EmptyPresenter(this)

    override fun getLayoutId(): Int = R.layout.fire_fragment_statistics

    override fun initView() {
        initWebView()

        // The order of this list must match the spinner items, because the category listener uses
        // the selected position as an index into typesList.
        typesList.add(SelectBean(getString(R.string.fire_danger_jb),"jb"))
        typesList.add(SelectBean(getString(R.string.fire_danger_zt),"zt"))
        typesList.add(SelectBean(getString(R.string.fire_statistics_qy),"qy"))
        typesList.add(SelectBean(getString(R.string.fire_statistics_hy),"hy"))
        typesList.add(SelectBean(getString(R.string.fire_stastistics_xf),"xf"))
        typesList.add(SelectBean(getString(R.string.fire_stastistics_xz),"xz"))

        // Set to the code of the first entry, so the first request matches the item the spinner
        // shows.
        chartType = "jb"
        var typeName = ArrayList<String>()
        for (select in typesList){
            typeName.add(select.name)
        }
        requireView().findViewById<NiceSpinner>(R.id.tvType).attachDataSource(typeName)
        // Year, month and day sit at positions 0, 1 and 2, which are the dateType values that
        // showTimePick switches on.
        var dateTypes = ArrayList<String>()
        dateTypes.add(getString(R.string.pickerview_year))
        dateTypes.add(getString(R.string.pickerview_month))
        dateTypes.add(getString(R.string.pickerview_day))
        requireView().findViewById<NiceSpinner>(R.id.spDateType).attachDataSource(dateTypes)

        // The default time is the current year in "yyyy" form, which matches the year granularity
        // that dateType starts at.
        mTime = AppUtils.date2String(Date(), SimpleDateFormat("yyyy", Locale.getDefault()))
        requireView().findViewById<TextView>(R.id.tvTypeTime).text = mTime
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Requires the fragment's view to exist, so this may only run from initView or later.
        var settings = requireView().findViewById<BridgeWebView>(R.id.mWebView).settings
        AppUtils.setWebViewSetting(settings)
        if (AppUtils.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        requireView().findViewById<BridgeWebView>(R.id.mWebView).setDefaultHandler(DefaultHandler())
        requireView().findViewById<BridgeWebView>(R.id.mWebView).webChromeClient = WebChromeClient()
        // The page's "initSingerChart" handler is called later through callHandler with a JSON
        // string once data arrives.
        requireView().findViewById<BridgeWebView>(R.id.mWebView).loadUrl("file:///android_asset/sensorWeb/echartSinger.html")
    }

    /**
     * This property initializer runs when the fragment is constructed, so the list already exists
     * when initView fills it.
     */
    private val typesList = ArrayList<SelectBean>()
    override fun initEvent() {
        val listener = PreventShakeListener(this)
        requireView().findViewById<TextView>(R.id.tvTypeTime).setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.ivLine).setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.ivPie).setOnClickListener(listener)

        requireView().findViewById<NiceSpinner>(R.id.spDateType).setOnItemSelectedListener(object :AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Picking a granularity only opens the picker. No request is made until a date is
                // actually chosen in it.
                dateType = position
                showTimePick()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        })
        requireView().findViewById<NiceSpinner>(R.id.tvType).setOnItemSelectedListener(object :AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Here position indexes typesList directly, which relies on it matching the order
                // of the names given to the spinner.
                var select = typesList[position]
                chartType = select.type
                val baseActivity = activity as BaseActivity
                baseActivity.progressDialog.show()
                getData()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        })
    }

    private var mTime :String? = null
    private var dateType:Int = 0
    private var chartType:String? = null
    /**
     * A new picker is built on each call. Its text pattern and visible columns come from the
     * current dateType.
     */
    private fun showTimePick() {
        var DATE_PATTERN = ""
        // visible columns: year, month, day, hours, minutes, seconds
        var DEFAULT_TIME = booleanArrayOf(true, false, false, false, false, false)
        var mTitle = ""
        // For example, dateType 1 selects the "yyyy-MM" pattern and shows only the year and month
        // columns, so mTime becomes a year and month string.
        when (dateType) {
            0-> {
                DATE_PATTERN = "yyyy"
                mTitle = getString(R.string.fire_select_year)
                DEFAULT_TIME = booleanArrayOf(true, false, false, false, false, false)
            }
            1-> {
                DATE_PATTERN = "yyyy-MM"
                mTitle = getString(R.string.fire_select_month)
                DEFAULT_TIME = booleanArrayOf(true,true,false, false, false, false)

            }
            2-> {
                DATE_PATTERN = "yyyy-MM-dd"
                mTitle = getString(R.string.fire_select_day)
                DEFAULT_TIME = booleanArrayOf(true, true,true, false, false, false)
            }
        }

        // The chosen date is formatted with the same pattern, stored as mTime, shown in
        // tvTypeTime, and then sent to the server by getData.
        val pvCustomTime = TimePickerBuilder(activity, OnTimeSelectListener { date, v ->//选中事件回调
            mTime = AppUtils.date2String(date, SimpleDateFormat(DATE_PATTERN, Locale.getDefault()))
            requireView().findViewById<TextView>(R.id.tvTypeTime).text = mTime
            val rxAppCompatActivity = activity as BaseActivity
            rxAppCompatActivity.progressDialog.show()
            getData()
        })

        // The lower bound of the range is read from a fixed string using the picker's own pattern.
        val defaultStartDate = AppUtils.string2Date("2017-01-01 00:00:00", SimpleDateFormat(DATE_PATTERN, Locale.getDefault()))
        val beginDate = Calendar.getInstance()
        beginDate.time = defaultStartDate

        val endDate = Calendar.getInstance()
        val defaultEndDate = Date()
        endDate.time = defaultEndDate

        // The range runs from that start date to now, and the picker opens on the current moment.
        pvCustomTime.setRangDate(beginDate, endDate)
                .setDate(endDate)
                .setTitleText(mTitle)
                .setType(DEFAULT_TIME)
                .setLabel(getString(R.string.pickerview_year), getString(R.string.pickerview_month), getString(R.string.pickerview_day), getString(R.string.pickerview_hours), getString(R.string.pickerview_minutes), getString(R.string.pickerview_year))
                .isCyclic(true)
                .build()
                .show()
    }

    /**
     * Clicks pass through PreventShakeListener before they reach this method.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvTypeTime -> showTimePick()
            R.id.ivLine -> {
                // The value is copied into a local so the nullable mutable property can be
                // smart-cast to non-null.
                var mList = mList
                // This only switches when chart type 4 is showing and data has been loaded.
                // Pressing it again while chart type 5 is showing does nothing.
                if (requestType == 0 && mList != null) {
                    initChartFive(mList)
                    requestType = 1
                }
            }
            R.id.ivPie -> {
                var mList = mList
                if (requestType == 1 && mList != null) {
                    initChartFour(mList)
                    requestType = 0
                }
            }
        }
    }

    /**
     * The first request uses chartType "jb" and the current year, both set in initView.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        getData()

    }

    /**
     * Null fields are left out of the query map. The result is handed to getDataSucceed or
     * getDataFailed on the schedulers that RxSchedulers applies.
     */
    private fun getData() {
        (activity as BaseActivity).progressDialog.show()
        val disposable = ApiServiceFactory.getFireService().getStatistics(ArrayMap<String, String>().apply {
            chartType?.let { put("type", it) }
            mTime?.let { put("time", it) }
        }).compose(RxSchedulers.applySchedulers()).subscribe(Consumer<HttpResult<ArrayList<StatisticBean>>> { result ->
            val list = if (result.isStatus()) result.data else null
            if (list == null || list.isEmpty()) {
                getDataFailed()
            } else {
                getDataSucceed(list)
            }
        }, Consumer<Throwable> { getDataFailed() })
        // Adding the subscription to the base class's disposables ties its lifetime to the
        // fragment.
        disposables.add(disposable)

    }
    /**
     * Holds the last successful list so the chart type can be switched without refetching. A
     * failed request does not clear it.
     */
    private var mList :ArrayList<StatisticBean>? = null
    private fun getDataSucceed(data: ArrayList<StatisticBean>) {
        (activity as BaseActivity).progressDialog.dismiss()
        requireView().findViewById<View>(R.id.emptyShow).visibility = View.GONE
        mList = data
        requireView().findViewById<BridgeWebView>(R.id.mWebView).visibility = View.VISIBLE
        // requestType keeps the user's last chart choice when new data arrives.
        when (requestType) {
            0 -> {
                initChartFour(data)
            }
            1 -> {
                initChartFive(data)
            }
        }
    }

    private fun getDataFailed() {
        (activity as BaseActivity).progressDialog.dismiss()
        requireView().findViewById<View>(R.id.emptyShow).visibility = View.VISIBLE
        // INVISIBLE hides the chart but keeps the space it takes up in the layout.
        requireView().findViewById<BridgeWebView>(R.id.mWebView).visibility = View.INVISIBLE
    }

    // 0: chart type 4 is shown, 1: chart type 5 is shown
    private var requestType = 0
    /**
     * The data and the legend are serialized to JSON strings by Gson and nested inside the outer
     * JSON object. This chart type gets a single empty legend entry.
     */
    private fun initChartFour(data: ArrayList<StatisticBean>) {
        val mJSONObject: JSONObject = JSONObject()
        mJSONObject.put("height", 400)
        mJSONObject.put("data", Gson().toJson(data))
        mJSONObject.put("title", "")
        mJSONObject.put("type", 4)
        mJSONObject.put("legend", Gson().toJson(arrayOf("")))
        requireView().findViewById<BridgeWebView>(R.id.mWebView).callHandler("initSingerChart", mJSONObject.toString(), null)

    }

    /**
     * Uses the same payload as initChartFour, except that the type is 5 and the legend holds one
     * localized total-count label.
     */
    private fun initChartFive(data: ArrayList<StatisticBean>) {
        val mJSONObject: JSONObject = JSONObject()

        mJSONObject.put("height", 400)
        mJSONObject.put("data", Gson().toJson(data))
        mJSONObject.put("legend", Gson().toJson(arrayOf(getString(R.string.fire_danger_all_count))))
        mJSONObject.put("type", 5)
        mJSONObject.put("title", "")
        requireView().findViewById<BridgeWebView>(R.id.mWebView).callHandler("initSingerChart", mJSONObject.toString(), null)

    }

}
