/*
 * Shows one sensor's readings as charts in a WebView that loads a bundled HTML page and is driven
 * through JS bridge handlers. Real-time mode polls getLastSenseData every 31 seconds and pushes
 * one series per sensor code to the page. History modes stop that polling and request either a
 * recent window (buttons 1–3) or a picked year, month or day (mode 5) through getHistoryCount. The
 * isHistory flag decides which mode owns the chart, and setBtnSelect is where it is switched, the
 * pending poll cancelled and the matching request started. Both paths load sensor types before
 * drawing so each series carries a name and danwei.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.util.ArrayMap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.google.gson.Gson
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.callback.SenseDataTypeListener
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.view.EmptyView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.MapSenseData
import com.ixmevex.firemodule.bean.MapSenseDataHandle
import com.ixmevex.firemodule.bean.MapSenseDataHandleData
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fire_activity_sense_data_singer.*
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

// 单一传感器实时数据
@Route(path = "/fire/SenseDataSingerActivity")
class SenseDataSingerActivity : FireBaseMvpActivity<EmptyPresenter>(), View.OnClickListener,
    EmptyView {
    // 0 年 1 月 2 日
    private var dateType: Int = 0
    /**
     * Picked period, formatted with the pattern of the current dateType; it is shown in tvTypeTime
     * and sent as "time" by a non-recent history request.
     */
    private var mTime: String? = null
    /**
     * True while a history mode owns the chart; real-time replies are not drawn and the 31-second
     * poll is not rescheduled while it is set.
     */
    private var isHistory = false
    /**
     * Pending 31-second poll timer, held outside compositeDisposable; it is disposed when leaving
     * real time, before each reschedule and in onStop.
     */
    private var mDisposable: Disposable? = null
    /**
     * Device id from the launching intent, sent as "uuid" with every request and passed to the
     * page as deviceFlag.
     */
    private val uuid by lazy { intent.getStringExtra("uuid") }
    /**
     * Starting at -1 means the first real-time request sends no "start"; after a non-empty reply
     * it holds that reply's first reading timestamp, which later polls send as "start".
     */
    private var lastTime: Long = -1 // 最近的数据时间
    /**
     * Read only by getHistoryCount to pick the recent-window value.
     */
    private var btnSelect = -1 // 1、2、3 历史数据  4 实时  5 按日期选择

    override fun createPresenter(): EmptyPresenter = EmptyPresenter(this)

    override fun getLayoutId(): Int = R.layout.fire_activity_sense_data_singer

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        initWebView()
        val list = ArrayList<String>()
        list.add(getString(R.string.pickerview_day))
        list.add(getString(R.string.pickerview_year))
        list.add(getString(R.string.pickerview_month))
        // The list order is day, year, month, so initEvent maps spinner positions 0, 1, 2 to
        // dateType 2, 0, 1; the next line sets dateType 2 to match position 0.
        spDateType.attachDataSource(list)
        dateType = 2 // 默认选中  日
        // Real time starts selected, matching isHistory being false and the poll that initWebView
        // starts; btnSelect stays -1 until a button is pressed.
        btnFour.isSelected = true
        // A headColor of 0, the default when the extra is absent, leaves the header background
        // unchanged.
        if (intent.getIntExtra("headColor", 0) != 0) {
            findViewById<View>(R.id.include2)?.setBackgroundColor(intent.getIntExtra("headColor", 0))
        }
    }

    private fun initWebView() {
        val webSetting = mWebView.settings
        AppUtils.setWebViewSetting(webSetting)
        if (AppUtils.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // Page messages sent without a handler name go to DefaultHandler.
        mWebView.setDefaultHandler(DefaultHandler())
        mWebView.webChromeClient = WebChromeClient()
        mWebView.loadUrl("file:///android_asset/sensorWeb/echartSinger.html")
        // 传值
        val jsonObject = JSONObject()
        // initChart only receives the height, device id and title; the data arrives later through
        // setData or initSingerChart.
        jsonObject.put("h", 300)
        jsonObject.put("deviceFlag", uuid)
        jsonObject.put("deviceName", intent.getStringExtra("title"))
        mWebView.callHandler("initChart", jsonObject.toString(), null)
        // Starts the real-time cycle without showing loadingDialog; both reply branches still call
        // dismiss, which is harmless here.
        getLastSenseData()
    }

    override fun initEvent() {
        super.initEvent()
        // 快速点击
        val listener = PreventShakeListener(this)
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(listener)
        btnOne.setOnClickListener(listener)
        btnTwo.setOnClickListener(listener)
        btnThree.setOnClickListener(listener)
        btnFour.setOnClickListener(listener)
        tvTypeTime.setOnClickListener(listener)

        spDateType.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each selection sets the unit and opens the picker right away, so changing the
                // unit always leads to choosing a new period.
                when (position) {
                    0 -> dateType = 2
                    1 -> dateType = 0
                    2 -> dateType = 1
                }
                showTimePick()
            }
        })
    }

    /**
     * The pattern, title and hasSelect flags (year, month, day, hour, minute, second columns)
     * widen together with the unit, e.g. dateType 1 gives "yyyy-MM" with only the year and month
     * columns shown.
     */
    private fun showTimePick() {
        var dateFormat = ""
        var resStr = ""
        var hasSelect = booleanArrayOf(true, false, false, false, false, false)
        when (dateType) {
            0 -> {
                dateFormat = "yyyy"
                resStr = getString(R.string.fire_select_year)
                hasSelect = booleanArrayOf(true, false, false, false, false, false)
            }
            1 -> {
                dateFormat = "yyyy-MM"
                resStr = getString(R.string.fire_select_month)
                hasSelect = booleanArrayOf(true, true, false, false, false, false)
            }
            2 -> {
                dateFormat = "yyyy-MM-dd"
                resStr = getString(R.string.fire_select_day)
                hasSelect = booleanArrayOf(true, true, true, false, false, false)
            }
        }
        val pvTime = TimePickerBuilder(this,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {// 选中事件回调
                    // Formatting with the unit's pattern cuts the picked date down to that unit,
                    // so a month pick is sent as year and month only.
                    mTime =
                        AppUtils.date2String(date, SimpleDateFormat(dateFormat, Locale.getDefault()))
                    tvTypeTime.text = mTime
                    loadingDialog.show()
                    // Asks for the picked date; its reply switches the buttons to mode 5.
                    getHistoryCount(false)
                }
            })
            .setRangDate(
                Calendar.getInstance().apply {
                    // The lower bound is the fixed string parsed with the unit's pattern; the
                    // upper bound and the default selection are both the current time.
                    time = AppUtils.string2Date("2017-01-01 00:00:00", SimpleDateFormat(dateFormat, Locale.getDefault()))
                },
                Calendar.getInstance().apply {
                    time = Date()
                }
            )//起始终止年月日设定
            .setDate(Calendar.getInstance().apply {
                time = Date()
            })//默认选中时间
            .setTitleText(resStr)
            .setType(hasSelect)
            .setLabel(
                getString(R.string.pickerview_year),
                getString(R.string.pickerview_month),
                getString(R.string.pickerview_day),
                getString(R.string.pickerview_hours),
                getString(R.string.pickerview_minutes),
                getString(R.string.pickerview_seconds)
            )
            .isCyclic(true)//是否循环滚动(true或false)
            .build()
        pvTime.show() // 弹出时间选择器
    }

    // 根据不同条件显示历史数据
    private fun getHistoryCount(recent: Boolean) {
        // With recent, type is "j" and time comes from btnSelect: 1 gives "24", 2 gives "12", 3 or
        // anything else gives "6". Otherwise type is y, m or d from dateType with mTime, e.g.
        // dateType 1 sends type "m" and a yyyy-MM time.
        val singerApi = ApiServiceFactory.getSingerDataApi()
        val map = ArrayMap<String, String?>() // 0 y/1 m/2 d
        if (recent) {
            map.put("type", "j")
            val time = when (btnSelect) {
                1 -> "24"
                2 -> "12"
                3 -> "6"
                else -> "6"
            }
            map.put("time", time)
        } else {
            val type = when (dateType) {
                0 -> "y"
                1 -> "m"
                2 -> "d"
                else -> ""
            }
            map.put("type", type) // 0 y/1 m/2 d
            map.put("time", mTime)
        }
        map.put("uuid", uuid)
        compositeDisposable.add(singerApi.getSingerData(map)
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                loadingDialog.dismiss()
                // Only a successful status with a non-empty list draws; any other reply falls
                // through to the toast, and for a picked date the buttons and any running
                // real-time poll stay as they were.
                if (it.isStatus) {
                    it.data?.let { dataSensor ->
                        if (dataSensor.isNotEmpty()) {
                            if (!recent) {
                                // A picked date switches to mode 5 only once data has arrived: all
                                // four buttons deselect and polling stops, but no second request
                                // is made.
                                setBtnSelect(5)
                            }
                            // 获取数据类型
                            compositeDisposable.add(SensorTypeRepository.loadSensorTypes(object : SenseDataTypeListener {
                                override fun getTypeSucceed(data: ArrayList<SensorType>) {
                                    // Each reading's type code is matched against the loaded
                                    // sensor types to fill danwei and name; readings whose code is
                                    // not found keep their own values.
                                    for (d in dataSensor) {
                                        val type = data.find {
                                            it.code == d.type
                                        }
                                        if (type != null) {
                                            d.danwei = type.danwei
                                            d.name = type.name
                                        }
                                    }
                                    val jsonObject = JSONObject()
                                    jsonObject.put("height", 300)
                                    jsonObject.put("data", Gson().toJson(dataSensor)) // dataSensorTwos
                                    jsonObject.put("title", "")
                                    jsonObject.put("type", 9)
                                    jsonObject.put("legend", Gson().toJson(arrayOf("")))
                                    // initSingerChart receives the list as a JSON string nested
                                    // inside the JSON payload, with a fixed height of 300 and type
                                    // 9.
                                    mWebView.callHandler("initSingerChart", jsonObject.toString(), null)
                                }
                            }))
                            // Returning here skips the failure toast below.
                            return@subscribe
                        }
                    }
                }
                AppUtils.showToast(applicationContext, it.msg)
            }, {
                loadingDialog.dismiss()
                AppUtils.showToast(applicationContext, it.message)
            }))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> finish()
            R.id.btnOne -> setBtnSelect(1)
            R.id.btnTwo -> setBtnSelect(2)
            R.id.btnThree -> setBtnSelect(3)
            R.id.tvTypeTime -> showTimePick()
            R.id.btnFour -> setBtnSelect(4)
        }
    }

    private fun setBtnSelect(i: Int) {
        // Modes 1–4 leave exactly one button selected; mode 5 leaves none.
        btnOne.isSelected = i == 1
        btnTwo.isSelected = i == 2
        btnThree.isSelected = i == 3
        btnFour.isSelected = i == 4
        btnSelect = i
        if (i != 4) {
            isHistory = true
            // Leaving real time cancels the pending poll and the page's own timer; a real-time
            // reply still in flight is not drawn because isHistory is now true.
            mDisposable?.dispose()
            mWebView.callHandler("stopTimer", "", null)
            if (i != 5) { // 5: the picked date's request is already made
                loadingDialog.show()
                getHistoryCount(true)
            }
        } else {
            // Returning to real time polls at once, and the kept lastTime is sent as "start".
            isHistory = false
            loadingDialog.show()
            getLastSenseData()
        }
    }

    private fun getLastSenseData() {
        val deviceApi = ApiServiceFactory.getDeviceService()
        val map = ArrayMap<String, String>()
        map.put("uuid", uuid)
        if (lastTime > 0) {
            map.put("start", lastTime.toString())
        }
        compositeDisposable.add(deviceApi.getSenseData(map)
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                loadingDialog.dismiss()
                if (it.isStatus) {
                    if (it.data != null && it.data.isNotEmpty()) {
                        // lastTime is updated even while in history mode, so the next real-time
                        // poll continues from the newest reply seen.
                        lastTime = it.data[0].first().timestamp
                        if (!isHistory) {
                            setRealTimeData(it)
                        }
                    }
                }
                // The next poll is scheduled after any successful reply, even one with a failed
                // status or empty data, but the error branch below schedules nothing, so a network
                // error ends polling until real time is selected again.
                if (!isHistory) {
                    mDisposable?.dispose()
                    // 31 秒后再次拉取
                    mDisposable = io.reactivex.Observable.timer(31, TimeUnit.SECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe {
                            // isHistory is checked again when the timer fires, since the mode may
                            // have changed during the 31-second wait.
                            if (!isHistory)
                                getLastSenseData()
                        }
                }
            }, {
                loadingDialog.dismiss()
            }))
    }

    private fun setRealTimeData(result: HttpResult<ArrayList<ArrayList<MapSenseData>>>) {
        // Only the first list of the reply is used. Readings are regrouped from per-time maps into
        // one series per sensor code: two readings each holding codes a and b give two
        // MapSenseDataHandle entries with two points each, kept in reading order.
        val mapSenseArr = ArrayList<MapSenseDataHandle>()
        val dataHandleData = result.data[0]
        for (mapSenseData in dataHandleData) {
            for ((key, value) in mapSenseData.sense) {
                val tempObj = mapSenseArr.find {
                    it.code == key
                }
                if (tempObj != null) {
                    // Timestamps are multiplied by 1000 before formatting, so they are read as
                    // seconds and shown as HH:mm:ss.
                    tempObj.value
                        .add(MapSenseDataHandleData(value, AppUtils.stampToDateCommon((mapSenseData.timestamp * 1000).toString(),
                            SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                        )))
                } else {
                    val dataSensorsMapHand = ArrayList<MapSenseDataHandleData>()
                    dataSensorsMapHand.add(MapSenseDataHandleData(value, AppUtils.stampToDateCommon((mapSenseData.timestamp * 1000).toString(),
                        SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                    )))
                    mapSenseArr.add(MapSenseDataHandle(key, dataSensorsMapHand))
                }
            }
        }
        // 获取数据类型
        compositeDisposable.add(SensorTypeRepository.loadSensorTypes(object : SenseDataTypeListener {
            override fun getTypeSucceed(data: ArrayList<SensorType>) {
                for (d in mapSenseArr) {
                    val type = data.find {
                        it.code == d.code
                    }
                    if (type != null) {
                        d.danwei = type.danwei
                        d.name = type.name
                    }
                }
                // setData gets the series list as plain JSON, unlike the wrapped payload sent to
                // initSingerChart.
                mWebView.callHandler("setData", Gson().toJson(mapSenseArr), null)
            }
        }))
    }

    override fun onStop() {
        super.onStop()
        // Stopping ends both the page timer and the poll; within this class only a later call to
        // getLastSenseData, such as choosing real time, starts polling again.
        mWebView.callHandler("stopTimer", "", null)
        mDisposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView once the activity's own teardown has run.
        mWebView.destroy()
    }
}
