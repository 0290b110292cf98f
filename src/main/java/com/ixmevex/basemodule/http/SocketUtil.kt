package com.ixmevex.basemodule.http

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixmevex.basemodule.bean.OverallMessage
import com.ixmevex.basemodule.bean.SocketP
import com.ixmevex.basemodule.config.APP_PLAT
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.RouteUtils
import com.orhanobut.logger.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * The message socket of the logged-in user: a web socket to APP_PLAT on the port of the fire
 * login, with the login token in the "token" header. Each message it receives is posted on the
 * EventBus: a task notice ({"p": {...}}) as OverallMessage, anything else (alarm, sense data,
 * video, P2P invite) as SocketP. A dropped connection is opened again after 5 s until close().
 */
object SocketUtil {

    /** Ids of the broadcast and meeting groups whose invite is being answered. */
    val meetingGroup: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    private const val RECONNECT_DELAY = 5000L
    private val client by lazy { OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build() }
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val gson = Gson()
    private var webSocket: WebSocket? = null
    private var started = false

    @Synchronized
    fun start(context: Context) {
        if (started) return
        started = true
        connect()
    }

    @Synchronized
    fun close() {
        started = false
        handler.removeCallbacksAndMessages(null)
        webSocket?.close(1000, null)
        webSocket = null
    }

    @Synchronized
    private fun connect() {
        val bean = RouteUtils.getLoginBean(AppConfig.fireLoginKey)
        if (!started || bean == null) {
            started = false
            return
        }
        val request = Request.Builder()
                .url(APP_PLAT + bean.port)
                .header("token", bean.token ?: "")
                .build()
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                dispatch(text)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                reconnect(webSocket)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Logger.e("socket: ${t.message}")
                reconnect(webSocket)
            }
        })
    }

    private fun reconnect(closed: WebSocket) {
        synchronized(this) {
            if (!started || closed !== webSocket) return
            webSocket = null
        }
        handler.postDelayed({ connect() }, RECONNECT_DELAY)
    }

    /** Posts one received message as its event. */
    fun dispatch(text: String) {
        try {
            val json = JsonParser.parseString(text)
            if (!json.isJsonObject) return
            val event: Any = if (json.asJsonObject.has("p")) {
                gson.fromJson(json, OverallMessage::class.java)
            } else {
                gson.fromJson(json, SocketP::class.java)
            }
            EventBus.getDefault().post(event)
        } catch (e: RuntimeException) {
            Logger.e("socket message: $text")
        }
    }
}
