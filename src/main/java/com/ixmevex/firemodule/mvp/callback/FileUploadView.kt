package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.firemodule.bean.WorkReceive
import com.ixmevex.net.bean.HttpResult

/**
 * A form that uploads its files and then submits (BaseAddActivity), as FileUploadPresenter calls
 * it.
 */
interface FileUploadView {
    /** One more file is stored; progress is its share (100 a file). */
    fun uploadProgress(progress: Int)

    /** A file could not be stored; the submit does not happen. */
    fun uploadFailed(msg: String?)

    /** The answer of the submit. */
    fun submitComplete(result: HttpResult<Void>)

    /** The default receivers of a work order made from an alarm. */
    fun getDefaulWorkReceiveComplete(result: HttpResult<ArrayList<WorkReceive>>) {}
}
