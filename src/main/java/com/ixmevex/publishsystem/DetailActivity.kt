/*
 * An activity that shows a title and loads a url, both taken from its intent extras, in a
 * full-page WebView. Back steps through the page's history first and only then leaves. The view is
 * destroyed with the activity.
 */
package com.ixmevex.publishsystem

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.ixmevex.basemodule.base.BaseActivity

/**
 * A page of the publish site that its main page opens (js://webview?&&title&&url): the title in
 * the head, the url in a web view; back goes back in the page's history first.
 */
class DetailActivity : BaseActivity() {

    /**
     * The view is looked up lazily on first use, which comes after the layout is set in initView.
     */
    private val webView by lazy { findViewById<WebView>(R.id.webView) }

    override fun getLayoutId(): Int = R.layout.publishsystem_activity_detail

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        findViewById<android.view.View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // With a WebViewClient set, links open inside this view instead of in an outside browser.
        webView.webViewClient = WebViewClient()
        // A missing url loads an empty string rather than failing.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The web view is torn down before the activity's own teardown runs.
        webView.destroy()
        super.onDestroy()
    }
}
