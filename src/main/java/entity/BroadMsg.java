/*
 * A mutable holder for a broadcast invitation, whose Build assembles its parts into one text line.
 * The parts are a group, video and audio inputs, an optional data segment, the sending device and
 * a save flag. Set the parts first, then call Build. Empty or skipped parts keep their separators,
 * so every message has the same number of segments.
 */
package entity;

/**
 * 广播邀请消息，Build() 生成发给设备的 "0201@0@..." 字符串
 */
public class BroadMsg {
    private String sendDevice;
    private Group group;
    private int type;//1 音视频，2 视频，3 音频
    private Video video;
    private Audio audio;
    /**
     * Appended as a number at the end of the message.
     */
    private int isSave;
    private Data data;

    public BroadMsg() {
    }

    public void setSendDevice(String sendDevice) {
        this.sendDevice = sendDevice;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public void setIsSave(int isSave) {
        this.isSave = isSave;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 0201@0@群号:群名:主持人@视频名:类型:输入号:通道:10:5:0@音频名:0:类型:输入号:通道:10:8:0@数据名:类型@发送设备@是否录像；
     * 纯音频广播不带视频段，纯视频广播不带音频段
     */
    public String Build() {
        // The fixed header always opens the message.
        StringBuilder sb = new StringBuilder("0201@0@");
        // A null group leaves this segment empty, but the separator after it is still written.
        if (group != null) {
            sb.append(group.GroupNumber).append(':').append(group.GroupName).append(':').append(group.compere);
        }
        sb.append('@');
        // Type 3 drops the video segment and type 2 drops the audio segment. Any other type keeps
        // both when set. With type 3, group {8,G,h}, audio {A,1,2,3}, no data, sendDevice d and
        // isSave 0, the result is 0201@0@8:G:h@@A:0:1:2:3:10:8:0@@d@0.
        if (type != 3 && video != null) {
            sb.append(video.videoName).append(':').append(video.Type).append(':').append(video.Number)
                    .append(':').append(video.Channel).append(":10:5:0");
        }
        sb.append('@');
        if (type != 2 && audio != null) {
            // The audio segment has a fixed 0 after its name that the video segment lacks.
            sb.append(audio.audioName).append(":0:").append(audio.Type).append(':').append(audio.Number)
                    .append(':').append(audio.Channel).append(":10:8:0");
        }
        sb.append('@');
        if (data != null) {
            sb.append(data.dataName).append(':').append(data.Type);
        }
        // A null sendDevice or a null name in any part is written as the text null, because that
        // is what StringBuilder does with a null String.
        sb.append('@').append(sendDevice).append('@').append(isSave);
        return sb.toString();
    }

    public static class Group {
        /**
         * The three fields are written in declaration order, joined by colons.
         */
        public String GroupNumber, GroupName, compere;
    }

    public static class Video {
        public String videoName;
        /**
         * Written as name:Type:Number:Channel, followed by a fixed tail.
         */
        public int Type, Number, Channel;
    }

    public static class Audio {
        public String audioName;
        /**
         * Same order as Video, with the extra 0 after the name.
         */
        public int Type, Number, Channel;
    }

    public static class Data {
        public String dataName;
        public int Type;
    }
}
