package com.ixmevex.basemodule.bean

/**
 * A filter row of a list: label, chosen value (null for all) and the request key it sets.
 */
data class FilterBean(
    var name: String,
    var value: String?,
    var parameters: String
)
