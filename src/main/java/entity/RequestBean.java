/*
 * Carries one request through the app and across Parcel boundaries: the peer, video and audio
 * status and string arrays, live and broadcast parameters, recording state, device name and a
 * priority type. Control work is delegated: stop, ptzControl, startRecording, screenshot,
 * stopRecording and handler go to the ControlListen, and cancel goes to the CancelListener. Each
 * of these does nothing, returns false or returns null when its listener is absent. writeToParcel
 * and the Parcel constructor copy only the plain fields, so a bean rebuilt from a Parcel has no
 * listeners, node, live or broadcast parameters, category or local path.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import briletor.pgLibJNINode;

public class RequestBean implements Parcelable {
    private BroadParam mBroadParam;
    private String peer;
    private int videoStatus, audioStatus;
    private String[] videoStr, audioStr, liveStr;
    private String videoName, audioName, category, localPath;
    private long time;
    private CancelListener mCancelListener;
    /**
     * volatile, so the reference stored by setLiveParam is seen by reads on other threads without
     * extra locking.
     */
    private volatile LiveParam mLiveParam;
    private pgLibJNINode mNode;
    private boolean isRecording;
    /**
     * Shared by setmControlListen and setControlListen and by both getters, so either pair reads
     * and writes the same listener.
     */
    private ControlListen mControlListen;
    private String sObjec;//数据
    private String deviceName;//设备名称
    private int type;//优先级

    public String getsObjec() {
        return sObjec;
    }

    public void setsObjec(String sObjec) {
        this.sObjec = sObjec;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public BroadParam getBroadParam() {
        return mBroadParam;
    }

    public void setBroadParam(BroadParam broadParam) {
        this.mBroadParam = broadParam;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public void setCancelListener(CancelListener listener) {
        this.mCancelListener = listener;
    }

    public pgLibJNINode getNode() {
        return mNode;
    }

    public void setNode(pgLibJNINode node) {
        mNode = node;
    }

    public void cancel() {
        if (mCancelListener != null)
            mCancelListener.onCancel();
    }

    public void stop(RequestBean mRequest) {
        // Sends what code 3 with the given bean through the listener's handler, the same path
        // handler uses for any code; the returned object is dropped.
        if (mControlListen != null)
            mControlListen.handler(3, mRequest);
    }

    public void ptzControl(int mode, int code) {
        if (mControlListen != null)
            mControlListen.ptzControl(mode, code);
    }

    public boolean startRecording(String path) {
        // Returns false both when no listener is set and when the listener reports failure.
        return mControlListen != null && mControlListen.startRecording(path);
    }

    public boolean screenshot(String path) {
        return mControlListen != null && mControlListen.screenshot(path);
    }

    public void stopRecording() {
        if (mControlListen != null)
            mControlListen.stopRecording();
    }

    public interface ControlListen {
        void ptzControl(int mode, int code);

        Object handler(int what, RequestBean mRequest);

        boolean startRecording(String path);

        boolean screenshot(String path);

        void stopRecording();
    }

    public ControlListen getmControlListen() {
        return mControlListen;
    }

    public void setmControlListen(ControlListen controlListen) {
        this.mControlListen = controlListen;
    }

    public Object handler(int what, RequestBean mRequest) {
        // Returns null both when no listener is set and when the listener itself returns null, so
        // callers cannot tell those cases apart.
        if (mControlListen != null)
            return mControlListen.handler(what, mRequest);
        return null;
    }

    public String[] getLiveStr() {
        return liveStr;
    }

    public void setLiveStr(String[] liveStr) {
        this.liveStr = liveStr;
    }

    public LiveParam getLiveParam() {
        return mLiveParam;
    }

    public void setLiveParam(LiveParam liveParam) {
        this.mLiveParam = liveParam;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setControlListen(ControlListen controlListen) {
        this.mControlListen = controlListen;
    }

    public ControlListen getControlListen() {
        return mControlListen;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public int getAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(int audioStatus) {
        this.audioStatus = audioStatus;
    }

    public interface CancelListener {
        void onCancel();
    }

    public RequestBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.peer);
        dest.writeInt(this.videoStatus);
        dest.writeInt(this.audioStatus);
        dest.writeStringArray(this.videoStr);
        dest.writeStringArray(this.audioStr);
        dest.writeStringArray(this.liveStr);
        dest.writeString(this.videoName);
        dest.writeString(this.audioName);
        dest.writeLong(this.time);
        // The flag is stored as byte 1 or 0, and the constructor treats any non-zero byte as true.
        dest.writeByte(this.isRecording ? (byte) 1 : (byte) 0);
        dest.writeString(this.sObjec);
        dest.writeString(this.deviceName);
        dest.writeInt(this.type);
    }

    protected RequestBean(Parcel in) {
        this.peer = in.readString();
        this.videoStatus = in.readInt();
        this.audioStatus = in.readInt();
        // createStringArray gives null back when writeStringArray was given null, so null arrays
        // survive the round trip.
        this.videoStr = in.createStringArray();
        this.audioStr = in.createStringArray();
        this.liveStr = in.createStringArray();
        this.videoName = in.readString();
        this.audioName = in.readString();
        this.time = in.readLong();
        this.isRecording = in.readByte() != 0;
        this.sObjec = in.readString();
        this.deviceName = in.readString();
        this.type = in.readInt();
    }

    /**
     * Used by the platform to rebuild beans and arrays of them; newArray only allocates, leaving
     * every slot null.
     */
    public static final Creator<RequestBean> CREATOR = new Creator<RequestBean>() {
        @Override
        public RequestBean createFromParcel(Parcel source) {
            return new RequestBean(source);
        }

        @Override
        public RequestBean[] newArray(int size) {
            return new RequestBean[size];
        }
    };
}
