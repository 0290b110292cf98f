/*
 * Carries the channel and group names of a broadcast invite between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor write and read the same ten values in the
 * same order, and CREATOR rebuilds the object on the receiving side. Getters and setters only
 * store and return the fields.
 */
package com.ixmevex.basemodule.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BroadcastInviteMsg implements Parcelable {
    /**
     * 直播名称
     */
    private String liveName;
    /**
     * 通话用户唯一标识符
     */
    private String peer;
    /**
     * 语音群名称
     */
    private String audioName;
    /**
     * 组播组名称
     */
    private String groupName;
    /**
     * 数据传输通道id
     */
    private String dataName;
    /**
     * 客户的角色
     */
    private int type;
    /**
     * 主设备的用户id
     */
    private String deviceName;

    /**
     * 客户端类别
     */
    private String category="person";

    /**
     * 视频广播的语音通道id
     */
    private String mVideoSpeakName;

    /**
     * 语音广播的语音通道id
     */
    private String mAudioSpeakName;

    public String getmVideoSpeakName() {
        return mVideoSpeakName;
    }

    public void setmVideoSpeakName(String mVideoSpeakName) {
        this.mVideoSpeakName = mVideoSpeakName;
    }

    public void setmAudioSpeakName(String mAudioSpeakName) {
        this.mAudioSpeakName = mAudioSpeakName;
    }

    public String getmAudioSpeakName() {
        return mAudioSpeakName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    /**
     * Used when building an invite in code. Every field except category starts as null, or 0 for
     * type.
     */
    public BroadcastInviteMsg(){}



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values have no names, only position. This order (five strings, the int type, then
        // four strings) must match the constructor below exactly, or every later field is read
        // into the wrong place.
        dest.writeString(this.liveName);
        dest.writeString(this.peer);
        dest.writeString(this.audioName);
        dest.writeString(this.groupName);
        dest.writeString(this.dataName);
        dest.writeInt(this.type);
        dest.writeString(this.deviceName);
        dest.writeString(this.category);
        dest.writeString(this.mVideoSpeakName);
        dest.writeString(this.mAudioSpeakName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Reads the values back in the order writeToParcel wrote them. Adding a field means adding it
     * at the same position in both methods.
     */
    protected BroadcastInviteMsg(Parcel in) {
        this.liveName = in.readString();
        this.peer = in.readString();
        this.audioName = in.readString();
        this.groupName = in.readString();
        this.dataName = in.readString();
        this.type = in.readInt();
        this.deviceName = in.readString();
        // A null written for category comes back as null here. It does not fall back to "person".
        this.category=in.readString();
        this.mVideoSpeakName = in.readString();
        this.mAudioSpeakName = in.readString();
    }

    /**
     * Android looks up a static field with this exact name to recreate the object from a Parcel.
     */
    public static final Parcelable.Creator<BroadcastInviteMsg> CREATOR = new Parcelable.Creator<BroadcastInviteMsg>() {
        @Override
        public BroadcastInviteMsg createFromParcel(Parcel source) {
            return new BroadcastInviteMsg(source);
        }

        @Override
        public BroadcastInviteMsg[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new BroadcastInviteMsg[size];
        }
    };
}
