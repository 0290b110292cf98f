package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.bean.FileListen
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.mvp.view.FileUploadView
import com.ixmevex.net.RetrofitClient
import com.ixmevex.net.RxSchedulers
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Submits a fire form (a form post to the page's url) and, before that, uploads its files to the
 * file host. One file goes into the form under its key (for example "img"); the files of a
 * picture list (key "list") go in as fileKey[0], fileKey[1], ... in their order, a file already
 * on the host keeping its key.
 */
class FileUploadPresenter(view: FileUploadView) : BasePresenter<FileUploadView>(view) {

    private var fileKey = "maps"
    private val uploads = CompositeDisposable()

    /** The form key of a picture list. */
    fun setFileKey(key: String) {
        fileKey = key
    }

    /** Uploads the files that are not yet on the host, then submits map to url. */
    fun upload(files: ArrayList<FileListen>, url: String?, map: ArrayMap<String, String?>, mode: Int, id: Int?, key: String) {
        val left = files.filter { !it.done }
        if (left.isEmpty()) {
            finishUpload(files, url, map, mode, id, key)
            return
        }
        uploads.add(HttpUtils.getUpToken({ token ->
            left.forEach { file ->
                val params = ArrayMap<String, RequestBody>()
                params["file"] = RequestBody.create(MediaType.parse("multipart/form-data"), file.file!!)
                params["token"] = RequestBody.create(MediaType.parse("text/plain"), token)
                uploads.add(RetrofitClient.getService("", "", BaseCommonApiService::class.java).upLoadFile(params)
                        .compose(RxSchedulers.uploadIoToMain())
                        .subscribe({
                            file.hash = it.hash
                            file.done = true
                            file.progress = 100
                            view?.uploadProgress(100)
                            if (files.all { f -> f.done }) finishUpload(files, url, map, mode, id, key)
                        }, {
                            uploads.clear()
                            view?.uploadFailed(it.message)
                        }))
            }
        }, { view?.uploadFailed(it) }))
    }

    /** Stops the uploads still running; nothing is submitted. */
    fun cancelUpload() {
        uploads.clear()
    }

    /** Posts map to url; an edit (mode other than 1) sends the record's id. */
    fun submit(url: String?, map: ArrayMap<String, String?>, mode: String, id: Int?) {
        if (mode != "1" && id != null) {
            map["id"] = id.toString()
        }
        disposables.add(ApiServiceFactory.getCommonService().submit(url ?: "", map)
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    if (it.isStatus) view?.submitSucceed(it.msg) else view?.submitFailed(it.msg)
                }, { view?.submitFailed(it.message) }))
    }

    private fun finishUpload(files: ArrayList<FileListen>, url: String?, map: ArrayMap<String, String?>, mode: Int, id: Int?, key: String) {
        if (key == "list") {
            files.forEachIndexed { i, file -> map["$fileKey[$i]"] = file.hash }
        } else {
            map[key] = files.firstOrNull()?.hash
        }
        submit(url, map, mode.toString(), id)
    }

    override fun detachView() {
        uploads.dispose()
        super.detachView()
    }
}
