/*
 * Builds and posts a report from a FireBean and form inputs, uploading any attached images first.
 * prepareReport fills the shared parameter map and file list. When images exist, it requests an
 * upload token, and uploadFileList sends each local file through uploadSingleFile. Each upload's
 * success callback marks its entry done. Once none are pending, mode 0 adds the photo hashes to
 * the map and calls submitReport, while mode 1 hands the hashes to the view. uploadImages reuses
 * the same file list for image-only uploads, so both flows share mFileListenList.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.bean.FileListen
import com.ixmevex.basemodule.bean.QiNiuUpdateResult
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.callback.ReportActivityView
import com.ixmevex.net.RetrofitClient
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class ReportActivityPresenter(view:ReportActivityView):BasePresenter<ReportActivityView>(view) {

    /**
     * Holds the form fields from prepareReport until submitReport, which asserts non-null, so
     * prepareReport must run first.
     */
    private var mapParameters:ArrayMap<String,String>?=null

    fun prepareReport(planId:Int,bean: FireBean,mType: String,content: String,imgList:List<String>?,type: String,devNum: String?){
        mapParameters= ArrayMap()
        mapParameters!!["plan_id"]=planId.toString()
        // Unknown roles fall back to "1", the same as devices.
        mapParameters!!["objtype"]=when(bean.role){
            "devices"->"1"
            "facilities"->"2"
            "orgs"->"3"
            "points"->"4"
            else->"1"
        }
        // The id field read depends on the role, and a missing value becomes an empty string, e.g.
        // role "orgs" with id 12 gives "12".
        mapParameters!!["objid"]=when(bean.role){
            "devices"->bean.flag?:""
            "orgs"->bean.id?.toString()?:""
            "points"->bean.point_id?:""
            "facilities"->bean.f_id?:""
            else->bean.id?.toString()?:""
        }
        mapParameters!!["org_id"]=when(bean.role){
            "orgs"->bean.id?.toString()?:""
            else->bean.org_id?:""
        }
        mapParameters!!["status"]=mType
        // Status "danger" stores type under report_type, and any other status stores it under
        // level.
        mapParameters!!["${if(mType=="danger")"report_type" else "level"}"]=type
        if (!devNum.isNullOrBlank()){
            mapParameters!!["ext[devnum]"]=devNum
        }
        mapParameters!!["ext[content]"]=content
        mFileListenList.clear()
        if (!imgList.isNullOrEmpty()){//上传图片
            mFileListenList.addAll(imgList.map {
                FileListen(File(it))
            })
            // On token failure, only the message reaches the view and no report is submitted.
            SensorTypeRepository.hub.requestToken({
                uploadFileList(it)
            },{
                view.showResult(HttpResult<Void>().apply { msg = it })
            })
        }else{
            submitReport()
        }
    }

    private val mFileListenList: ArrayList<FileListen> by lazy {
        ArrayList<FileListen>()
    }

    fun uploadImages(imags:ArrayList<String>){
        val mFileListSimple=imags.map {
            if(it.startsWith("http")){
                FileListen(file = null,done = true,hash = it)
            }else{
                FileListen(file = File(it))
            }
        }
        mFileListenList.clear()
        mFileListenList.addAll(mFileListSimple)
        // When every entry is already done, e.g. all paths start with "http", the view gets the
        // input list directly with no token request.
        if(mFileListenList.firstOrNull { !it.done }==null){
            view.showImages(imags)
            return
        }
        // one token uploads every file not yet done, each once
        SensorTypeRepository.hub.requestToken({
            uploadFileList(it,1)
        },{
            view.showResult(HttpResult<Void>().apply { msg = it })
        })
    }


    //批量上传
    private fun uploadFileList(token: String,mode:Int=0) {
        // Entries without a file were built with done=true and a hash, so they are skipped.
        mFileListenList.forEachIndexed { index, _ ->
            // already uploaded remote images carry no local file
            val file = mFileListenList.get(index).file ?: return@forEachIndexed
            uploadSingleFile(file,index,token,mode)
        }
    }



    /**
     * index is the entry's position in mFileListenList, used to update that same entry when the
     * response arrives.
     */
    private fun uploadSingleFile(file: File,index:Int,token: String,mode:Int) {
        val apiService = RetrofitClient.getService(
            "",
            "", BaseCommonApiService::class.java
        ) as BaseCommonApiService
        val params = ArrayMap<String, RequestBody>()
        val requestBodyFile =
            RequestBody.create(MediaType.parse("multipart/form-data"), file)
        params["file"] = requestBodyFile
        params["token"] = RequestBody.create(MediaType.parse("text/plain"), token)
        disposables.add(
            apiService.upLoadFile(params)
                .compose(RxSchedulers.uploadIoToMain())
                .subscribe({
                    it as QiNiuUpdateResult
                    val hash = it.hash
                    mFileListenList.get(index).done = true
                    mFileListenList.get(index).hash = hash
                    // Every success callback rechecks the whole list, and only the one that finds
                    // nothing pending continues, e.g. with three files the last response to arrive
                    // triggers completion.
                    val checkResult = mFileListenList.filter {
                        !it.done
                    }

                    if (checkResult.isNullOrEmpty()) {
                        if(mode==0){
                            // Photo keys follow list positions, e.g. two images give ext[photo][0]
                            // and ext[photo][1].
                            mFileListenList.forEachIndexed { index, fileListen ->
                                mapParameters?.put("ext[photo][${index}]", fileListen.hash)
                            }
                            submitReport()
                        }else{
                            val list=mFileListenList.map { it.hash?:"" }
                            view.showImages(list as ArrayList<String>)
                        }

                    }
                }, {
                    // A failed upload leaves its entry not done, so no later callback reaches the
                    // completion step.
                    view.showResult(HttpResult<Void>().apply { msg = it.message })
                })
        )
    }

    private fun submitReport() {
        val api= ApiServiceFactory.getFireTaskService()
        disposables.add(
            api.submitReport(mapParameters!!)
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    view.showResult(it)
                }, {
                    // Errors are wrapped in an empty HttpResult carrying the throwable's message,
                    // so the view handles success and failure through showResult alone.
                    val result= HttpResult<Void>()
                    result.msg=it.message
                    view.showResult(result)
                })
        )
    }
}
