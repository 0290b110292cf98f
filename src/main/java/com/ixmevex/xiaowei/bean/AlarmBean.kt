/*
 * Holds one alarm record as read by Gson, which maps the SerializedName keys onto fields and fills
 * the private-setter fields by reflection. Being a data class, equality and hashCode use only
 * name.
 */
package com.ixmevex.xiaowei.bean

import com.google.gson.annotations.SerializedName
import com.ixmevex.basemodule.bean.BaseBean
import java.io.Serializable

/**
 * @describe 警报的bean类
 */
data class AlarmBean(val name: String? = null) : BaseBean(), Serializable {
    var fullname: String? = null
        private set

    var flag: String? = null
        private set

    var time: String? = null
        private set

    @SerializedName("subCategoryName")
    var subCategoryName: String? = null
        private set

    @SerializedName("device_name")
    var deviceName: String? = null
        private set

    @SerializedName("event_name")
    var eventName: String? = null
        private set

    /**
     * Nested response entries; stays null when the source JSON has no such key.
     */
    var response:ArrayList<ResponseBean>? = null
        private set
}
