/*
 * A Serializable choice with a label, a value and a mutable selection flag.
 */
package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * A choice of a filter or spinner: its label and value, and whether it is selected.
 */
class SelectBean(var isSelect: Boolean, val title: String, val value: String) : Serializable {
    /**
     * Builds an unselected choice.
     */
    constructor(title: String, value: String) : this(false, title, value)
}
