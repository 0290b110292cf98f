/*
 * A singleton that fetches dictionary lists and sensor types over Rx and posts simple forms. Each
 * method builds its request, runs it on IO with results delivered on the main thread through
 * RxSchedulers.ioToMain, and returns the Disposable for the caller to dispose. Dictionary answers
 * pass through dicts, so callbacks fire only for successful non-empty lists, and errors are only
 * printed. loadSensorTypes also replaces the shared sensorTypes list, while request turns a failed
 * call into a result carrying the error message.
 */
package com.ixmevex.firemodule.icon

import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.callback.HttpDictListener
import com.ixmevex.basemodule.callback.SenseDataTypeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.disposables.Disposable

/**
 * The fire module's dictionaries and lookups (region relations, sensor categories and types,
 * patrol types, alarm events) and its small form posts. Each call returns its Disposable so the
 * screen can add it to its container; answers arrive on the main thread. Dictionary callbacks get
 * only successful, non-empty lists.
 */
object SensorTypeRepository {

    /** The repository itself, under the name the screens reach it by. */
    val hub: SensorTypeRepository get() = this

    /** The sensor types last loaded, kept for screens that read them again. */
    val sensorTypes = ArrayList<SensorType>()

    /**
     * A dictionary list of url (e.g. system/system/getBaseDataRelation with type and p_code).
     */
    fun getData(params: Map<String, String?>, l: HttpDictListener, url: String): Disposable =
            BaseCommonApiService.getService(AppConfig.getBaseUrl(), RouteUtils.getLoginBean(AppConfig.fireLoginKey)?.token ?: "")
                    .getBashData(url, params)
                    .compose(RxSchedulers.ioToMain())
                    .subscribe({ dicts(it)?.let(l::getDataSucceed) }, Throwable::printStackTrace)

    /** The same list as getData, under the name the layout lists use. */
    fun getDictList(params: Map<String, String?>, l: HttpDictListener, url: String): Disposable = getData(params, l, url)

    /**
     * Sensor categories; with a category code, the sub-categories below it.
     */
    fun getSensorCategories(cb: (ArrayList<MainDict>) -> Unit, code: String? = null): Disposable =
            ApiServiceFactory.getDeviceService().getDeviceType(code ?: "")
                    .compose(RxSchedulers.ioToMain())
                    .subscribe({ dicts(it)?.let(cb) }, Throwable::printStackTrace)

    /** The kinds of patrol facilities. */
    fun getPatrolTypes(cb: (ArrayList<MainDict>) -> Unit): Disposable =
            ApiServiceFactory.getDeviceService().getPatrolDeviceType()
                    .compose(RxSchedulers.ioToMain())
                    .subscribe({ dicts(it)?.let(cb) }, Throwable::printStackTrace)

    /** The alarm events of a type (1 alarm events, 2 response events). */
    fun getEvents(type: Int, cb: (ArrayList<MainDict>) -> Unit): Disposable =
            ApiServiceFactory.getAlarmService().getEvent(type)
                    .compose(RxSchedulers.ioToMain())
                    .subscribe({ dicts(it)?.let(cb) }, Throwable::printStackTrace)

    /** The sensor types (code, unit, name) of sense data; they are also kept in sensorTypes. */
    fun loadSensorTypes(l: SenseDataTypeListener? = null): Disposable =
            ApiServiceFactory.getDeviceService().getSenseDataType()
                    .compose(RxSchedulers.ioToMain())
                    .subscribe({
                        // A failed or data-less reply leaves sensorTypes as it was and does not
                        // call the listener.
                        if (it.isStatus && it.data != null) {
                            // Copies the map's values into a new list, in the map's iteration
                            // order.
                            val types = ArrayList(it.data!!.values)
                            // Clears first so a reload replaces the previous types instead of
                            // appending duplicates.
                            sensorTypes.clear()
                            sensorTypes.addAll(types)
                            // The listener gets the fresh copy, not sensorTypes itself, so
                            // changing one list leaves the other alone.
                            l?.getTypeSucceed(types)
                        }
                    }, Throwable::printStackTrace)

    /** Takes the given networks (wgid[i]) off today's network check. */
    fun unsetTodayNetCheck(map: Map<String, String?>, cb: (HttpResult<Void>) -> Unit): Disposable =
            request("map/total/unsetTodayNetCheck", map, cb)

    /** A form post to url; a failed request reaches cb as a failed result with its message. */
    fun request(url: String, params: Map<String, String?>, cb: (HttpResult<Void>) -> Unit): Disposable =
            ApiServiceFactory.getCommonService().submit(url, params)
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(cb) { e ->
                        cb(HttpResult<Void>().apply { msg = e.message })
                    }

    /** An upload token for the file host. */
    fun requestToken(onToken: (String) -> Unit, onFail: (String?) -> Unit): Disposable =
            HttpUtils.getUpToken(onToken, onFail)

    /**
     * Returns null for a failed reply or for a null or empty list, which makes the ?.let in the
     * callers skip the callback; for example, a successful reply with [] reaches no callback.
     */
    private fun dicts(result: HttpResult<ArrayList<MainDict>>): ArrayList<MainDict>? =
            if (result.isStatus && !result.data.isNullOrEmpty()) result.data else null
}
