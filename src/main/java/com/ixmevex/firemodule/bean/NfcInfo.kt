package com.ixmevex.firemodule.bean

/**
 * What an NFC tag is bound to: type p (patrol point), f (facility) or d (device), and the record.
 */
class NfcInfo {
    var type: String? = null
    var info: FireBean = FireBean()
}
