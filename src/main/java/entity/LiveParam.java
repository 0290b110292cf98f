/*
 * A plain bean with four integer live settings, each 0 until set and never checked.
 */
package entity;

/**
 * 直播视频参数
 */
public class LiveParam {
    /**
     * The same four fields that BroadParam carries.
     */
    private int code, mode, rate, bitRate;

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
}
