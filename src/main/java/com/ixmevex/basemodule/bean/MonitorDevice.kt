/*
 * Holds one monitor device, possibly linked to other devices: lists of related audio and video
 * devices plus four single nested devices. It can be sent through Android Parcels or Java
 * serialization. Parcel support is symmetric: writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, and nested devices recurse through CREATOR.
 */
package com.ixmevex.basemodule.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class MonitorDevice(
    var uuid: String = "",
    val flag: String = "",
    var name: String = "",
    val fullname: String = "",
    val category: String = "",
    val sub_category: String = "",
    val isonline: Int = 0,
    val child: Int = 0,
    var check: Boolean = false,
    var showX:Boolean = true,//默认显示，可以选择取消

    var audioList: ArrayList<MonitorDevice>? = null,//关联音频
    var videoList: ArrayList<MonitorDevice>? = null,//关联视频

    var ai: MonitorDevice? = null,
    var ao: MonitorDevice? = null,
    var vi: MonitorDevice? = null,
    var vo: MonitorDevice? = null
) : Parcelable, Serializable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans come back true only
     * for 1, so any other int reads as false. A list written as null reads back as null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        1 == source.readInt(),
        1 == source.readInt(),
        source.createTypedArrayList(CREATOR),
        source.createTypedArrayList(CREATOR),
        source.readParcelable<MonitorDevice>(MonitorDevice::class.java.classLoader),
        source.readParcelable<MonitorDevice>(MonitorDevice::class.java.classLoader),
        source.readParcelable<MonitorDevice>(MonitorDevice::class.java.classLoader),
        source.readParcelable<MonitorDevice>(MonitorDevice::class.java.classLoader)
        ) {
    }

    /**
     * Leaves out child, showX and the four nested devices. The two lists print each element's own
     * toString.
     */
    override fun toString(): String {
        return "MonitorDevice(uuid='$uuid', flag='$flag', name='$name', fullname='$fullname', category='$category', sub_category='$sub_category', isonline=$isonline, check=$check, audioList=$audioList, videoList=$videoList)"
    }

    /**
     * Adding or reordering a field here needs the same change in the Parcel constructor, or every
     * later field is read into the wrong slot.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uuid)
        dest.writeString(flag)
        dest.writeString(name)
        dest.writeString(fullname)
        dest.writeString(category)
        dest.writeString(sub_category)
        dest.writeInt(isonline)
        dest.writeInt(child)
        dest.writeInt((if (check) 1 else 0))
        dest.writeInt((if (showX) 1 else 0))
        dest.writeTypedList(audioList)
        dest.writeTypedList(videoList)
        dest.writeParcelable(ai,0)
        dest.writeParcelable(ao,0)
        dest.writeParcelable(vi,0)
        dest.writeParcelable(vo,0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MonitorDevice> =
            object : Parcelable.Creator<MonitorDevice> {
                override fun createFromParcel(source: Parcel): MonitorDevice =
                    MonitorDevice(source)

                override fun newArray(size: Int): Array<MonitorDevice?> = arrayOfNulls(size)
            }
    }
}
