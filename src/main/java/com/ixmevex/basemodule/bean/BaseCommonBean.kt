package com.ixmevex.basemodule.bean

import java.io.Serializable

/**
 * A picked item in a list widget (LinerLayoutAdapter shows name) and the device record of
 * device/device/getDevice. id is the item key sent back to the server, flag the target it stands
 * for, uuid the device id, value and path extra values of the item; category and sub_category
 * are the kinds of a picked device, type the kind of the row.
 */
data class BaseCommonBean(
    var id: String = "",
    var name: String = "",
    var uuid: String? = null,
    var flag: String? = null,
    var value: String? = null,
    var path: String? = null,
    var category: String? = null,
    var sub_category: String? = null,
    var type: String? = null
) : Serializable
