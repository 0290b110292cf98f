/*
 * Builds the path of every file the app creates from the current time, under a video or picture
 * folder of the app's files directory. getStorageName picks the folder and extension from the
 * type. saveCheckBitmap writes a JPEG to such a path, and setFileSaveBean records a path and type
 * in a FileSaveBean.
 */
package com.ixmevex.basemodule.utils

import android.graphics.Bitmap
import com.ixmevex.basemodule.bean.FileSaveBean
import com.tencent.bugly.Bugly
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Where the app keeps the files it makes: recordings, screenshots and photos.
 */
object FilePathUtils {

    /** 0: a recording (.mp4), 1: a picture (.jpg). */
    private fun directory(type: Int): File {
        val context = Bugly.applicationContext
        // Falls back to internal storage when getExternalFilesDir returns null because external
        // storage is unavailable; mkdirs runs on every call and does nothing when the folder
        // already exists.
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        return File(root, if (type == 0) "video" else "picture").apply { mkdirs() }
    }

    /**
     * A new file path for a recording (type 0) or a picture (type 1), named by the current time.
     */
    @JvmStatic
    fun getStorageName(type: Int): String {
        // Milliseconds in the name keep paths from successive calls distinct; any type other than
        // 0 is treated as a picture.
        val time = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(Date())
        return File(directory(type), time + if (type == 0) ".mp4" else ".jpg").absolutePath
    }

    /** Saves a photo taken for a check as a JPEG file. */
    @JvmStatic
    fun saveCheckBitmap(bitmap: Bitmap): File {
        val file = File(getStorageName(1))
        // Writes a JPEG at quality 90; use closes the stream even when compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Notes in the bean the file a recording is written to and its kind. */
    @JvmStatic
    fun setFileSaveBean(bean: FileSaveBean?, path: String, type: Int) {
        // A null bean means nothing is recorded.
        bean?.path = path
        bean?.type = type
    }
}
