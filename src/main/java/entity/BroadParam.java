/*
 * A plain bean for broadcast live settings: the four integers LiveParam also has, plus four names.
 * Nothing is checked or derived. Numbers stay 0 and names stay null until they are set.
 */
package entity;

/**
 * 广播直播参数
 */
public class BroadParam {
    /**
     * The same four integers as LiveParam, each defaulting to 0.
     */
    private int code, mode, rate, bitRate;
    /**
     * Any name that is never set stays null.
     */
    private String liveName, audioName, groupName, dataName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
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
}
