/*
 * The alarm and normal counts come from the reply and stay null when missing; only title can be
 * set afterwards.
 */
package com.ixmevex.firemodule.bean

/**
 * Alarm and normal counts of one kind of device; title is set by the dialog.
 */
class FoTangTJBean {
    var title: String? = null
    val alarm: Int? = null
    val normal: Int? = null
}
