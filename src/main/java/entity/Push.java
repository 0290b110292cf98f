/*
 * Holds the state of one push: its type, status, time and uuid, whether video and audio are pushed
 * with their string arrays, two timers, a listener and a control callback. Apart from stop, every
 * method reads or writes one field without checks, so the object only carries data between its
 * users. stop hands the given push to the ControlListen set through setControlListen, and does
 * nothing while none is set.
 */
package entity;

import listener.PushListener;

public class Push {
    private int type, status;
    private long time;
    private String uuid;
    private CountDownTimer mTimer;
    private PushListener mListener;
    private boolean isVideoPush, isAudioPush;
    private String[] videoStr, audioStr;
    private ControlListen mControlListen;
    /**
     * Kept apart from mTimer, which getCountDownTimer and setCountDownTimer use; the two timers
     * are set and read independently.
     */
    private CountDownTimer heartTimer;//心跳

    public CountDownTimer getHeartTimer() {
        return heartTimer;
    }

    public void setHeartTimer(CountDownTimer heartTimer) {
        this.heartTimer = heartTimer;
    }

    /**
     * Forwards the argument rather than this, so the caller picks which push the control acts on;
     * with no control set the call is silently ignored.
     */
    public void stop(Push push) {
        if (mControlListen != null) {
            mControlListen.stop(push);
        }
    }

    public ControlListen getControlListen() {
        return mControlListen;
    }

    public void setControlListen(ControlListen mControlListen) {
        this.mControlListen = mControlListen;
    }

    public boolean isVideoPush() {
        return isVideoPush;
    }

    public void setVideoPush(boolean videoPush) {
        isVideoPush = videoPush;
    }

    public boolean isAudioPush() {
        return isAudioPush;
    }

    public void setAudioPush(boolean audioPush) {
        isAudioPush = audioPush;
    }

    public String[] getVideoStr() {
        return videoStr;
    }

    public void setVideoStr(String[] videoStr) {
        this.videoStr = videoStr;
    }

    public String[] getAudioStr() {
        return audioStr;
    }

    public void setAudioStr(String[] audioStr) {
        this.audioStr = audioStr;
    }

    public CountDownTimer getCountDownTimer() {
        return mTimer;
    }

    public void setCountDownTimer(CountDownTimer timer) {
        this.mTimer = timer;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PushListener getListener() {
        return mListener;
    }

    public void setListener(PushListener listener) {
        this.mListener = listener;
    }

    /**
     * Callback the owner sets to carry out stop; it receives whatever push was passed to stop.
     */
    public interface ControlListen {
        void stop(Push push);
    }
}
