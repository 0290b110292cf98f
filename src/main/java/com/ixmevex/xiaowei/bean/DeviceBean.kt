/*
 * Holds one device's data as read by Gson, which maps the SerializedName keys to fields and fills
 * the private-setter fields by reflection. Only name, uuid, category, subCategory, isOnline,
 * isAlarm, protected and previewPic can be changed by app code. As a data class, equals, hashCode
 * and copy cover name alone, so two devices with the same name compare equal even when their uuid
 * differs.
 */
package com.ixmevex.xiaowei.bean

import com.google.gson.annotations.SerializedName
import com.ixmevex.basemodule.bean.BaseBean
import java.io.Serializable

/**
 * @describe 设备的数据model
 */
data class DeviceBean(var name: String) : BaseBean(), Serializable {
    var flag: String? = null
        private set
    var fullname: String? = null
        private set

    var uuid: String? = null

    var lat: String? = null
        private set

    var lng: String? = null
        private set
    var address: String? = null
        private set

    var tag: String? = null
        private set

    var offalarm: String? = null
        private set

    var cj: String? = null
        private set

    var xh: String? = null
        private set

    var category: String? = null

    @SerializedName("sub_category_name")
    var subCategoryName: String? = null
        private set

    @SerializedName("sub_category")
    var subCategory: String? = null

    @SerializedName("cj_name")
    var cjName: String? = null
        private set

    @SerializedName("xh_name")
    var xhName: String? = null
        private set

    @SerializedName("enddate")
    var endDate: String? = null
        private set

    @SerializedName("category_name")
    var categoryName: String? = null
        private set
    /**
     * Nullable Int, so a missing key reads as null rather than zero.
     */
    @SerializedName("isonline")
    var isOnline: Int? = null
    @SerializedName("isalarm")
    var isAlarm: Int? = null
    var protected: Int? = null
    var previewPic: String? = null
}
