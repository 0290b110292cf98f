package com.ixmevex.firemodule.adapter

/**
 * One entry of a function list or grid shown by FunctionAdapter: its text, its type key (which
 * also names its icon, "fire_<type>"), whether it is the selected one, and a fixed icon.
 */
open class FunctionItem(
    var text: String,
    var type: String,
    var selected: Boolean? = false,
    var icon: Int? = null
)
