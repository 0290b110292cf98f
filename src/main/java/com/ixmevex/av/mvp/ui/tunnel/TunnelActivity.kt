/*
 * Opens a P2P tunnel to the device whose uuid comes in the intent and shows the device's web page
 * through it. initView sets up the WebView and shows a connecting dialog. initEvent starts the
 * tunnel with a listener whose two callbacks switch to the UI thread. On success the listener
 * loads a loopback URL into the WebView. On failure it forces portrait and shows a dialog whose
 * button closes the screen. onDestroy stops the tunnel whichever way the connection went.
 */
package com.ixmevex.av.mvp.ui.tunnel

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.av.R
import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.utils.DialogUtils
import kotlinx.android.synthetic.main.av_activity_tunnel.*
import listener.TunnelListener
import sdk.P2PSdk

@Route(path = "/av/TunnelActivity")
class TunnelActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.av_activity_tunnel
    }

    override fun initView() {
        super.initView()
        this@TunnelActivity.activityShow = true
        initWebView()
        progressDialog.setMessage(getString(R.string.av_connecting))
        progressDialog.show()
    }

    override fun initEvent() {
        super.initEvent()
        // getStringExtra yields null when the extra is absent, and that null goes to tunnelStart
        // unchanged.
        val uuid = intent.getStringExtra("uuid")
        P2PSdk.getInstance().tunnelStart(uuid, object : TunnelListener {
            override fun connectFailed(state: Int) {
                // The dialog and views may only be touched on the UI thread, so the callback's
                // work is posted there.
                runOnUiThread {
                    progressDialog.dismiss()
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    // Only state 13 picks the av_deny_login text, and every other state gets the
                    // generic connection-failure text.
                    var s = if (state == 13) {
                        getString(R.string.av_deny_login)
                    } else {
                        getString(R.string.av_connection_failure)
                    }
                    DialogUtils.showPositiveDialog(this@TunnelActivity, getString(R.string.base_hint), s,
                            DialogInterface.OnClickListener { dialogInterface, i ->
                                dialogInterface.dismiss()
                                // Tapping the dialog button ends the activity, and onDestroy then
                                // stops the tunnel.
                                finish()
                            })
                }
            }

            override fun connectSucceed() {

                runOnUiThread {
                    progressDialog.dismiss()
                    // The page is reached through the tunnel on the local loopback port.
                    mWebView.loadUrl("http://127.0.0.1:9001?user=admin:pass=admin")
                }
            }

        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true//将图片调整到适合webview的大小
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.domStorageEnabled = true
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.setSupportZoom(true)//支持缩放
        webSettings.builtInZoomControls = true//设置是否支持变焦
        webSettings.displayZoomControls = true//设置是否显示缩放控件
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE//关闭webview中缓存
        webSettings.allowFileAccess = true//设置可以访问文件
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        // The page starts at 60 percent scale, before the overview-mode and zoom settings let the
        // user adjust it.
        mWebView.setInitialScale(60)
        mWebView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar is hidden, and any lower value, for example 40, shows it filled
                // to 40.
                if (newProgress == 100) {
                    progressBar1.visibility = View.GONE
                } else {
                    progressBar1.visibility = View.VISIBLE
                    progressBar1.progress = newProgress
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and on every exit, including after a failed connection.
        P2PSdk.getInstance().tunnelStop()
    }
}
