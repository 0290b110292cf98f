/*
 * Turns map-screen actions into HTTP calls on the map, alarm and marker services and hands each
 * reply to the view. Each subscription is added to a disposable container so it can be cancelled.
 * Most go into the inherited disposables, but marker loading uses its own CompositeDisposable.
 * That one is cleared before each new marker request, on stopRequestMarker and on detach, so only
 * the latest marker load can reach the view. Failures are handled per method: some are dropped
 * silently, others pass the server or exception message to the view.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.content.Context
import android.text.TextUtils
import android.util.ArrayMap
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.HistoryLocationResult
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.bean.MapRequestParameter
import com.ixmevex.firemodule.mvp.callback.MapOperationView
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.disposables.CompositeDisposable

class MapOperationPresenter(view: MapOperationView) : BasePresenter<MapOperationView>(view) {

    private val mMapApiService by lazy { ApiServiceFactory.getMapApiService() }

    /**
     * 获取弹窗列表项
     */
    fun getLayout(url: String?) {
        // A null url is sent as an empty string. The view is called only when status is true and
        // points is non-empty; a false status and request errors are both ignored.
        disposables.add(mMapApiService.getLayout(url ?: "")
                .compose(RxSchedulers.transformer())
                .subscribe({
                    if (it.status) {
                        val data = it.data
                        if (data?.points != null && data.points!!.isNotEmpty()) {
                            view.showLayoutPoints(it.data.points!!)
                        }
                    }
                }, { throwable ->

                }))
    }


    /**
     * 初始化数据
     */
    fun getMark(type: String, id: String?, url: String) {
        // The id is added as map_id only when it is non-null and non-empty. The type is passed
        // back with the data so the view knows which request a marker list answers.
        val map = ArrayMap<String, String?>()
        map["type"] = type//地图上显示的类型
        if (!TextUtils.isEmpty(id)) {
            map["map_id"] = id
        }
        disposables.add(mMapApiService.getMark(url, map)
                .compose(RxSchedulers.transformer())
                .subscribe({ result ->
                    if (result.status && result.data != null) {
                        view.showMarkerList(type, result.data)
                    }
                }, { throwable ->

                }))

    }

    /**
     * 一键消除所有报警
     */
    fun eliminateAlarm(application: Context, flag: String?, type: Int) {
        // A null flag is sent as an empty string. The view gets code 1 with a localized text on
        // success, and code 0 with the server message or the exception message otherwise.
        disposables.add(ApiServiceFactory.getAlarmService().clearAlarm(unique = flag
                ?: "", type = type)
                .compose(RxSchedulers.transformer())
                .subscribe({ result ->
                    //清除成功
                    if (result.status) {
                        view.showResult(application.getString(R.string.fire_eliminate_succeed), 1)
                    } else {
                        //清除失败
                        view.showResult(result.msg, 0)
                    }
                }, { throwable ->
                    //其他异常
                    view.showResult(throwable.message ?: "", 0)
                }))
    }

    /**
     * 保存地图的位置信息
     */
    fun setMapAddress(application: Context, name: String?, latLng: LatLng, address: String?, zoom: Float) {
        // Coordinates and zoom are sent as decimal strings, for example zoom 15.0f becomes "15.0".
        // The type is always "1".
        val map = ArrayMap<String, String?>()
        map["name"] = name
        map["address"] = address
        map["lng"] = latLng.longitude.toString()
        map["lat"] = latLng.latitude.toString()
        map["type"] = "1"
        map["zoom"] = zoom.toString()
        disposables.add(mMapApiService.saveMapAddress(map)
                .compose(RxSchedulers.transformer())
                .subscribe({ result ->
                    if (result.status) {
                        view.showToast(application.getString(R.string.base_add_succeed))
                    } else {
                        view.showToast(result.msg)
                    }
                }, { throwable ->
                    view.showToast(throwable.message)
                }))
    }

    /**
     * 删除标注
     */
    fun delete(url_value: String?, id: Int?, msg : String) {
        // A null url or id falls back to an empty string and 0. Request errors are reported as a
        // failed delete.
        disposables.add(ApiServiceFactory.getMarkerService().deleteMarker(url_value ?: "", id ?: 0)
                .compose(RxSchedulers.transformer())
                .subscribe({
                    // On success the caller's msg is echoed back; on failure the server's message
                    // is shown instead.
                    if (it.status) {
                        view.showDeleteSucceed(msg)
                    } else {
                        view.showDeleteFailed(it.msg)
                    }
                }, { throwable ->
                    view.showDeleteFailed(throwable.message ?: "")
                }))
    }

    /**
     * 查询车/人历史定位
     * uuid 人/车的机身码
     * start 开始时间
     * end 结束时间
     */
    fun getMobileHistoryLocation(uuid: String, start: Long, end: Long) {
        // The single uuid is sent under the key "uuids[0]", as the first element of an array
        // parameter.
        val map = ArrayMap<String, String>()
        map["uuids[0]"] = uuid
        map["start"] = start.toString()
        map["end"] = end.toString()
        disposables.add(mMapApiService.getHistoryLocation(map)
                .compose(RxSchedulers.transformer())
                .subscribe({
                    view.showHistoryLocation(it)
                }, { throwable ->
                    val result = HttpResult<ArrayList<HistoryLocationResult>>()
                    result.msg = throwable.message
                    view.showHistoryLocation(result)
                }))
    }

    /**
     * Kept apart from the inherited disposables so marker requests can be cancelled without
     * touching other calls.
     */
    private val mMarkersCompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Disposing cancels any running marker request; CompositeDisposable.clear leaves the container
     * usable for later adds.
     */
    fun stopRequestMarker() {
        mMarkersCompositeDisposable.clear()
    }

    /**
     * 初始化数据
     */
    fun getMarker(map: ArrayMap<String, String>, mapRequest: MapRequestParameter? = null, url: String = "map/map/getOnlineMapMarkers") {
        val disposable = mMapApiService.getMarker(url, map)
                .compose(RxSchedulers.transformer())
                .subscribe({ data ->
                    if (data.status && data.data != null) {
                        val result = data.data
                        val resultList = arrayListOf<MapMarker>()
                        // Counts markers across all groups. For example, groups of 600 and 500
                        // give 1100, which exceeds 1000, so showTooManyMarkers is called and
                        // isSuccess is left unchanged; exactly 1000 are still shown.
                        var size = 0
                        result!!.forEach {
                            size += it.value.list?.size ?: 0
                        }
                        if (size <= 1000) {
                            // isSuccess is only ever set to true here, never back to false.
                            mapRequest?.isSuccess = true
                        }
                        // 标注超过1000个时不再显示
                        if (size <= 1000) {
                            result.forEach {
                                val key = it.key
                                val value = it.value
                                if (value.list != null && value.list!!.isNotEmpty()) {
                                    value.list?.forEach {
                                        // Each marker takes its group key as its type, so the
                                        // flattened list still records which group each marker
                                        // came from.
                                        it.type = key
                                        resultList.add(it)
                                    }
                                }
                            }
                            view.showMarkers(resultList)
                        } else {
                            view.showTooManyMarkers()
                        }
                    } else {
                        // A false status or null data is reported with the server message.
                        view.showError(data.msg)
                    }
                }, { throwable ->
                    view.showError(throwable.message)
                })
        // Disposes the previous marker request before tracking the new one, so an older, slower
        // reply cannot overwrite newer markers.
        mMarkersCompositeDisposable.clear()
        mMarkersCompositeDisposable.add(disposable)
    }

    override fun detachView() {
        // Marker requests are cancelled before the base class detaches the view.
        mMarkersCompositeDisposable.clear()
        super.detachView()
    }

}
