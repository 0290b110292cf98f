/*
 * Shows a chart card whose drawing is done by a bundled HTML page in a WebView, reached through a
 * JS bridge. Building the view inflates the layout, loads the page and asks it to set up a chart.
 * Each data setter turns a list into JSON with Gson and sends it to the page's single-chart
 * handler with its own type number. Detaching the view destroys the WebView.
 */
package com.ixmevex.firemodule.widget

import android.content.Context
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.cardview.widget.CardView

import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.bean.MapValue

import java.util.ArrayList

import kotlinx.android.synthetic.main.fire_layout_view_singer_chart.view.*

import org.json.JSONObject

class SingerEchartView(context: Context): CardView(context) {

    init {
        // Must run before initWebView, because mWebView and tvTitle come from this inflated
        // layout.
        View.inflate(context, R.layout.fire_layout_view_singer_chart, this)
        initWebView()
    }

    private fun initWebView(){
        mWebView.settings.apply {
            AppUtils.setWebViewSetting(this)
        }

        if (AppUtils.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        //webView注册调用本地java方法回调
        mWebView.setDefaultHandler(com.github.lzyzsd.jsbridge.DefaultHandler())
        mWebView.webChromeClient = WebChromeClient()

        mWebView.loadUrl("file:///android_asset/sensorWeb/echartSinger.html")
        var pObj = JSONObject()
        pObj.put("h",250)
        pObj.put("deviceFlag","")
        pObj.put("deviceName","")
        // No response callback is given, so nothing in this view waits for or checks the page's
        // reply.
        mWebView.callHandler("initChart", pObj.toString(), null)
    }


    fun setWaterMaterialData(data: ArrayList<MapMarker>) {
        this.tvTitle.text = context.getString(R.string.fire_river_water_quality)
        var pObj = JSONObject()
        pObj.put("height",250)
        // The list is stored as a JSON string inside the object, not as a nested array, so the
        // page has to parse this field a second time.
        pObj.put("data",com.google.gson.Gson().toJson(data))//json上传数据
        pObj.put("title","")
        pObj.put("type",12)
        pObj.put("legend",com.google.gson.Gson().toJson(arrayOf("")))
        mWebView.callHandler("initSingerChart", pObj.toString(), null)
    }

    fun setMapData(data: ArrayList<MapValue>) {
        mWebView.settings.apply {
            // This setting is changed only here, just before the map data is sent.
            allowUniversalAccessFromFileURLs = true
        }
        var pObj = JSONObject()
        pObj.put("height",250)
        pObj.put("data",com.google.gson.Gson().toJson(data))//json上传数据
        pObj.put("title","")
        pObj.put("type",20)
        pObj.put("legend",com.google.gson.Gson().toJson(arrayOf("")))
        mWebView.callHandler("initSingerChart", pObj.toString(), null)
    }

    /**
     * 设置cardview margin
     */
    fun setCardViewMargin(margin :Int){
        (mCardView.layoutParams as? FrameLayout.LayoutParams)?.apply {
            // All four margins change only when the params are FrameLayout.LayoutParams; otherwise
            // the safe cast gives null and nothing is set.
            leftMargin = margin
            rightMargin = margin
            topMargin = margin
            bottomMargin = margin
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // super runs first, then the WebView is destroyed and cannot be used again.
        mWebView.destroy()
    }
}
