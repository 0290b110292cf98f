/*
 * Shows a dialog holding a bridge WebView that draws a chart from a page in the app's assets. init
 * configures the WebView, loads the page and calls its initChart handler. setWaterMaterialData
 * then sets the title and sends serialized marker data through initSingerChart. The WebView is
 * paused when the dialog leaves the window and resumed when it returns.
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
import com.google.gson.Gson
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.MapMarker
import org.json.JSONObject

/**
 *<p>
 * 单设备数据Dialog
 *</p>
 */
class SingerEchartDialog(context: Context, style: Int) : Dialog(context, style) {

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.fire_layout_singer_chart, null)
        setContentView(contentView)

        initWebView()
    }

    private fun initWebView() {
        AppUtils.setWebViewSetting(findViewById<BridgeWebView>(R.id.mWebView).settings)

        // setWebContentsDebuggingEnabled is static, so this turns on remote debugging for every
        // WebView in the process, and only when AppUtils reports a debug build.
        if (AppUtils.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        findViewById<BridgeWebView>(R.id.mWebView).setDefaultHandler(DefaultHandler())
        findViewById<BridgeWebView>(R.id.mWebView).webChromeClient = WebChromeClient()
        findViewById<BridgeWebView>(R.id.mWebView).loadUrl("file:///android_asset/sensorWeb/echartSinger.html")

        // initChart gets a height of 220 and empty device fields as one JSON string, and no
        // response callback is registered.
        val ob = JSONObject()
        ob.put("h", 220)
        ob.put("deviceFlag", "")
        ob.put("deviceName", "")
        findViewById<BridgeWebView>(R.id.mWebView).callHandler("initChart", ob.toString(), null)
    }

    fun setWaterMaterialData(data: ArrayList<MapMarker>) {
        findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.fire_river_water_quality)
        val ob = JSONObject()
        ob.put("height", 220)
        // data and legend are Gson JSON strings stored as string values inside the outer object,
        // so the page receives them encoded twice. legend is a one-element array holding an empty
        // string.
        ob.put("data", Gson().toJson(data))
        ob.put("title", "")
        ob.put("type", 12)
        ob.put("legend", Gson().toJson(arrayOf("")))
        findViewById<BridgeWebView>(R.id.mWebView).callHandler("initSingerChart", ob.toString(), null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The WebView is paused here and resumed when the dialog is attached again.
        findViewById<BridgeWebView>(R.id.mWebView).onPause()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<BridgeWebView>(R.id.mWebView).onResume()
    }

}
