/*
 * A card that shows one device's sensor readings either as a list or as a chart drawn by a bundled
 * HTML page inside a BridgeWebView. setConfig stores the device and starts a fetch. handleResult
 * remembers the newest timestamp so later requests are incremental. While the view is visible, it
 * pushes data to the page and arms a 31-second polling timer. setRealTimeData groups samples by
 * sensor code, adds unit and name from a type lookup, and sends JSON to the page. Every
 * subscription lives in one CompositeDisposable, which is cleared together with the WebView when
 * the view detaches.
 */
package com.ixmevex.basemodule.widget

import android.content.Context
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.google.gson.Gson
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.MapSenseData
import com.ixmevex.basemodule.bean.MapSenseDataHandle
import com.ixmevex.basemodule.bean.MapSenseDataHandleData
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.callback.SenseDataTypeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.base_layout_linechart_view_new.view.*
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class LineChartView(mContext: Context): FrameLayout(mContext) {

    private val context: Context = mContext
    val config = Config()
    /**
     * Guards initWebView so the page is loaded and initialised only on the first switch to chart
     * mode.
     */
    private var isFirst: Boolean = true

    init {
        initViews()
    }

    /**
     * Also reveals iv_remove. With status 1 that icon toggles flBelow and calls remove; any other
     * value makes it call maximization instead.
     */
    fun setStatus(status :Int){
        this.status = status
        iv_remove.visibility = View.VISIBLE
    }
    private var status: Int = 0

    fun setType(type: String?){
        this.sType =type
    }
    private var sType: String? =null
    private var onClickListener: OnClickListenered? = null

    fun setOnClickListenered(onClickListener: OnClickListenered?) {
        this.onClickListener = onClickListener
    }

    /**
     * Overwrites all five Config fields, so omitted key and url become null. Sets the title and
     * fetches at once, and returns this for chaining. initWebView later reads uuid and name from
     * here.
     */
    fun setConfig(uuid: String, name: String?, index: Int, key: String? = null, url: String? = null): LineChartView {
        config.apply {
            this.uuid = uuid
            this.name = name
            this.input = index
            this.url = url
            this.key = key
        }
        tv_name.text = name
        getLastSenseData()
        return this
    }
    private var showType:Int = 0
    private  fun initViews() {
        val view = LayoutInflater.from(context).inflate(R.layout.base_layout_linechart_view_new, this, true)
        view.findViewById<ImageView>(R.id.iv_remove).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (status==1){
                  flBelow.apply {
                      if (visibility == View.GONE) visibility = View.VISIBLE else visibility = View.GONE
                  }
                    onClickListener?.remove()
                }else{
                    onClickListener?.maximization()
                }

            }

        })
        // With showType 0 the icon toggles list and chart; any other value delegates to
        // sizeChange.
        view.findViewById<ImageView>(R.id.iv_line).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (showType==0){
                    changeShowStyle()
                }else{
                    onClickListener?.sizeChange()
                }

            }

        })
    }

    fun hideIvLine(){
        iv_line.visibility= INVISIBLE
        iv_remove.visibility = INVISIBLE
    }

    /**
     * 切换图表与列表显示
     */
    fun changeShowStyle() {
        // The selected state means the chart is currently shown, so true switches to the list and
        // false to the chart.
        val selected = iv_line.isSelected
        if (selected) {
            mFlGraph.visibility = View.INVISIBLE
            linearLayout.visibility = View.VISIBLE
            // tv_none is only ever hidden with INVISIBLE here, so a GONE hint stays gone in both
            // modes.
            if (tv_none.visibility == View.INVISIBLE) {
                tv_none.visibility = View.VISIBLE
            }
        } else {
            mFlGraph.visibility = View.VISIBLE
            linearLayout.visibility = View.GONE
            if (tv_none.visibility != View.GONE) {
                tv_none.visibility = View.INVISIBLE
            }
            if (isFirst) {
                initWebView()
                isFirst =false
            }
        }
        iv_line.isSelected = !selected

    }

    private fun initWebView() {
        mWebView.settings.let {
            AppUtils.setWebViewSetting(it)
        }
        if (AppUtils.isDebug()) WebView.setWebContentsDebuggingEnabled(true);
        mWebView.setDefaultHandler(DefaultHandler())
        mWebView.webChromeClient = WebChromeClient()
        mWebView.loadUrl("file:///android_asset/sensorWeb/echartSinger.html")

        // The init payload carries a fixed height plus the device id and name. Data is fetched
        // right after so the first setData follows initChart.
        val jsonObject = JSONObject()
        jsonObject.put("h", 197)
        jsonObject.put("deviceFlag", config.uuid)
        jsonObject.put("deviceName", config.name)
        mWebView.callHandler("initChart", jsonObject.toString(), null)
        getLastSenseData()
    }

    private var mDisposable: Disposable? =null;
    private val mCompositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * -1 means no start parameter is sent, so the first request is not bounded by time.
     */
    private var lastTime = -1L
    private fun getLastSenseData() {
        val mBaseUrl = AppConfig.getBaseUrl();
        // Falls back to an empty token when no login bean is stored.
        var mToken = ""
        RouteUtils.getLoginBean(AppConfig.getFireLoginKey())?.apply {
            mToken = token ?: ""
        }
        val baseCommonApiService = BaseCommonApiService.getService(mBaseUrl, mToken)
        val hashMap = ArrayMap<String, String?>()
        hashMap["uuid"] = config.uuid
        if (lastTime > 0) {
            hashMap["start"] = lastTime.toString()
        }
        mCompositeDisposable.add(baseCommonApiService
                .getSenseData(hashMap)
                .compose(RxSchedulers.io_main())
                .subscribe({
                    handleResult(it)
                }, { it.printStackTrace() }))
    }

    private fun handleResult(result: HttpResult<ArrayList<ArrayList<MapSenseData>>>) {
        // Data is pushed only for a successful, non-empty response. Whatever the status, a visible
        // view still re-arms the poll below.
        if (result.isStatus) {
            if (null != result.data && result.data.isNotEmpty()) {
                result.data[0].apply {
                    // The last timestamp of the first series becomes the "start" of the next
                    // request, so later polls ask only for newer samples; an empty first series
                    // keeps the previous start.
                    lastTime = lastOrNull()?.timestamp ?: lastTime
                }
                if (this.visibility== VISIBLE){
                    setRealTimeData(result)
                }

            }
        }
        if (visibility == View.VISIBLE) {
            // Disposing the previous interval keeps a single timer alive. Without this, every
            // response would add another timer and multiply the requests.
            mDisposable?.apply { dispose() }
            // 31 秒后再次拉取数据
            mDisposable = Observable.interval(31, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.io())
                    .subscribe {
                        // Checked on every tick, so a hidden view skips the request while its
                        // timer keeps running.
                        if (visibility == View.VISIBLE) {
                            getLastSenseData()
                        }
                    }
            mCompositeDisposable.add(mDisposable!!)
        }
    }

    /**
     *  传递给h5的实时数据
     */
    private fun setRealTimeData(result: HttpResult<ArrayList<ArrayList<MapSenseData>>>) {
        // Only the first series is shown.
        val senseDataArrayList = result.data[0]
        val mapSenseDataHandle = ArrayList<MapSenseDataHandle>()
        // Builds one handle per sensor code, in first-seen order. For example, samples {t:20,h:50}
        // and {t:21,h:51} give t:[20,21] and h:[50,51], each value paired with its time.
        // Timestamps are treated as seconds, multiplied by 1000, and formatted as HH:mm:ss in the
        // default locale.
        for (data in senseDataArrayList) {
            for (entry in data.sense) {
                var varCode = entry.key;
                val varVal = entry.value;
                //录入原始数据

                mapSenseDataHandle.find { it.code == varCode }.apply {
                    if (null == this) {
                        val mutableListOf = mutableListOf(MapSenseDataHandleData(varVal, AppUtils.stampToDateCommon((data.timestamp * 1000).toString(), SimpleDateFormat("HH:mm:ss", Locale.getDefault()))))
                        mapSenseDataHandle.add(MapSenseDataHandle(varCode, mutableListOf))
                    } else {
                        value.add(MapSenseDataHandleData(varVal, AppUtils.stampToDateCommon((data.timestamp * 1000).toString(), SimpleDateFormat("HH:mm:ss", Locale.getDefault()))))
                    }
                }
            }
        }

        // Sensor types are looked up on every push. Codes with no matching SensorType keep their
        // existing unit and name.
        mCompositeDisposable.add(HttpUtils.initSenseType(object : SenseDataTypeListener{
            override fun getTypeSucceed(senseTypeList: ArrayList<SensorType>) {

                mapSenseDataHandle.forEach {
                    var mSensorType = senseTypeList.find { item -> item.code == it.code  }
                    mSensorType?.apply {
                        it.danwei = danwei
                        it.name = name
                    }
                }

                // Sent only after the type lookup succeeds, so the page always receives named,
                // unit-annotated series.
                mWebView.callHandler("setData", Gson().toJson(mapSenseDataHandle),null)
            }
        }))
    }

    /**
     * The page is told to stop its own timer before the WebView is destroyed. Clearing the
     * composite cancels the polling timer and any pending request or type lookup, so no callback
     * reaches the destroyed WebView.
     */
    override fun onDetachedFromWindow() {
        mWebView.callHandler("stopTimer","",null)
        mWebView.destroy()
        mCompositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Filled by setConfig; uuid keys every data request and initChart, and name labels the chart.
     */
    class Config {
        var uuid: String? = null
        var name: String? = null
        var input = 0
        var url: String? = null
        var key: String? = null
    }
    /**
     * Callbacks fired by the two header icons, chosen by status and showType.
     */
    interface OnClickListenered{
        fun remove()
        fun sizeChange()
        fun maximization()
    }

}
