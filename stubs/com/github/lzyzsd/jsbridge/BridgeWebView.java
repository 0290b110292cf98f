// Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge). When a page has loaded, a small script defines
// window.WebViewJavascriptBridge (registerHandler(name, fn(data, reply)), send(data, fn(answer))) and fires the
// document event 'WebViewJavascriptBridgeReady'; callHandler messages wait until then and go to the page's
// registered handlers, whose replies come back to the CallBackFunction. send() goes to the default handler.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    /**
     * This page script offers only registerHandler and send, while the library's own script also
     * defines init and callHandler, so a page that calls those gets an error with this stub.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},answers={},n=0;"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "send:function(data,fn){var id='';if(fn){id='js_'+(++n);answers[id]=fn;}"
            + "AndroidBridge.send(id,data==null?null:String(data));},"
            + "_fromNative:function(m){if(m.responseId){var a=answers[m.responseId];delete answers[m.responseId];"
            + "if(a)a(m.responseData);return;}var h=handlers[m.handlerName];if(h)h(m.data,function(d){"
            + "if(m.callbackId)AndroidBridge.respond(m.callbackId,d==null?null:String(d));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final List<JSONObject> waiting = new ArrayList<>();
    private boolean ready;
    private long lastId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void respond(String callbackId, String data) {
                post(() -> {
                    CallBackFunction function = callbacks.remove(callbackId);
                    if (function != null) function.onCallBack(data);
                });
            }

            @JavascriptInterface
            public void send(String responseId, String data) {
                post(() -> defaultHandler.handler(data, responseId.isEmpty() ? null : answer -> {
                    try {
                        dispatch(new JSONObject().put("responseId", responseId).put("responseData", answer));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }));
            }
        }, "AndroidBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ready = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                evaluateJavascript(BRIDGE_JS, null);
                ready = true;
                for (JSONObject message : waiting) dispatch(message);
                waiting.clear();
            }
        });
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler of that name; the callback, if any, gets its reply. Any thread may call. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        try {
            JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", data);
            if (callBack != null) {
                String id = "java_" + (++lastId);
                message.put("callbackId", id);
                post(() -> callbacks.put(id, callBack));
            }
            // Posting lets a call from any thread reach the page here, whereas the library's
            // dispatch loads a message only when called on the main thread and otherwise drops it.
            post(() -> dispatch(message));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void dispatch(JSONObject message) {
        if (!ready) {
            waiting.add(message);
            return;
        }
        evaluateJavascript("WebViewJavascriptBridge._fromNative(" + message + ");", null);
    }
}
