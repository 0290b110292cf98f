/*
 * Keeps at most one OkHttp WebSocket, opened by start() with the login's token header and closed
 * by stop(). start, stop and forget are synchronized on the object, so the socket field and
 * SOCKET_ADDRESS change together. Incoming text is parsed by dispatch on OkHttp's listener thread
 * and posted to the default EventBus, where each subscriber chooses its own thread mode.
 */
package com.ixmevex.basemodule.http

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixmevex.basemodule.bean.OverallMessage
import com.ixmevex.basemodule.bean.SocketP
import com.ixmevex.basemodule.config.APP_PLAT
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.SOCKET_ADDRESS
import com.ixmevex.basemodule.utils.RouteUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus

/**
 * The socket of the logged-in user (APP_PLAT + the login's port). Each message {t, p} the server
 * pushes becomes an event for the screens: worktask and checktask an OverallMessage, the others
 * (alarm, sense, video, p2pMsg) a SocketP.
 */
object SocketUtil {
    /** The meeting groups whose invite was shown already. */
    val meetingGroup = HashSet<String>()
    private var socket: WebSocket? = null

    @Synchronized
    fun start() {
        // Without a stored login there is no token, so nothing connects.
        val bean = RouteUtils.getLoginBean(AppConfig.fireLoginKey) ?: return
        val address = APP_PLAT + bean.port
        // A live socket to the same address is kept; a changed port, e.g. after a new login,
        // cancels the old socket and connects again.
        if (socket != null && SOCKET_ADDRESS == address) return
        socket?.cancel()
        SOCKET_ADDRESS = address
        socket = OkHttpClient().newWebSocket(
            Request.Builder().url(address).header("token", bean.token ?: "").build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    dispatch(text)
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    forget(webSocket)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    forget(webSocket)
                }
            })
    }

    @Synchronized
    private fun forget(webSocket: WebSocket) {
        // Only the current socket is cleared, so a late close or failure of a socket that start()
        // already replaced cannot drop the new one.
        if (socket === webSocket) socket = null
    }

    /** Closes the socket (logout); the next start() connects again. */
    @Synchronized
    fun stop() {
        socket?.cancel()
        socket = null
        SOCKET_ADDRESS = ""
    }

    fun dispatch(text: String) {
        // Text that is not a JSON object makes fromJson throw on the listener thread. A missing p
        // becomes an empty object, so the event still posts, with null fields.
        val data = Gson().fromJson(text, JsonObject::class.java)
        val t = data.get("t")?.asString
        val p = data.getAsJsonObject("p") ?: JsonObject()
        if (t == "worktask" || t == "checktask") {
            EventBus.getDefault().post(OverallMessage(Gson().fromJson(p, OverallMessage.Content::class.java).also { it.t = t }))
        } else {
            EventBus.getDefault().post(Gson().fromJson(p, SocketP::class.java).also { it.t = t })
        }
    }
}
