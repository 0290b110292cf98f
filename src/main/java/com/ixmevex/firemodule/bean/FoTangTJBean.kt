package com.ixmevex.firemodule.bean

/**
 * Alarm and normal counts of one kind of device; title is set by the dialog.
 */
class FoTangTJBean {
    var title: String? = null
    var alarm: Int? = null
    var normal: Int? = null
}
