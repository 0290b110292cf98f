package com.ixmevex.basemodule.bean

import java.io.File

/**
 * A file of a form upload: the local file, or for one already on the server done = true and its
 * key in hash. The upload sets done and hash, progress counts its percent.
 */
data class FileListen(
    var file: File? = null,
    var done: Boolean = false,
    var progress: Int = 0,
    var hash: String? = null
)
