/*
 * Mutable row model: SingleChoiceAdapter reads name and checked on every bind.
 */
package com.draleno.xiaoqianxindialog.domain

/**
 * One row of a SingleChoiceDialog.
 */
class SingleChoiceItem {
    var name: String? = null
    var checked: Boolean = false
}
