/*
 * One page of PropertyBean records; list is null when the reply has none.
 */
package com.ixmevex.firemodule.bean

/**
 * A page of property records.
 */
class PropertyResult {
    val list: ArrayList<PropertyBean>? = null
}
