// Stand-in for JsBridge's DefaultHandler (com.github.lzyzsd:jsbridge): takes the page's messages and answers with
// an empty reply.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        // This stub replies with an empty string, unlike JsBridge's DefaultHandler, which replies
        // with a fixed text of its own.
        if (function != null) function.onCallBack("");
    }
}
