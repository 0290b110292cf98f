/*
 * Sends fire-task requests (detail, delete, plan process, plan report, start or pause, cycle
 * toggle) and forwards the outcomes to FireTaskDetailView. Each call is scheduled through
 * RxSchedulers, and its subscription goes into the disposables shared from BasePresenter.
 * getDetail and delete branch on isStatus and call separate success and failure view methods. The
 * other four pass an HttpResult to a single view method. On failure they build a new HttpResult
 * with msg set to the exception message, so the view handles both outcomes in one place.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.CheckResultList
import com.ixmevex.firemodule.bean.TaskProcess
import com.ixmevex.firemodule.mvp.callback.FireTaskDetailView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import java.util.ArrayList

class FireTaskDetailPresenter(view: FireTaskDetailView) : BasePresenter<FireTaskDetailView>(view) {

    /**
     * The task is shown only when the status is true and data is non-null. Otherwise the server's
     * msg goes to showError, and on a request failure the exception message goes there instead.
     */
    fun getDetail(params: ArrayMap<String, String?>, url: String) {
        disposables.add(ApiServiceFactory.getFireTaskService()
            .getTaskDetail(url, params)
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                if (it.isStatus && it.data != null) {
                    mView.showTask(it.data)
                } else {
                    mView.showError(it.msg)
                }
            }, {
                mView.showError(it.message)
            }))
    }

    fun delete(url_value: String?, id: Int?, msg: String, params: String) {
        val map = ArrayMap<String, String>()
        // The id is sent under the key name supplied by the caller, and a null id is sent as "0".
        // For example, params "taskId" with id null gives {"taskId":"0"}.
        map[params] = id?.toString() ?: "0"
        disposables.add(ApiServiceFactory.getFireTaskService()
            .deleteTask(url_value ?: "", map)
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                if(it.isStatus){
                    // On success the caller's own msg is passed back, not the server's.
                    mView.onDeleteSucceed(msg)
                } else {
                    mView.onDeleteFailed(it.msg)
                }
            },{
                mView.onDeleteFailed(it.message)
            }))
    }

    fun getPlanProcess(id: Int) {
        disposables.add(ApiServiceFactory.getFireTaskService()
            .getPlanProcess(id)
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                val result = it as HttpResult<ArrayList<TaskProcess>>
                mView.showPlanProcess(result)
            },{
                // On failure a new HttpResult carrying only the exception message as msg is sent,
                // so showPlanProcess receives both outcomes.
                val result = HttpResult<ArrayList<TaskProcess>>()
                result.msg = it.message
                mView.showPlanProcess(result)
            }))
    }

    /**
     * 获取计划检测结果
     */
    fun getPlanReport(id: Int) {
        // A failed request is turned into a result carrying only the error message for
        // showPlanReport.
        disposables.add(ApiServiceFactory.getFireTaskService()
            .getPlanReport(id)
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                val result = it as HttpResult<CheckResultList>
                mView.showPlanReport(result)
            },{
                val result = HttpResult<CheckResultList>()
                result.msg = it.message
                mView.showPlanReport(result)
            }))
    }

    /**
     * 开始或暂停任务
     * @param id    任务id
     * @param type  操作类型
     */
    fun startAndStopTask(id: Int, type: Int) {
        disposables.add(ApiServiceFactory.getFireTaskService()
            .startAndStop(type, id)
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                val result = it as HttpResult<Void>
                // type is passed back unchanged on both paths, so the view can tell which
                // operation the result belongs to.
                mView.onStartAndStop(result, type)
            },{
                val result = HttpResult<Void>()
                result.msg = it.message
                mView.onStartAndStop(result, type)
            }))
    }

    /**
     * 启用或关闭循环
     * @param id        任务id
     * @param enable    是否启用
     */
    fun enableCyclerTask(id: Int, enable: Int) {
        disposables.add(ApiServiceFactory.getFireTaskService()
            .enableCyclerTask(id, enable)
            .compose(RxSchedulers.applySchedulers())
            .subscribe({
                val result = it as HttpResult<Void>
                // enable is returned alongside the result on both paths, including when the
                // request fails.
                mView.onCyclerUpdated(result, enable)
            },{
                val result = HttpResult<Void>()
                result.msg = it.message
                mView.onCyclerUpdated(result, enable)
            }))
    }

}
