package com.ixmevex.firemodule.mvp.view

/**
 * A fire form (BaseAddActivity) as FileUploadPresenter calls it: the upload's progress, and the
 * answer to the form's submit.
 */
interface FileUploadView {
    /** One more file is on the file host (100 per file). */
    fun uploadProgress(progress: Int)

    /** A file could not be uploaded; nothing was submitted. */
    fun uploadFailed(msg: String?)

    /** The form was stored; msg is the server's message. */
    fun submitSucceed(msg: String?)

    fun submitFailed(msg: String?)
}
