package com.briletor.plugin.android;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for the plugin's shared audio output thread (vendor P2P plugin, not served by any
 * registry): one handler thread, counted per user, ended by the last release.
 */
public class pgSysAudioHandler {
    private static HandlerThread s_Thread;
    private static Handler s_Handler;
    private static int s_iRef = 0;

    public static synchronized Handler OutputHandlerGet() {
        if (s_Thread == null) {
            s_Thread = new HandlerThread("pgSysAudioOut");
            s_Thread.start();
            s_Handler = new Handler(s_Thread.getLooper());
        }
        s_iRef++;
        return s_Handler;
    }

    public static synchronized void OutputHandlerRelease() {
        if (s_iRef > 0 && --s_iRef == 0) {
            s_Thread.quit();
            s_Thread = null;
            s_Handler = null;
        }
    }
}
