/*
 * Receives what a remote peer sends: incoming requests, preview and two-way views with their
 * SurfaceView, closings, meeting notices by live name, and broadcast join data with its sender.
 */
package listener;

import android.view.SurfaceView;

import entity.RequestBean;

/**
 * 对方发来的请求、预览和广播消息
 */
public interface P2PMsgListener {
    void receiveRequest(RequestBean requestBean);

    void openPreview(SurfaceView surfaceView, RequestBean requestBean);

    void openDoubleView(SurfaceView surfaceView, RequestBean requestBean);

    void closeRequestBean(RequestBean requestBean);

    void closePreview(SurfaceView surfaceView);

    void meetingMsg(String liveName);

    void joinBroadMsg(String data, String peer);
}
