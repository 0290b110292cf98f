/*
 * One log entry of any kind; every field but type comes only from parsing, and imgs lists the
 * entry's image references.
 */
package com.ixmevex.firemodule.bean

/**
 * A work, alarm or check log of the GIS log dialog; type is set from its group.
 */
class FoTangLog {
    /**
     * Mutable so the screen can stamp each entry with its group's value after parsing.
     */
    var type: String? = null
    val name: String? = null
    val event: String? = null
    val workno: String? = null
    val desc: String? = null
    val time: String? = null
    val address: String? = null
    val checker_name: String? = null
    val result: String? = null
    val imgs: ArrayList<String>? = null
}
