/*
 * Reports that a push started or failed with a code, and when its audio or video closed.
 */
package listener;

import entity.Push;

/**
 * 推送回调
 */
public interface PushListener {
    void pushSucceed(Push push);

    void pushFailed(int code, String msg);

    void closeAudio(Push push);

    void closeVideo(Push push);
}
