package com.ixmevex.publishsystem

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.alibaba.android.arouter.facade.annotation.Route
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.navi.BaiduMapNavigation
import com.baidu.mapapi.navi.NaviParaOption
import com.google.gson.Gson
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.UltimateBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.publishsystem_activity_main.*

import java.io.File

@Route(path = "/publishSystem/MainActivity")
class MainActivity: BaseActivity() {

    /**
     * Pending file chooser callback. It is set in onShowFileChooser and cleared in
     * onActivityResult once it has been given a list of URIs or null.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    override fun getLayoutId(): Int = R.layout.publishsystem_activity_main

    /**
     * Guards the one-time login injection in onPageFinished. It turns false on the first finished
     * "/#/index" page, even when the host check that follows returns early.
     */
    private var isFirst:Boolean = true

    override fun initView() {
        UltimateBar.newImmersionBuilder().applyNav(false).build(this).setBlack(true).apply()
        setWebView()
        setWebViewClient()
        // The same extra is read again in onPageFinished, where its host decides whether login
        // data may be sent to the page.
        webView.loadUrl(intent.getStringExtra("url"))
    }

    @SuppressLint("CheckResult")
    fun startLocation() {
        RxPermissions(this@MainActivity).request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE).subscribe {
            // Each location request builds a new client and replaces mLocationClient.
            mLocationClient = LocationClient(applicationContext)
            mLocationClient?.registerLocationListener(object : BDAbstractLocationListener() {
                override fun onReceiveLocation(p0: BDLocation?) {
                    // The client stops on the first fix, so each request from the page gets one
                    // answer. With scanSpan 0 the SDK only locates once anyway.
                    mLocationClient?.stop()
                    p0?.apply {
                        // A positive longitude sends both values as quoted strings, for example
                        // 116.4 and 39.9 become setLngLat('116.4','39.9'). A longitude of zero or
                        // below sends empty values and 'error'.
                        if(longitude > 0){
                            webView.loadUrl("javascript:setLngLat('${longitude}','${latitude}')")
                        } else {
                            webView.loadUrl("javascript:setLngLat('','','error')")
                        }
                    }
                }
            })
            val option = LocationClientOption().apply {
                locationMode = LocationClientOption.LocationMode.Hight_Accuracy//高精度定位
                coorType = "bd09ll"
                scanSpan = 0//扫描间隔时间(设置为0只获取一次)
                isOpenGps = true//是否打开gps进行定位
                setIgnoreKillProcess(true)
            }
            mLocationClient?.locOption = option
            mLocationClient?.start()
        }
    }

    private fun setWebViewClient() {
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(p0: WebView?, p1: String?) {
                super.onPageFinished(p0, p1)
                // Runs at most once per activity, on the first finished page whose URL contains
                // "/#/index".
                if(p1?.contains("/#/index") == true && isFirst) {
                    isFirst = false
                    val startHost = intent.getStringExtra("url")?.let { Uri.parse(it).host }
                    // Login data is sent only when this page's host matches the start URL's host,
                    // ignoring case. A missing start URL or host also returns.
                    if (startHost == null || !startHost.equals(Uri.parse(p1).host, ignoreCase = true)) {
                        return
                    }
                    // The login bean stored under publishKey is serialised with Gson and placed
                    // inside single quotes as the argument to updateInfo.
                    RouteUtils.getLoginBean(AppConfig.publishKey)?.apply {
                        webView.loadUrl("javascript:updateInfo('${Gson().toJson(this)}')")
                    }

                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                if(url.startsWith("js://webview?")) {
                    val list = url.split("&&")
                    // Branch order decides the action. Navigation needs at least six parts. Any
                    // other action with three or more parts, except login, opens DetailActivity.
                    // Location is reached only when there are exactly two parts.
                    if(list.size >= 6 && list[1] == "navigation") {
                        navigation(list)
                        return true
                    } else if(list.size >= 3 && list[1] != "login") {
                        val detailIntent = Intent(this@MainActivity, DetailActivity::class.java).apply {
                            // Part 1 becomes the detail screen's title and part 2 its URL.
                            putExtra("title", list[1])
                            putExtra("url", list[2])
                        }
                        startActivity(detailIntent)
                    } else if(list.size >= 2 && list[1] == "location") {
                        startLocation()
                    }
                    return true
                } else if (url.startsWith("tel")){
                    val intent =  Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    startActivity(intent)
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            @SuppressLint("CheckResult")
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?) : Boolean {
                // Kept until onActivityResult. The WebView expects onReceiveValue to be called for
                // every chooser it opens.
                mUploadCallbackAboveL = filePathCallback
                val selectMode = if (Build.VERSION.SDK_INT >= 21) {
                    val model = fileChooserParams?.mode
                    // MODE_OPEN asks for one file, so selection is single. Other modes, or null
                    // params, get multiple selection.
                    if (model == FileChooserParams.MODE_OPEN) {
                        PictureConfig.SINGLE
                    } else {
                        PictureConfig.MULTIPLE
                    }
                } else {
                    PictureConfig.SINGLE
                }
                RxPermissions(this@MainActivity)
                        .request(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                            // The gallery opens after the permission request emits, and its result
                            // comes back to onActivityResult with CHOOSE_REQUEST.
                            selectImage(selectMode)
                        }
                // Returning true tells the WebView that this code will answer filePathCallback.
                return true
            }

            override fun onProgressChanged(webView: WebView?, progress: Int) {
                // The bar is hidden only at 100. Any lower value shows it and updates its
                // progress.
                if (progress == 100) {
                    progressBar1.visibility = View.GONE//加载完网页进度条消失
                } else {
                    progressBar1.visibility = View.VISIBLE//开始加载网页时显示进度条
                    progressBar1.progress = progress//设置进度值
                }
            }
        }
    }

    private fun navigation(list: List<String>) {
        NaviParaOption().run {
            // Each point is "lng:lat", so index 1 is latitude and index 0 longitude. For example,
            // "116.4:39.9" gives LatLng(39.9, 116.4). A part without ":" or with a non-number
            // throws.
            val startList = list[2].split(":")
            val endList = list[3].split(":")
            startPoint(LatLng(startList[1].toDouble(), startList[0].toDouble()))
            endPoint(LatLng(endList[1].toDouble(), endList[0].toDouble()))
            // Parts 4 and 5 name the start and the end.
            startName(list[4])
            endName(list[5])
        }.apply {
            // Passes the assembled options to the navigation SDK, with this activity as context.
            BaiduMapNavigation.openBaiduMapNavi(this, this@MainActivity)
        }
    }

    /**
     * 配置 WebView 设置
     */
    private fun setWebView() {
        val settings = webView.settings
        settings.apply {
            // JavaScript must be on both for the page itself and for the javascript: calls this
            // activity loads into it.
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            pluginState = WebSettings.PluginState.ON
            //支持缩放，默认为true。是下面那个的前提。
            setSupportZoom(true)
            //设置内置的缩放控件。若为false，则该WebView不可缩放
            builtInZoomControls = false//是否支持变焦
            //设置是否显示缩放控制器
            displayZoomControls = true//是否显示缩放按钮
            // Pages always load from the network, never from cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowFileAccess = true
            blockNetworkImage = false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, http content inside https pages is blocked.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            allowContentAccess = true
            javaScriptCanOpenWindowsAutomatically = true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                val url = webView.url
                // A URL containing "/#/" or one of the listed home paths counts as top level. Back
                // then closes the activity instead of going through history.
                if (url.contains("/#/") || url.contains("home/index") || url.contains("home/journalism") || url.contains("home/notices") || url.contains("home/mien") || url.contains("home/personal")) {
                    exitApp()
                } else {
                    webView.goBack()
                }
            } else {
                exitApp()
            }
            // Back is consumed in every case here. Other keys fall through to the default
            // handling.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun exitApp() {
        finish()
    }

    /**
     * Applies the same top-level rule as onKeyDown.
     */
    override fun onBackPressed() {
        when {
            webView.canGoBack() -> {
                val url = webView.url
                when {
                    url.contains("/#/") || url.contains("home/index") || url.contains("home/journalism") || url.contains("home/notices") || url.contains("home/mien") || url.contains("home/personal") -> {
                        exitApp()
                    }
                    else -> {
                        webView.goBack()
                    }
                }
            }
            else -> {
                exitApp()
            }
        }

    }

    private var mLocationClient: LocationClient? = null
    @RequiresApi(16)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result builds URIs for the page.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            data?.apply {
                val selectList = PictureSelector.obtainMultipleResult(this)// 图片选择结果回调
                val paths = arrayListOf<String>()
                selectList.forEach {
                    paths.add(it.compressPath)
                }
                val imageUris = arrayListOf<Uri>()
                paths.forEach {
                    imageUris.add(Uri.fromFile(File(it)))
                }
                mUploadCallbackAboveL?.apply {
                    onReceiveValue(imageUris.toTypedArray())
                }
                // Cleared so the same callback is not answered twice.
                mUploadCallbackAboveL = null
            }
        }
        // When no intent comes back, for example after cancelling, the pending callback gets null.
        // This lets the WebView open a chooser again.
        data ?: mUploadCallbackAboveL?.apply {
            onReceiveValue(null)
            mUploadCallbackAboveL = null
        }
    }

    override fun onDestroy() {
        // The WebView cache is cleared before it is destroyed, and the picker's cache files are
        // deleted with it.
        webView.clearCache(true)
        webView.destroy()
        PictureFileUtils.deleteCacheDirFile(this)
        super.onDestroy()
    }

    /**
     * The mode comes from onShowFileChooser. Images are compressed asynchronously at quality 20,
     * and the result goes to onActivityResult.
     */
    private fun selectImage(mode: Int) {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isCamera(true)// 是否显示拍照按钮
                .previewImage(false)// 是否可预览图片 true or false
                .selectionMode(mode)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .compress(true)// 是否压缩
                .cropCompressQuality(20)// 裁剪压缩质量
                .synOrAsy(false)//同步true或异步false 压缩
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
    }
}
