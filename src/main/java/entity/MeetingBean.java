/*
 * A plain holder for the names that describe a meeting or broadcast: the chair, the video and
 * audio speakers with their display names, the group, and three class names for video, audio and
 * data. It only stores strings. Every field starts null and is returned exactly as set, and
 * nothing ties the speaker ids to their names, so callers must set each pair together.
 */
package entity;

/**
 * 会议/广播的主持人、发言人和直播对象名称
 */
public class MeetingBean {
    private String chairPeer;//主持人
    /**
     * Each speaker is kept as an id and a separate display name. Updating only one of the pair
     * leaves them out of step.
     */
    private String videoChairPeer, videoChairPeerName;//视频发言人
    private String audioChairPeer, audioChairPeerName;//音频发言人
    /**
     * The group the meeting runs in, null until set.
     */
    private String meetingGroup;
    /**
     * Class names for the video, audio and data streams, each set on its own.
     */
    private String meetingVideoClassName, meetingAudioClassName, meetingDataClassName;

    public String getChairPeer() {
        return chairPeer;
    }

    public void setChairPeer(String chairPeer) {
        this.chairPeer = chairPeer;
    }

    public String getVideoChairPeer() {
        return videoChairPeer;
    }

    public void setVideoChairPeer(String videoChairPeer) {
        this.videoChairPeer = videoChairPeer;
    }

    public String getVideoChairPeerName() {
        return videoChairPeerName;
    }

    public void setVideoChairPeerName(String videoChairPeerName) {
        this.videoChairPeerName = videoChairPeerName;
    }

    public String getAudioChairPeer() {
        return audioChairPeer;
    }

    public void setAudioChairPeer(String audioChairPeer) {
        this.audioChairPeer = audioChairPeer;
    }

    public String getAudioChairPeerName() {
        return audioChairPeerName;
    }

    public void setAudioChairPeerName(String audioChairPeerName) {
        this.audioChairPeerName = audioChairPeerName;
    }

    public String getMeetingGroup() {
        return meetingGroup;
    }

    public void setMeetingGroup(String meetingGroup) {
        this.meetingGroup = meetingGroup;
    }

    public String getMeetingVideoClassName() {
        return meetingVideoClassName;
    }

    public void setMeetingVideoClassName(String meetingVideoClassName) {
        this.meetingVideoClassName = meetingVideoClassName;
    }

    public String getMeetingAudioClassName() {
        return meetingAudioClassName;
    }

    public void setMeetingAudioClassName(String meetingAudioClassName) {
        this.meetingAudioClassName = meetingAudioClassName;
    }

    public String getMeetingDataClassName() {
        return meetingDataClassName;
    }

    public void setMeetingDataClassName(String meetingDataClassName) {
        this.meetingDataClassName = meetingDataClassName;
    }
}
