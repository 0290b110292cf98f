/*
 * Reports a request's success with its view, its failure with a message and code, and its close.
 */
package listener;

import android.view.SurfaceView;

import entity.Request;

/**
 * 请求回调；音频、对讲以外的请求成功时 SurfaceView 为 null
 */
public interface RequestListener {
    void requestSucceed(Request request, SurfaceView surfaceView);

    void requestFailed(String msg, int code);

    void close(Request request);
}
