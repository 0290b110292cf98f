/*
 * An NFC binding reply: type gives the kind of record, and info holds it, starting as an empty
 * FireBean rather than null.
 */
package com.ixmevex.firemodule.bean

/**
 * What an NFC tag is bound to: type p (patrol point), f (facility) or d (device), and the record.
 */
class NfcInfo {
    val type: String? = null
    val info: FireBean = FireBean()
}
