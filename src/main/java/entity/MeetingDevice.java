/*
 * A meeting member, identified by uuid and name, with the input and output ports it uses. The
 * ports are boxed Integers, so a port that is never set stays null rather than 0. Callers that
 * unbox one into an int must set it first, or call setPersonParameter. The current flag marks the
 * member picked as the input source. The class is Serializable so members can be passed between
 * screens.
 */
package entity;

import java.io.Serializable;

/**
 * 会议成员及其输入、输出口
 */
public class MeetingDevice implements Serializable {
    private String uuid, category, deviceName, flag;
    /**
     * Audio and video inputs with their channels. Each stays null until set.
     */
    private Integer aInput, aInputChannel, vInput, vInputChannel;
    /**
     * Audio and video outputs with their channels, which are also null until set.
     */
    private Integer aOut, aOutChannel, vOut, vOutChannel;
    private boolean current;//当前选中的输入源

    /**
     * 个人成员只有 0 号输入、输出口
     */
    public void setPersonParameter() {
        // Fills all eight ports with 0, inputs and outputs alike, replacing whatever values were
        // set before.
        aInput = 0;
        aInputChannel = 0;
        vInput = 0;
        vInputChannel = 0;
        aOut = 0;
        aOutChannel = 0;
        vOut = 0;
        vOutChannel = 0;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Returns a boxed value that may be null. Unboxing it into an int throws when it was never
     * set.
     */
    public Integer getAInput() {
        return aInput;
    }

    public void setAInput(Integer aInput) {
        this.aInput = aInput;
    }

    public Integer getAInputChannel() {
        return aInputChannel;
    }

    public void setAInputChannel(Integer aInputChannel) {
        this.aInputChannel = aInputChannel;
    }

    public Integer getVInput() {
        return vInput;
    }

    public void setVInput(Integer vInput) {
        this.vInput = vInput;
    }

    public Integer getVInputChannel() {
        return vInputChannel;
    }

    public void setVInputChannel(Integer vInputChannel) {
        this.vInputChannel = vInputChannel;
    }

    public Integer getAOut() {
        return aOut;
    }

    public void setAOut(Integer aOut) {
        this.aOut = aOut;
    }

    public Integer getAOutChannel() {
        return aOutChannel;
    }

    public void setAOutChannel(Integer aOutChannel) {
        this.aOutChannel = aOutChannel;
    }

    public Integer getVOut() {
        return vOut;
    }

    public void setVOut(Integer vOut) {
        this.vOut = vOut;
    }

    public Integer getVOutChannel() {
        return vOutChannel;
    }

    public void setVOutChannel(Integer vOutChannel) {
        this.vOutChannel = vOutChannel;
    }

    /**
     * Named getCurrent rather than isCurrent, so bean tools that look for the is prefix will not
     * pair it with setCurrent.
     */
    public boolean getCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
