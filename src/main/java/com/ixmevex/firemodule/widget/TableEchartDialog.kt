/*
 * Shows a dialog whose bridged web view draws charts from a page in the app assets, with one tab
 * per entry of a supplied list. The constructor loads the page, sends an init call and registers a
 * tab listener; setHouZhaiWuShuiData then stores the list, builds the tabs and asynchronously
 * loads sensor types to fill each entry's name and danwei before drawing the first entry.
 * Selecting a tab redraws the chart from the entry at the same position through setChartData. The
 * pending sensor-type load is held in a disposable container that is cleared when the dialog
 * detaches.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.callback.SenseDataTypeListener
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.MapStatisticsSense
import com.ixmevex.firemodule.bean.MapStatisticsWushui
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.tencent.bugly.Bugly
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONObject

class TableEchartDialog(context: Context, style: Int) : Dialog(context, style) {

    private val mCompositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }
    /**
     * Null until setHouZhaiWuShuiData runs, so tab events before then draw nothing; tab positions
     * match list indexes because tabs are added in list order.
     */
    private var mOriginData: ArrayList<MapStatisticsWushui>? = null

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.fire_layout_table_chart, null))
        initWebView()
        // Registered before any tab exists; in the Material TabLayout, adding the first tab
        // selects it, so this can fire before the sensor types have filled name and danwei.
        findViewById<TabLayout>(R.id.llBtn).addOnTabSelectedListener(
            object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab?> {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.position?.let {
                        mOriginData?.get(it)?.apply {
                            // Copies the entry's unit onto each point so that the serialized
                            // points carry it individually.
                            data?.forEach { s ->
                                s.danwei = this.danwei
                            }
                            data?.let {
                                // The legend reads as name followed by the unit in parentheses,
                                // e.g. name A with unit B gives "A(B)".
                                setChartData(it, "$name($danwei)")
                            }
                        }
                    }
                }

            })
    }

    private fun initWebView() {
        // Applies the shared settings, loads the chart page and sends initChart with a height of
        // 220 and empty device fields; content debugging is enabled only in debug builds.
        val websettings = findViewById<BridgeWebView>(R.id.mWebView).getSettings()
        AppUtils.setWebViewSetting(websettings)
        if (AppUtils.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        findViewById<BridgeWebView>(R.id.mWebView).setDefaultHandler(DefaultHandler())
        findViewById<BridgeWebView>(R.id.mWebView).setWebChromeClient(WebChromeClient())
        findViewById<BridgeWebView>(R.id.mWebView).loadUrl("file:///android_asset/sensorWeb/echartSinger.html")
        val o = JSONObject()
        o.put("h", 220)
        o.put("deviceFlag", "")
        o.put("deviceName", "")
        findViewById<BridgeWebView>(R.id.mWebView).callHandler("initChart", o.toString(), null)
    }

    fun setHouZhaiWuShuiData(houzhaiData: ArrayList<MapStatisticsWushui>) {
        findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.fire_sewage_value)
        mOriginData = houzhaiData
        // Five or more entries give scrollable tabs; up to four share the width in fixed mode.
        findViewById<TabLayout>(R.id.llBtn).tabMode =
            if (houzhaiData.size > 4) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
        houzhaiData.forEach {
            findViewById<TabLayout>(R.id.llBtn).addTab(
                findViewById<TabLayout>(R.id.llBtn).newTab().setText(it.title)
            )
        }
        findViewById<TabLayout>(R.id.llBtn).setTabTextColors(
            context.resources.getColor(R.color.base_pickerview_bgColor_overlay),
            context.resources.getColor(R.color.base_colorPrimary)
        )
        findViewById<TabLayout>(R.id.llBtn).setSelectedTabIndicatorColor(
            context.resources.getColor(R.color.base_colorPrimary)
        )
        // The 2dp indicator height is converted to pixels using Bugly's application context.
        findViewById<TabLayout>(R.id.llBtn).setSelectedTabIndicatorHeight(
            ViewHelper.dip2px(Bugly.applicationContext, 2f)
        )

        // Take each entry's unit and name from the matching sensor type, then draw the first entry
        mCompositeDisposable.add(
            SensorTypeRepository.loadSensorTypes(object : SenseDataTypeListener {
                override fun getTypeSucceed(data: ArrayList<SensorType>) {
                    houzhaiData.forEach { f ->
                        val type = data.firstOrNull { it.code == f.code }
                        // An entry with no matching code gets null for both danwei and name.
                        f.danwei = type?.danwei
                        f.name = type?.name
                    }
                    // Index 0 is read only when the list is not empty, once the sensor types
                    // arrive.
                    if (houzhaiData.isNotEmpty()) houzhaiData[0].data?.let {
                        setChartData(it, "${houzhaiData[0].name}(${houzhaiData[0].danwei})")
                    }
                }
            })
        )
    }

    /**
     * The data field holds the points as a JSON string nested inside the outer JSON, and the
     * legend is a one-element JSON array string.
     */
    private fun setChartData(t: ArrayList<MapStatisticsSense>, legend: String) {
        val o = JSONObject()
        o.put("height", 220)
        o.put("data", Gson().toJson(t))
        o.put("title", "")
        o.put("type", 11)
        o.put("legend", Gson().toJson(arrayOf("$legend")))
        findViewById<BridgeWebView>(R.id.mWebView).callHandler("initSingerChart", o.toString(), null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing disposes the pending sensor-type load, so its callback no longer runs against
        // this dialog's views after it leaves the window.
        mCompositeDisposable.clear()
    }
}
