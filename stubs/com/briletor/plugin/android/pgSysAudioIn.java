package com.briletor.plugin.android;

/**
 * Stand-in for the plugin's audio capture (vendor P2P plugin, driven by the native node). The node
 * stand-in carries no media and never opens the capture, so no input is ever open and the output's
 * poll callback is only kept.
 */
public class pgSysAudioIn {
    private static OutCallback s_OutCallback;

    public static boolean IsInputOpened() {
        return false;
    }

    public static void SetOutCallback(OutCallback callback) {
        s_OutCallback = callback;
    }

    public interface OutCallback {
        boolean OnPoll();
    }
}
