package com.ixmevex.basemodule.bean

/**
 * A local recording being written: its file path and kind (FilePathUtils storage type).
 */
data class FileSaveBean(
    var path: String? = null,
    var type: Int = 0
)
