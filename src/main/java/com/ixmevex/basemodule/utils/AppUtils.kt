package com.ixmevex.basemodule.utils

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.PowerManager
import android.webkit.WebSettings
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.ixmevex.basemodule.bean.PgMessage
import com.ixmevex.basemodule.callback.GetLocationListener
import com.ixmevex.basemodule.config.APP_PLAT
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.FIRE_HOST
import com.ixmevex.basemodule.config.HOST
import com.ixmevex.basemodule.config.P2P_IP
import com.ixmevex.basemodule.config.PUBLISH_HOST
import com.ixmevex.basemodule.config.SERVER_VERSION
import com.ixmevex.basemodule.config.UPLOAD_HOST
import com.ixmevex.basemodule.http.SocketUtil
import com.tencent.bugly.Bugly
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtils {

    /** The system property that points every host (HTTP, upload, socket, P2P) at one machine. */
    const val LOCAL_HOST_PROPERTY = "xiaowei.host"

    /** A call request that came while the app was in the background, shown by the next screen in front. */
    var pgMessage: PgMessage? = null

    fun showToast(context: Context?, msg: String?) {
        if (context != null && !msg.isNullOrEmpty()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun isDebug(): Boolean =
        (Bugly.applicationContext?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** The phone's brand and model, sent with a login. */
    fun getPhoneBroad(): Any = "${Build.BRAND} ${Build.MODEL}"

    /**
     * Chooses the servers of the given server version. With the system property
     * [LOCAL_HOST_PROPERTY] set (host:port), every host is this machine's.
     */
    fun changeHost(serverVersion: Int) {
        SERVER_VERSION = serverVersion
        val local = System.getProperty(LOCAL_HOST_PROPERTY)
        if (!local.isNullOrBlank()) {
            HOST = "http://$local/"
            FIRE_HOST = "http://$local/"
            UPLOAD_HOST = "http://$local/"
            PUBLISH_HOST = "http://$local/"
            APP_PLAT = "ws://${local.substringBefore(':')}:"
            P2P_IP = local.substringBefore(':')
        }
    }

    /** The id of the drawable of that name, 0 when there is none. */
    fun getIconByString(name: String, context: Context): Int? {
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    /** Connects the logged-in user's socket, which feeds the alarm and task messages. */
    fun startFireService(context: Context) {
        SocketUtil.start()
    }

    /** Sets the service (deployment) id of this app. */
    fun setConfig(context: Context, serviceId: Int) {
        AppConfig.grayServiceId = serviceId
    }

    /** The key guard lifted for an incoming call, until its dialog closes. */
    @Suppress("DEPRECATION")
    private var keyguardLock: KeyguardManager.KeyguardLock? = null

    /** Turns the screen on and lifts the key guard, so an incoming call can be seen. */
    @Suppress("DEPRECATION")
    fun wakeUpAndUnlock(context: Context) {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!pm.isInteractive) {
            pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "xiaowei:wakeUp")
                    .acquire(10_000L)
        }
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (km.isKeyguardLocked) {
            keyguardLock = km.newKeyguardLock("xiaowei:unLock").apply { disableKeyguard() }
        }
    }

    /** Puts back the key guard that wakeUpAndUnlock lifted. */
    @Suppress("DEPRECATION")
    fun relockKeyguard() {
        keyguardLock?.reenableKeyguard()
        keyguardLock = null
    }

    /** A time in milliseconds (as text) in the given format. */
    fun stampToDateCommon(stamp: String, format: SimpleDateFormat): String = format.format(Date(stamp.toLong()))

    /** The date in the given format. */
    fun date2String(date: Date, format: SimpleDateFormat): String = format.format(date)

    /** The date that the text gives in the given format (its leading part that the format reads). */
    fun string2Date(text: String, format: SimpleDateFormat): Date = format.parse(text)!!

    /** A time in milliseconds in the given pattern (e.g. "yyyy-MM-dd"). */
    fun transferLongToDate(pattern: String, millis: Long): String = SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(Date(millis))

    /** The bitmap drawn at the given size in pixels. */
    fun scale(bitmap: Bitmap, width: Int, height: Int, filter: Boolean): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, filter)

    /** The bytes as upper-case hex, two digits each (an NFC tag id 0x04 0xA1 gives "04A1"). */
    fun toHexStr(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02X", it) }

    /** Settings of the app's chart and H5 pages: scripts, storage and the app's own files. */
    @Suppress("DEPRECATION")
    fun setWebViewSetting(settings: WebSettings) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    /** Readies a chart WebView: the settings above and the app's ECharts page, whose handlers the callers call. */
    fun initWebView(webView: com.github.lzyzsd.jsbridge.BridgeWebView) {
        setWebViewSetting(webView.settings)
        webView.setDefaultHandler(com.github.lzyzsd.jsbridge.DefaultHandler())
        webView.webChromeClient = android.webkit.WebChromeClient()
        webView.loadUrl("file:///android_asset/sensorWeb/echartSinger.html")
    }

    /** A vertical list layout for a form or list screen. */
    fun setLayoutManager(context: Context, recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    /** Ends the user's session in the app: the alarm and task socket is closed. */
    fun logout(context: Context) {
        SocketUtil.stop()
    }

    /**
     * One location fix (Baidu coordinates, bd09ll): a fix reaches the listener as a point
     * (getSucceed) and as the whole fix (getSucceedTwo); without a fix it is not called.
     */
    fun getCurrentLocation(context: Context, listener: GetLocationListener) {
        val client = LocationClient(context)
        client.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                client.stop()
                if (location == null || location.locType == BDLocation.TypeCriteriaException) return
                listener.getSucceed(LatLng(location.latitude, location.longitude))
                listener.getSucceedTwo(location)
            }
        })
        client.locOption = LocationClientOption().apply {
            setCoorType("bd09ll")
            setScanSpan(0)
            isOpenGps = true
        }
        client.start()
    }

    /** The time stamp (milliseconds) as a day, yyyy-MM-dd. */
    fun stampToDate2(stamp: String): String = stampToDateCommon(stamp, SimpleDateFormat("yyyy-MM-dd", Locale.CHINA))

    /** The address of the point (reverse geocode); a point without one gives no answer. */
    fun getAddressByLatLng(latLng: LatLng, callback: (String) -> Unit) {
        val coder = GeoCoder.newInstance()
        coder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(result: GeoCodeResult?) {}

            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                coder.destroy()
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.address.isNullOrBlank()) return
                callback(result.address)
            }
        })
        coder.reverseGeoCode(ReverseGeoCodeOption().location(latLng))
    }

    /** A "yyyy-MM-dd HH:mm:ss" time. */
    fun strToDateLong(text: String): Date = string2Date(text, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()))

    /** Whether both times fall on the same calendar day. */
    fun isSameDate(date1: Date, date2: Date): Boolean {
        val day = SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault())
        return day.format(date1) == day.format(date2)
    }

    /** A short toast of the string resource, on the application's context. */
    fun showToast(resId: Int) = showToast(Bugly.applicationContext, Bugly.applicationContext?.getString(resId))

    /** Focuses the view and shows the soft keyboard for it. */
    fun showSoftInput(view: android.view.View, activity: android.app.Activity) {
        view.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .showSoftInput(view, 0)
    }

    /** Hides the soft keyboard of the activity's focused view, if it shows. */
    fun hideSoftInput(activity: android.app.Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
    /** A time in milliseconds (as text) as yyyy-MM-dd HH:mm:ss. */
    fun stampToDate(stamp: String): String = stampToDateCommon(stamp, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA))

    /** A vertical list whose rows are parted by a gap of space px in color. */
    fun setLayoutIntManager(context: Context, recyclerView: RecyclerView, space: Int, color: Int) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(context, color, space))
    }

    /** A vertical list whose rows are parted by a gap of space px in color ("#rrggbb"). */
    fun setLayoutManager(context: Context, recyclerView: RecyclerView, space: Int, color: String) =
        setLayoutIntManager(context, recyclerView, space, android.graphics.Color.parseColor(color))
}
