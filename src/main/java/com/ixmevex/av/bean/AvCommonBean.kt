/*
 * MeetingActivity.getCategory passes these to its callback in the order category, name, flag.
 */
package com.ixmevex.av.bean

/**
 * A device or person as device/device/getDevice returns it: category ("person" for a user's
 * phone), name and flag.
 */
class AvCommonBean {
    var category: String = ""
    var name: String = ""
    var flag: String = ""
}
