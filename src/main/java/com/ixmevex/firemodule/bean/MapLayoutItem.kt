/*
 * One device placed on a layout, identified by uuid and named for display.
 */
package com.ixmevex.firemodule.bean

/**
 * A point of a map layout: the device placed there.
 */
class MapLayoutItem {
    val uuid: String? = null
    val name: String? = null
}
