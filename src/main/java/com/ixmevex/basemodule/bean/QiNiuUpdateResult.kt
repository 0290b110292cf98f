package com.ixmevex.basemodule.bean

/**
 * Answer of the file store to an upload: hash and key name the stored file; a missing hash means
 * the upload failed.
 */
data class QiNiuUpdateResult(
    val hash: String? = null,
    val key: String? = null
)
