package com.briletor.plugin.android;

import android.content.Context;

/**
 * Stand-in for the plugin's JNI bridge (native up-calls of the vendor's P2P node, not served by any
 * registry). There is no native side: SysGetContext returns the context that
 * briletor.pgLibJNINode.Initialize handed over, and the reports of windows, audio output and video
 * capture are dropped.
 */
public class pgSysJNI {
    private static Context s_Context;

    /**
     * Stand-in only: called by pgLibJNINode.Initialize.
     */
    public static void SetContext(Context context) {
        s_Context = context;
    }

    public static Context SysGetContext(int iReserve) {
        return s_Context;
    }

    public static void AudioOutOnOpen(int iID) {
    }

    public static void AudioOutOnClose(int iID) {
    }

    public static void AudioOutOnPlayed(int iID) {
    }

    public static void WndEventProc(int iWndID, int iMsg, int iParam1, int iParam2) {
    }

    public static void WndBoardOnReport(int iWndID, int iExtID, int iStatus, int[] Point, int iSize) {
    }

    public static void VideoInOnCapture(int iExtID, byte[] data, int iSize) {
    }
}
