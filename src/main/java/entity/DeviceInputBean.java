/*
 * Holds the input-port type that device and meeting lists refer to. Only the nested VideoBean
 * carries data, and it is Serializable so it can travel inside DeviceBean.InfoBean's parcel.
 */
package entity;

import java.io.Serializable;

/**
 * 设备输入源
 */
public class DeviceInputBean {

    /**
     * A container that only namespaces VideoBean.
     */
    public static class InfoBean {

        /**
         * 一个输入口：id 为输入号，channel 为通道号
         */
        public static class VideoBean implements Serializable {
            /**
             * Both numbers default to 0 until set. The same type is used for audio inputs as well
             * as video inputs.
             */
            private int id, channel;
            /**
             * The uuid and name of the device this input belongs to. Both stay null until set.
             */
            private String uuid, name;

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
        }
    }
}
