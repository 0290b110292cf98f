package com.ixmevex.firemodule.bean

/**
 * A page of property records.
 */
class PropertyResult {
    var list: ArrayList<PropertyBean>? = null
}
