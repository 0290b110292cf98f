/*
 * Sends the network requests behind a fire unit detail screen and passes each outcome to
 * FireUnitDetailView. Each method builds one request through a lazily created API service and
 * switches delivery to the main thread with RxSchedulers.mainThread(). It then subscribes with an
 * HttpObserver and adds the Disposable to the disposables inherited from BasePresenter.
 * createCheckPlan is the one method that chains two requests: it fetches a plan first, then
 * creates the check plan from it. Null ids are sent as 0 and null strings as empty strings, so a
 * request is still made.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.api.ApiCommonService
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.api.CheckApiService
import com.ixmevex.firemodule.bean.DetailArrayBean
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.TempPlan
import com.ixmevex.firemodule.mvp.view.FireUnitDetailView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpObserver
import com.ixmevex.net.bean.HttpResult

class FireUnitDetailPresenter(view: FireUnitDetailView) : BasePresenter<FireUnitDetailView>(view) {

    /**
     * Both services are created on first use, inside the first request method that needs them, not
     * when the presenter is built.
     */
    private val mApiService: ApiCommonService by lazy { ApiServiceFactory.getCommonService() }
    private val mCheckApiService: CheckApiService by lazy { ApiServiceFactory.getCheckService() }

    /**
     * 详情
     */
    fun getDetail(params: ArrayMap<String, String>, url: String) {
        val subscription = mApiService.getDetail(url, params)
                .compose(RxSchedulers.mainThread())
                .subscribeWith(object : HttpObserver<FireBean>() {
                    override fun onSucceed(result: FireBean?) {
                        // A successful response with a null body is reported to the view like an
                        // error with no message.
                        if (result != null) view.showDetail(result) else view.showDetailFailed(null)
                    }

                    override fun onError(e: Throwable) {
                        view.showDetailFailed(e.message)
                    }

                })
        disposables.add(subscription)
    }

    /**
     * 删除
     */
    fun delete(url_value: String?, id: Int?, msg: String) {
        // A null url_value becomes "" and a null id becomes 0, and the request is still sent.
        val subscription = mApiService.delete(url_value ?: "", id ?: 0)
                .compose(RxSchedulers.mainThread())
                .subscribeWith(object : HttpObserver<Void>() {
                    override fun onSucceed(result: Void?) {
                        // The response body is ignored, and the view gets the caller-supplied msg
                        // as the success text.
                        view.showDeleteSucceed(msg)
                    }

                    override fun onError(e: Throwable) {
                        view.showDeleteFailed(e.message)
                    }

                })
        disposables.add(subscription)
    }

    /**
     * 获取额外信息
     */
    fun getExtroMsg(url: String, params: ArrayMap<String, String>) {
        // This uses the same endpoint as getDetail. A failure is reported as view.showExtraMsg(null), so the
        // view gets null both for an empty body and for an error.
        val subscription = mApiService.getDetail(url, params)
                .compose(RxSchedulers.mainThread())
                .subscribeWith(object : HttpObserver<FireBean>() {
                    override fun onSucceed(result: FireBean?) {
                        view.showExtraMsg(result)
                    }

                    override fun onError(e: Throwable) {
                        view.showExtraMsg(null)
                    }

                })
        disposables.add(subscription)
    }

    /**
     * 关闭报警
     */
    fun closeAlarm(id: Int?, it: String?, string: String) {
        // Closing an alarm reports through the view's delete callbacks, showDeleteSucceed and
        // showDeleteFailed, with the caller's string as the success text.
        val subscription = mCheckApiService.closeAlarm(id ?: 0, it ?: "")
                .compose(RxSchedulers.mainThread())
                .subscribeWith(object : HttpObserver<Void>() {
                    override fun onSucceed(result: Void?) {
                        view.showDeleteSucceed(string)
                    }

                    override fun onError(e: Throwable) {
                        view.showDeleteFailed(e.message)
                    }

                })
        disposables.add(subscription)
    }

    /**
     * 创建工作计划
     */
    fun createCheckPlan(mType: String?, mBean: FireBean?) {
        // planId is captured by the flatMap lambda and later read in onSucceed. It is set before
        // the second request starts, so showPlanCreated gets the fetched plan_id rather than the
        // initial 0.
        var planId = 0
        // The plan lookup runs with RxSchedulers.ioThread(), and a null bean or plat is sent as
        // "".
        val subscription = mCheckApiService.getPlan(mBean?.plat ?: "")
                .compose(RxSchedulers.ioThread())
                .flatMap { p1: HttpResult<TempPlan> ->
                    planId = p1.data.plan_id
                    val map = ArrayMap<String, String>()
                    map["id"] = "$planId"
                    // Only three types add an item, and any other or null mType sends a map with
                    // just "id". For example, mType "patrol" with bean id 12 and plan_id 5 gives
                    // {"id"="5", "points[0]"="12"}.
                    when (mType) {
                        "patrol" ->
                            map["points[0]"] = mBean?.id?.toString() ?: ""

                        "fireDevice" ->
                            map["facilities[0]"] = mBean?.id?.toString() ?: ""

                        "device" ->
                            map["devices[0]"] = mBean?.flag ?: ""
                    }
                    // flatMap returns the second request's stream, so the observer sees only that
                    // call's result. A failure in either request reaches onError.
                    mCheckApiService.createCheckPlan(map)
                }
                .compose(RxSchedulers.mainThread())
                .subscribeWith(object : HttpObserver<Void>() {
                    override fun onSucceed(result: Void?) {
                        view.showPlanCreated(planId)
                    }

                    override fun onError(e: Throwable) {
                        // On failure view.hideLoading() is called before the message is shown.
                        view.hideLoading()
                        view.showMessage(e.message)
                    }

                })
        disposables.add(subscription)
    }

    /**
     * 更改设备状态
     */
    fun setStatus(id: Int?, s: Int, url_value: String?) {
        // The form carries a single indexed id. For example, id null and s 1 give {"ids[0]"="0",
        // "status"="1"}.
        val subscription = mApiService.setStatus(url_value ?: "", ArrayMap<String, String>().apply {
            this["ids[0]"] = "${id ?: 0}"
            this["status"] = "${s}"
        })
                .compose(RxSchedulers.mainThread())
                .subscribeWith(object : HttpObserver<Void>() {
                    override fun onSucceed(result: Void?) {
                        // The view is told the requested status s, not a value read from the
                        // response.
                        view.showStatusChanged(s)
                    }

                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        view.showMessage(e.message)
                    }

                })
        disposables.add(subscription)
    }

    /**
     * 附属列表信息
     */
    fun getExtraArrMsg(s: String, apply: ArrayMap<String, String>) {
        val subscription = mApiService.getExtraArrMsg(s, apply)
                .compose(RxSchedulers.mainThread())
                .subscribeWith(object : HttpObserver<ArrayList<DetailArrayBean>>() {
                    override fun onSucceed(result: ArrayList<DetailArrayBean>?) {
                        // The request path s is passed back so the view can tell which list a
                        // result belongs to.
                        view.getExtraArrMsgCompelete(result, s)
                    }

                    override fun onError(e: Throwable) {
                        // An error reaches the view the same way as a null list, with s still
                        // attached.
                        view.getExtraArrMsgCompelete(null, s)
                    }

                })
        disposables.add(subscription)
    }
}
