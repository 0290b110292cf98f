/*
 * A card that draws sensor charts in a WebView by sending JSON to a bundled HTML page through a JS
 * bridge. Three buttons request history data for the "24", "12" or "6" time value. The fourth
 * button shows a live view. In type 0 the live view polls the latest sense data every 31 seconds,
 * and in type 1 it redraws a bean handed to setHouZhaiConfig. Callers configure the card after
 * construction through setConfig or setHouZhaiConfig. The isHistory flag decides whether poll
 * results are drawn and whether polling is rescheduled. Every request, timer and sensor-type load
 * goes into one CompositeDisposable, which is cleared when the view leaves the window.
 */
package com.ixmevex.firemodule.widget

import android.content.Context
import android.util.ArrayMap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.cardview.widget.CardView
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.google.gson.Gson
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.callback.SenseDataTypeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.MapSenseData
import com.ixmevex.firemodule.bean.MapSenseDataHandle
import com.ixmevex.firemodule.bean.MapSenseDataHandleData
import com.ixmevex.firemodule.bean.SenseSimpleBean
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.tencent.bugly.Bugly
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fire_layout_detail_chart.view.*
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class DoubleChart @JvmOverloads constructor(
    context: Context
) : CardView(context) {
    /**
     * Holds every subscription the card starts, so that onDetachedFromWindow can cancel them in
     * one call.
     */
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    var uuid: String? = null
    var isHistory = false
    var code: String? = null
    var mData: SenseSimpleBean? = null
    /**
     * Set to 0 by default and to 1 by setHouZhaiConfig; it selects what the fourth button shows.
     */
    private var type = 0
    /**
     * The pending 31-second poll timer. It is replaced on each poll and disposed when a history
     * button is pressed.
     */
    private var mDisposable: Disposable? = null
    /**
     * The timestamp of the newest polled sample, or -1 before the first successful poll. It is
     * sent as "start" only once it is positive.
     */
    private var lastTime = -1L;
    init {
        inflate(context, R.layout.fire_layout_detail_chart, this)

        // The button row stays visible only when the gray service id is the history or preset
        // service id.
        if (!arrayOf(DictCodes.getHistoryServiceId(), DictCodes.getPresetServiceId()).contains(AppConfig.getGrayServiceId())) {
            llBtn.visibility = View.GONE
        }

        btnOne.setOnClickListener {
            setSelectBtn(0)
        }

        btnTwo.setOnClickListener {
            setSelectBtn(1)
        }

        btnThree.setOnClickListener {
            setSelectBtn(2)
        }

        btnFour.setOnClickListener {
            setSelectBtn(3)
        }

        // The live button starts selected, which matches isHistory starting as false.
        btnFour.isSelected = true

        initWebView()
    }

    /**
     * Makes exactly one button selected. Indexes 0 to 2 switch to history and index 3 switches
     * back to live.
     */
    private fun setSelectBtn(index: Int) {
        btnOne.isSelected = index == 0
        btnTwo.isSelected = index == 1
        btnThree.isSelected = index == 2
        btnFour.isSelected = index == 3

        if (index != 3) {
            isHistory = true
            // Stops the page's own timer and cancels the pending poll, so live updates cannot
            // overwrite the history chart.
            mWebView.callHandler("stopTimer", "", null)
            mDisposable?.dispose()
            loadChartData(index)
        } else {
            isHistory = false
            // Type 0 restarts polling with an immediate fetch. Type 1 redraws the stored bean, or
            // shows the empty placeholder when none was given. Other type values do nothing.
            when (type) {
                0 -> {
                    getLastSenseData()
                }

                1 -> {
                    if (mData != null) {
                        setRealTimeHouZhai(mData!!)
                    } else {
                        showEmpty()
                    }
                }
            }
        }
    }

    /**
     * Index 0 sends time "24", index 1 sends "12", and any other index sends "6". The "t" key is
     * added only when code was set by setHouZhaiConfig.
     */
    private fun loadChartData(index: Int) {
        compositeDisposable.add(
            ApiServiceFactory.getSensorDataService().getHistoryData(ArrayMap<String, String?>().apply {
                this["type"] = "j"
                this["time"] = when (index) {
                    0 -> {
                        "24"
                    }
                    1 -> {
                        "12"
                    }
                    else -> {
                        "6"
                    }
                }
                this["uuid"] = uuid
                if (code != null) {
                    this["t"] = code!!
                }
            })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(
                    Consumer {
                        val data = it.data

                        // The response counts as a success only when the status flag is set and
                        // the list is non-empty. Otherwise the empty placeholder is shown along
                        // with the server message.
                        if (it.isStatus && data != null && data.isNotEmpty()) {
                            mWebView.visibility = View.VISIBLE
                            emptyShow.visibility = View.INVISIBLE

                            // Copies danwei and name onto each item from the sensor type whose
                            // code equals the item's type. Items with no match keep their own
                            // values.
                            compositeDisposable.add(SensorTypeRepository.hub.loadSensorTypes(object : SenseDataTypeListener {
                                override fun getTypeSucceed(t: ArrayList<SensorType>) {
                                    data.forEach { item ->
                                        val findFirst =
                                            t.firstOrNull { it.code == item.type }
                                        if (findFirst != null) {
                                            item.danwei = findFirst.danwei
                                            item.name = findFirst.name
                                        }
                                    }

                                    val obj = JSONObject()
                                    obj.put("height", 220)
                                    // The data and legend are embedded as JSON strings inside the
                                    // object, so the page receives them double-encoded.
                                    obj.put("data", Gson().toJson(data))
                                    obj.put("title", "")
                                    obj.put("type", 9)
                                    obj.put("legend", Gson().toJson(arrayOf("")))
                                    mWebView.callHandler("initSingerChart", obj.toString(), null)
                                }
                            }))
                        } else {
                            mWebView.visibility = View.INVISIBLE
                            emptyShow.visibility = View.VISIBLE
                            AppUtils.showToast(Bugly.applicationContext, it.msg)
                        }
                    },
                    Consumer<Throwable> {
                        // A failed request shows the same empty state as an empty result, with the
                        // exception message as the toast.
                        mWebView.visibility = View.INVISIBLE
                        emptyShow.visibility = View.VISIBLE
                        AppUtils.showToast(Bugly.applicationContext, it.message)
                    }
                )
        )
    }

    /**
     * Applies the shared WebView settings and enables remote debugging in debug builds. It then
     * loads the asset page and sends initChart with height 220 and the current uuid.
     */
    private fun initWebView() {
        val webSetting = mWebView.settings
        AppUtils.setWebViewSetting(webSetting)

        if (AppUtils.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // DefaultHandler answers page calls that have no registered handler.
        mWebView.setDefaultHandler(DefaultHandler())
        mWebView.webChromeClient = WebChromeClient()
        mWebView.loadUrl("file:///android_asset/sensorWeb/echartSinger.html")

        val obj = JSONObject()
        obj.put("h", 220)
        obj.put("deviceFlag", uuid)
        obj.put("deviceName", "")
        mWebView.callHandler("initChart", obj.toString(), null)

    }

    /**
     * Stores the device id, loads the title, and starts live polling unless the gray service id
     * equals the preset service id.
     */
    fun setConfig(uuid: String) {
        this.uuid = uuid

        loadTitle(uuid)

        if (AppConfig.getGrayServiceId() != DictCodes.getPresetServiceId()) {
            getLastSenseData()
        }
    }

    /**
     * Puts the device name into tvTitle, using an empty string for a null name. Errors are
     * ignored, so the title is left unchanged.
     */
    private fun loadTitle(uuid: String) {
        compositeDisposable.add(ApiServiceFactory
            .getDeviceService()
            .getDevice(uuid)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(
                Consumer {
                    val data = it.data
                    if (it.isStatus && data != null) {
                        tvTitle.text = data.name ?: ""
                    }
                },
                Consumer<Throwable> { }
            )
        )

    }

    private fun getLastSenseData() {
        compositeDisposable.add(
            ApiServiceFactory.getDeviceService()
                .getSenseData(ArrayMap<String, String?>().apply {
                    this["uuid"] = uuid
                    if (lastTime > 0) {
                        this["start"] = lastTime.toString()
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(
                    Consumer {
                        if (it.isStatus) {
                            val data = it.data
                            if (data != null && data.isNotEmpty()) {
                                // Takes the timestamp of the first sample in the first inner list.
                                // For example, if that sample has timestamp 1500, the next poll
                                // sends start=1500.
                                lastTime = it.data[0].first().timestamp
                                // lastTime is updated even when the card is hidden or in history
                                // mode, but the chart is drawn only while it is visible and live.
                                if (visibility == View.VISIBLE && !isHistory) {
                                    setRealTimeData(it)
                                }
                            }
                        }

                        // Poll again after 31 seconds while the real-time view is shown
                        if (visibility == View.VISIBLE && !isHistory) {
                            // The finished timer is removed from the composite before it is
                            // replaced, so finished timers do not pile up. Rescheduling also
                            // happens after a failed status or an empty list. After a thrown
                            // error, polling is not rescheduled and stops.
                            mDisposable?.let { d -> compositeDisposable.remove(d) }
                            mDisposable = io.reactivex.Observable
                                .timer(31, TimeUnit.SECONDS)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(
                                    Consumer<Long> {
                                        // Checked again because the user may switch to history
                                        // during the 31-second wait. The next request is started
                                        // from the io scheduler.
                                        if (!isHistory) {
                                            getLastSenseData()
                                        }
                                    }
                                )

                            compositeDisposable.add(mDisposable!!)
                        }
                    },
                    Consumer<Throwable> { it.printStackTrace() }
                )
        )
    }

    /**
     * Regroups the samples by sensor code into one series per code, in order of first appearance.
     * For example, samples {a:1,b:2} at t1 and {a:3} at t2 become a:[1@t1, 3@t2] and b:[2@t1].
     * Each timestamp is multiplied by 1000 and formatted as HH:mm:ss in the default locale.
     */
    private fun setRealTimeData(it: HttpResult<ArrayList<ArrayList<MapSenseData>>>) {
        mWebView.visibility = View.VISIBLE
        emptyShow.visibility = View.INVISIBLE
        // Only the first inner list of the response is charted.
        val data = it.data[0]

        val b = ArrayList<MapSenseDataHandle>()

        for (element in data) {
            for (entry in element.sense) {
                val code = entry.key
                val value = entry.value

                // Does a linear search of the series built so far to find whether this code
                // already has one.
                val findFirst = b.firstOrNull {
                    it.code == code
                }
                if (findFirst == null) {
                    val temp =
                        ArrayList<MapSenseDataHandleData>()
                    temp.add(
                        MapSenseDataHandleData(
                            value, AppUtils.stampToDateCommon(
                                "${element.timestamp * 1000}",
                                SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                            )
                        )
                    )

                    b.add(MapSenseDataHandle(code, temp))

                } else {
                    findFirst.value.add(
                        MapSenseDataHandleData(
                            value, AppUtils.stampToDateCommon(
                                "${element.timestamp * 1000}",
                                SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                            )
                        )
                    )
                }

            }
        }

        // Adds the unit and name from the matching sensor type, then sends the whole series list
        // to the page's setData handler as JSON.
        compositeDisposable.add(SensorTypeRepository.hub.loadSensorTypes(object : SenseDataTypeListener {
            override fun getTypeSucceed(t: ArrayList<SensorType>) {
                b.forEach {
                    val first =
                        t.firstOrNull { tt ->
                            tt.code == it.code
                        }
                    if (first != null) {
                        it.danwei = first.danwei
                        it.name = first.name
                    }
                }


                mWebView.callHandler("setData", Gson().toJson(b), null)
            }
        }))
    }

    override fun onDetachedFromWindow() {
        // clear cancels all pending requests and timers but leaves the composite usable if the
        // view is attached again. The page timer is stopped as well.
        compositeDisposable.clear()
        mWebView.callHandler("stopTimer", "", null)
        super.onDetachedFromWindow()
    }

    /**
     * Switches the card to type 1. The type argument is stored as code, which history requests
     * send as "t". It draws at once only when a bean is given, and it never starts polling.
     */
    fun setHouZhaiConfig(name: String?, type: String?, bean: SenseSimpleBean?, uuid: String?) {
        tvTitle.text = name
        code = type
        this.uuid = uuid
        this.type = 1
        mData = bean
        if (bean != null) {
            setRealTimeHouZhai(bean)
        }
    }

    /**
     * Sends the whole bean to the page as a type 13 single chart at height 220, with an empty
     * title and legend.
     */
    private fun setRealTimeHouZhai(data: SenseSimpleBean) {
        mWebView.visibility = View.VISIBLE
        emptyShow.visibility = View.INVISIBLE
        val obj = JSONObject()
        obj.put("height", 220)
        obj.put("data", Gson().toJson(data))
        obj.put("title", "")
        obj.put("type", 13)
        obj.put("legend", Gson().toJson(arrayOf("")))
        mWebView.callHandler("initSingerChart", obj.toString(), null)
    }

    /**
     * Hides the chart and shows the placeholder. It is used when the live view in type 1 has no
     * bean to draw.
     */
    private fun showEmpty() {
        mWebView.visibility = View.INVISIBLE
        emptyShow.visibility = View.VISIBLE
    }

}
