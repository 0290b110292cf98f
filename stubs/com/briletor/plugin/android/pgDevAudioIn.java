package com.briletor.plugin.android;

/**
 * Stand-in for the plugin's external audio input (vendor P2P plugin): the app hands PCM from a
 * file to the native node through RecordProc. The node stand-in carries no media, so the samples
 * are dropped; the callback that the node would open is kept.
 */
public class pgDevAudioIn {
    private static OnCallback s_Callback;

    public static void SetCallback(OnCallback callback) {
        s_Callback = callback;
    }

    public static int RecordProc(int iDevID, byte[] data, int iOffset, int iDuration) {
        return 0;
    }

    public interface OnCallback {
        int Open(int iSampleRate, int iBits, int iSamples, int iChannels, int iVgVal);

        void Close(int iEvent);
    }
}
