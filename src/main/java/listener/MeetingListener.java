/*
 * Callbacks for a meeting or broadcast. Member changes, the meeting stopping, video surfaces,
 * recordings starting, join and speak requests and category lookups all reach the implementer
 * through these methods.
 */
package listener;

import android.view.SurfaceView;

import entity.MeetingDevice;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * 会议、广播回调
 */
public interface MeetingListener {
    /**
     * @param type 1 加入，0 离开，3、4 成员状态变化
     */
    void groupMemberUpdate(MeetingDevice device, int type);

    void meetingStop();

    void showSurfaceView(SurfaceView surfaceView, boolean self);

    /**
     * Carries the same four values a MeetingFile holds: index, live name, start time and path.
     */
    void startRecord(int index, String liveName, Long startTime, String path);

    /**
     * @param type 1 申请入会，2 取消申请
     */
    void applyJoinMeeting(String peer, String name, int type);

    /**
     * @param type 1 视频发言人，2 音频发言人
     */
    void speakChange(String peer, int type);

    void isAdministrator();

    /**
     * 查询成员类别，回调参数为 category, name, flag
     */
    void getCategory(String uuid, Function3<String, String, String, Unit> callback);

    /**
     * The default methods do nothing, so an implementer overrides only the events it needs; every
     * abstract method above must be written.
     */
    default void event(String act, String data, String render) {
    }

    default void notifyMessage(String content, String from) {
    }

    /**
     * @param type 1 视频，2 音频
     */
    default void applySpeak(String peer, String deviceName, int type) {
    }

    default void meetingResponseMessage(int code, String msg) {
    }
}
