/*
 * The presenter behind add and edit forms that carry files. upload first fetches an upload token,
 * then stores the pending files one after another on the file host, writing each returned hash
 * into its FileListen. Only after every file is stored does it fill the form keys and call submit.
 * Uploads live in their own container so cancelUpload can stop them without touching other
 * requests.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.bean.FileListen
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.mvp.callback.FileUploadView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Submits a form (add: mode 1, edit: the record's id is sent as id), storing its files on the
 * file host first. A single file goes into the form under its key; the files of a list go under
 * the file key, fileKey[0], fileKey[1], ... in order, a file already stored keeping its key.
 */
class FileUploadPresenter(view: FileUploadView) : BasePresenter<FileUploadView>(view) {

    /**
     * The prefix of the indexed keys used for list uploads; it stays "imgs" unless setFileKey is
     * called before upload.
     */
    private var fileKey = "imgs"
    /**
     * Kept apart from the base disposables so cancelUpload can clear only the uploads.
     */
    private val uploads = CompositeDisposable()

    /** The form key of the files of a list ("list" uploads). */
    fun setFileKey(key: String) {
        fileKey = key
    }

    /**
     * Stores the files that are not yet stored, then submits map to url; key "list" puts all files
     * under the file key, any other key takes the first file's key.
     */
    fun upload(files: ArrayList<FileListen>, url: String?, map: ArrayMap<String, String?>, mode: Int, id: Int?, key: String) {
        val service = BaseCommonApiService.getService()
        // A failed token reply throws with its message, which ends the chain in uploadFailed and
        // skips the submit.
        uploads.add(service.getUpToken()
                .compose(RxSchedulers.ioToIo())
                .flatMap { token ->
                    if (!token.isStatus) throw IllegalStateException(token.msg)
                    // Skips files already done or without a local file, and concatMap stores the
                    // rest one at a time in list order; if nothing is left, the chain completes at
                    // once and goes straight to submit.
                    Observable.fromIterable(files.filter { !it.done && it.file != null })
                            .concatMap { file ->
                                val params = ArrayMap<String, RequestBody>()
                                // The filter above guarantees that file is non-null here.
                                params["file"] = RequestBody.create(MediaType.parse("multipart/form-data"), file.file!!)
                                // The same token goes along with every file.
                                params["token"] = RequestBody.create(MediaType.parse("text/plain"), token.data.upToken)
                                // A reply without hash throws an exception with no message, so
                                // uploadFailed gets null; otherwise the FileListen is updated in
                                // place, so a later upload call skips the files already stored.
                                BaseCommonApiService.getService("", "").upLoadFile(params).map { stored ->
                                    file.hash = stored.hash ?: throw IllegalStateException()
                                    file.done = true
                                    file.progress = 100
                                    file
                                }
                            }
                }
                .compose(RxSchedulers.ioToMain())
                .subscribe({ view?.uploadProgress(100) }, { view?.uploadFailed(it.message) }, {
                    // Runs only on completion, after every pending file was stored; onNext before
                    // this reports 100 through uploadProgress for each stored file.
                    if (key == "list") {
                        // The index runs over all files, whether stored earlier or now; with three
                        // files where the second was stored before, imgs[0], imgs[1] and imgs[2]
                        // get their three hashes.
                        files.forEachIndexed { i, file -> map["$fileKey[$i]"] = file.hash }
                    } else {
                        // Only the first file counts here; an empty list puts null under key.
                        map[key] = files.firstOrNull()?.hash
                    }
                    // mode is passed as text, so submit compares it with "1".
                    submit(url, map, mode.toString(), id)
                }))
    }

    /** Stops the uploads in progress; nothing is submitted. */
    fun cancelUpload() {
        // clear disposes the running uploads but keeps the container usable for a later upload,
        // unlike dispose.
        uploads.clear()
    }

    /** Posts the form; an edit (mode other than 1) sends the record's id. */
    fun submit(url: String?, map: ArrayMap<String, String?>, mode: String, id: Int?) {
        // Add mode (1) never sends id; other modes send it only when it is non-null.
        if (mode != "1" && id != null) {
            map["id"] = id.toString()
        }
        disposables.add(ApiServiceFactory.getCommonService().submit(url ?: "", map)
                .compose(RxSchedulers.ioToMain())
                .subscribe({ view?.submitComplete(it) }, {
                    // A network error still reaches submitComplete, as a fresh result carrying
                    // just the error message.
                    view?.submitComplete(HttpResult<Void>().apply { msg = it.message })
                }))
    }

    /** The default receivers of a work order made from the alarm id. */
    fun getDefaulWorkReceive(id: Int?) {
        // Errors are only printed; the view gets no call.
        disposables.add(ApiServiceFactory.getAlarmService().getDefaulWorkReceive(id)
                .compose(RxSchedulers.ioToMain())
                .subscribe({ view?.getDefaulWorkReceiveComplete(it) }, Throwable::printStackTrace))
    }

    override fun detachView() {
        // Disposed rather than cleared, so any upload added after detach is disposed at once.
        uploads.dispose()
        super.detachView()
    }
}
