/*
 * Describes one media request (video, audio, talk or recording) to a peer: the uuid, input and
 * channel it targets, its status, type and creation time, and its view, node and video parameters.
 * Session work is not done here: stop, cancel, recording, screenshot and PTZ calls are forwarded
 * to a Control given through setControl. Each of those calls does nothing, or returns false, until
 * a control is set. videoPreview is the one method that calls the SDK directly, building its
 * request from the uuid and videoClassName fields, so both should be set before it is called.
 */
package entity;

import android.view.SurfaceView;

import java.util.Timer;

import listener.RequestListener;

import briletor.pgLibJNINode;

import sdk.P2PSdk;

public class Request {
    public static int VIDEO = 1, AUDIO = 2, CHAT = 3, RECORDING = 4;//业务类型 视频 音频 对讲 录音
    //请求唯一uuid，若为点播终端或转发，则需要传入通话唯一uuid
    private String uuid, userName, videoClassName, extraUuid;
    private int input, channel;//输入号和通道号
    private int status, type;//请求业务，请求类型
    private long requestTime;//请求创建时间
    private Control mControl;//请求状态控制接口
    private RequestListener mListener;
    private boolean isRecording;
    private SurfaceView mSurfaceView;
    private pgLibJNINode mPgLibJNINode;
    private String mGroupName;
    private String[] recordingData;
    private VideoParameter mParameter;
    private String fileName;
    /**
     * Only stored here; scheduling and cancelling it is left to whoever calls setTimer.
     */
    private Timer mTimer;

    public Request() {
    }

    public String getExtraUuid() {
        return extraUuid;
    }

    public void setExtraUuid(String extraUuid) {
        this.extraUuid = extraUuid;
    }

    public Timer getTimer() {
        return mTimer;
    }

    public void setTimer(Timer mTimer) {
        this.mTimer = mTimer;
    }

    public void setGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    public String getGroupName() {
        return mGroupName;
    }

    /**
     * There is no getter, so the control is reached only through the forwarding methods below.
     */
    public void setControl(Control mControl) {
        this.mControl = mControl;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public void setSurfaceView(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }

    /**
     * 发起cancel
     */
    public void stop() {
        // Passes this request so the control knows which request to stop.
        if (mControl != null)
            mControl.stop(this);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 开始录像 录音 传入本地文件地址
     *
     * @param fileName
     */
    public boolean startRecording(String fileName, int codec) {
        // Short-circuits to false when no control is set, so a false result can mean either no
        // control or a start the control refused.
        return mControl != null && mControl.startRecording(fileName, codec);
    }

    /**
     * 截图
     *
     * @param filePath
     */
    public boolean screenshot(String filePath) {
        // Like startRecording, returns false both when no control is set and when the control
        // reports failure.
        return mControl != null && mControl.screenshot(filePath);
    }

    public void stopRecording() {
        if (mControl != null)
            mControl.stopRecording();
    }

    public void cancel() {
        if (mControl != null)
            mControl.cancel();
    }

    /**
     * 云台控制
     *
     * @param mode
     * @param code
     */
    public void ptzControl(int mode, int code) {
        if (mControl != null)
            mControl.ptzControl(mode, code);
    }

    public String[] getRecordingData() {
        return recordingData;
    }

    public void setRecordingData(String[] recordingData) {
        this.recordingData = recordingData;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public pgLibJNINode getPgLibJNINode() {
        return mPgLibJNINode;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public void setPgLibJNINode(pgLibJNINode pgLibJNINode) {
        this.mPgLibJNINode = pgLibJNINode;
    }

    public String getVideoClassName() {
        return videoClassName;
    }

    /**
     * 布局名称，回调呼出时 作为唯一标识并查找布局
     *
     * @param videoClassName
     */
    public void setVideoClassName(String videoClassName) {
        this.videoClassName = videoClassName;
    }

    public VideoParameter getParameter() {
        return mParameter;
    }

    public void setParameter(VideoParameter mParameter) {
        this.mParameter = mParameter;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public RequestListener getListener() {
        return mListener;
    }

    public void setListener(RequestListener listener) {
        this.mListener = listener;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getInput() {
        return input;
    }

    public void setInput(int input) {
        this.input = input;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * 传入数据发起视频预览请求
     *
     * @param data peer{数据} path{保存路径}
     */
    public int videoPreview(String data) {
        // Builds the object argument as (Peer){uuid}(Path){data}; for uuid "abc" and data
        // "/sd/a.jpg" it sends "(Peer){abc}(Path){/sd/a.jpg}" to the object named by
        // videoClassName and returns the SDK's int result unchanged.
        return P2PSdk.getInstance().getDefault().ObjectRequest(videoClassName, 37, "(Peer){" + uuid + "}(Path){" + data + "}", "");
    }

    /**
     * 视频参数
     */
    public static class VideoParameter {
        /**
         * The defaults give a 320 by 240 picture; callers change these public fields directly on
         * an instance.
         */
        public int code = 3, audioCode = 0, format = 0, mode = 7, rate = 40, codeRate = 3, deviceType1 = 5, deviceType2 = 0, width = 320, height = 240;
    }

    /**
     * Implemented by the owner of the session; every control method of Request forwards to it
     * after a null check.
     */
    public interface Control {
        void stop(Request request);

        void ptzControl(int mode, int code);

        boolean startRecording(String path, int codec);

        boolean screenshot(String fileName);

        void stopRecording();

        void cancel();
    }

    /**
     * Plain holder of the fields that address a device: its uuid, an extra uuid, input and channel
     * numbers and a meeting group name.
     */
    public static class Device {
        public String uuid, extraUuid;
        public int input, channel;
        public String meetingGroupName;
    }

}
