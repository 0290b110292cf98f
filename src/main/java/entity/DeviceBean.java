/*
 * The device picked for a broadcast or meeting. Only the nested InfoBean holds data. InfoBean can
 * travel in an Intent or Bundle either as Parcelable or as Serializable. Its parcel form writes
 * the fields in a fixed order, and the Parcel constructor reads them back in that same order. The
 * two input lists are written as lists of DeviceInputBean.InfoBean.VideoBean, so those values must
 * themselves be Serializable to survive. The class has no check beyond that order, so any field
 * that is added must go into both writeToParcel and the constructor at the same position.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 广播、会议中选中的设备
 */
public class DeviceBean {

    /**
     * Both Serializable and Parcelable. Which one is used depends on the putExtra overload the
     * caller picks.
     */
    public static class InfoBean implements Serializable, Parcelable {
        private String uuid, name, type_code;
        private int id, channel;
        /**
         * Both lists hold the same VideoBean type, one for video inputs and one for audio inputs.
         */
        private List<DeviceInputBean.InfoBean.VideoBean> videoList, audioList;

        /**
         * The public no-arg constructor lets code build an instance and fill it through the
         * setters.
         */
        public InfoBean() {
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType_code() {
            return type_code;
        }

        public void setType_code(String type_code) {
            this.type_code = type_code;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public List<DeviceInputBean.InfoBean.VideoBean> getVideoList() {
            return videoList;
        }

        public void setVideoList(List<DeviceInputBean.InfoBean.VideoBean> videoList) {
            this.videoList = videoList;
        }

        public List<DeviceInputBean.InfoBean.VideoBean> getAudioList() {
            return audioList;
        }

        public void setAudioList(List<DeviceInputBean.InfoBean.VideoBean> audioList) {
            this.audioList = audioList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order written here must match the reads in InfoBean(Parcel). Swapping two lines
            // would hand fields the wrong values without any error.
            dest.writeString(uuid);
            dest.writeString(name);
            dest.writeString(type_code);
            dest.writeInt(id);
            dest.writeInt(channel);
            // Each VideoBean is written through its Serializable form. A null list is written as
            // null and comes back as null.
            dest.writeList(videoList);
            dest.writeList(audioList);
        }

        protected InfoBean(Parcel in) {
            uuid = in.readString();
            name = in.readString();
            type_code = in.readString();
            id = in.readInt();
            channel = in.readInt();
            // Read in the same order as written, video first and then audio.
            videoList = readList(in);
            audioList = readList(in);
        }

        @SuppressWarnings("unchecked")
        private static List<DeviceInputBean.InfoBean.VideoBean> readList(Parcel in) {
            // The VideoBean class loader is passed so the serialized entries can be resolved when
            // read back.
            return in.readArrayList(DeviceInputBean.InfoBean.VideoBean.class.getClassLoader());
        }

        /**
         * Parcelable requires this static CREATOR. Android calls it to rebuild an InfoBean from a
         * parcel.
         */
        public static final Creator<InfoBean> CREATOR = new Creator<InfoBean>() {
            @Override
            public InfoBean createFromParcel(Parcel source) {
                return new InfoBean(source);
            }

            @Override
            public InfoBean[] newArray(int size) {
                return new InfoBean[size];
            }
        };
    }
}
