package com.ixmevex.basemodule.bean

import java.io.Serializable

/**
 * One row of an add/edit or detail form (AddBeanAdapter). name is the label and value the text
 * shown; tag is the form key the row edits and extro the raw values behind the shown text (for
 * example [lat, lng]). isMust puts a red asterisk before the label, done shows the value in dark
 * text (gray while not yet filled). textColor 0 keeps that color, icon is a drawable for grid
 * rows, showMsg/showX show the row's message and clear icons, type 1 draws the row with an arrow,
 * isdetail marks a row that only shows a value (a detail, not a form field), isFixed a form field
 * that cannot be changed.
 */
class AddBean(
    var name: String?,
    var value: String = "",
    var tag: String? = null,
    var extro: Array<String?>? = null,
    var textColor: Int = 0,
    var icon: Int? = null,
    var isMust: Boolean = false,
    var done: Boolean = false,
    var showMsg: Boolean = false,
    var showX: Boolean = false,
    var type: Int = 0,
    var isdetail: Boolean = false,
    var isFixed: Boolean = false
) : Serializable {
    /** Forces the gray color even for a filled row, e.g. when the user cleared the text. */
    var showGray: Boolean = false
}
