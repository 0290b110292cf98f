/*
 * DangerRectifyFragment shows two charts, yearly and monthly counts, each drawn by a local HTML
 * page inside a BridgeWebView. initView loads that page into both views. Afterwards a caller
 * either pushes statistics through setYearData or setMonthData, which turn them into JSON and call
 * the page's "initSingerChart" handler, or hides a chart with setYearEmpty or setMonthEmpty. Every
 * one of these calls needs the fragment's view to exist, because requireView throws otherwise; the
 * EmptyPresenter plays no part in this flow.
 */
package com.ixmevex.firemodule.mvp.ui.data

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.google.gson.Gson
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.view.EmptyView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.StatisticBean
import org.json.JSONObject

class DangerRectifyFragment : BaseMvpLazyLoadFragment<EmptyPresenter>(), EmptyView {

    override fun createPresenter(): EmptyPresenter {
        return EmptyPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fire_fragment_danger_rectify
    }

    /**
     * 初始化view
     */
    override fun initView() {
        initWebView(requireView().findViewById(R.id.fire_barchart))
        initWebView(requireView().findViewById(R.id.fire_barchart2))
    }

    override fun initEvent() {

    }

    /**
     * The caller must pass an ArrayList, because the cast throws ClassCastException for any other
     * List implementation.
     */
    fun setYearData(data: List<StatisticBean>) {
        initChartFour(
            data as ArrayList<StatisticBean>,
            requireView().findViewById<BridgeWebView>(R.id.fire_barchart),
            getString(R.string.fire_year_danger_all_count)
        )
    }

    fun setMonthData(data: List<StatisticBean>) {
        initChartFour(
            data as ArrayList<StatisticBean>,
            requireView().findViewById<BridgeWebView>(R.id.fire_barchart2),
            getString(R.string.fire_month_danger_all_count)
        )
    }

    private fun initWebView(mWebView: BridgeWebView) {
        mWebView.settings.apply { AppUtils.setWebViewSetting(this) }
        if (AppUtils.isDebug()) {
            // This switch is static and covers every WebView in the process, not just these two.
            WebView.setWebContentsDebuggingEnabled(true)
        }
        mWebView.setDefaultHandler(DefaultHandler())
        mWebView.webChromeClient = WebChromeClient()
        // Both charts load the same page, which must register the "initSingerChart" handler that
        // initChartFour calls.
        mWebView.loadUrl("file:///android_asset/sensorWeb/echartSinger.html")
    }

    fun setYearEmpty() {
        // This only hides the view; nothing in this class makes it visible again.
        requireView().findViewById<BridgeWebView>(R.id.fire_barchart).visibility = View.GONE
    }

    fun setMonthEmpty() {
        requireView().findViewById<BridgeWebView>(R.id.fire_barchart2).visibility = View.GONE
    }

    private fun initChartFour(data: ArrayList<StatisticBean>, mWebView: BridgeWebView, title: String) {

        val chartData = JSONObject()
        chartData.put("height", 220)//图表高度
        // The data and legend go in as JSON strings nested inside the outer object, so the page
        // has to parse them a second time.
        chartData.put("data", Gson().toJson(data))//数据
        chartData.put("title", title)//标题
        chartData.put("type", 4)//显示类型
        chartData.put("legend", Gson().toJson(arrayOf("")))//图例
        // The callback is null, so any reply from the page is ignored.
        mWebView.callHandler("initSingerChart", chartData.toString(), null)
    }
}
