/*
 * Shows one sensor's latest reading for a device as a card. setConfig sets the icon and label,
 * then asks the device service for the device's name. While the view is attached and getData is
 * true, it polls the alarm service every five seconds for the newest sense record. It shows that
 * record's time and, if a sensor code was given, the value with its unit and type name. All
 * network subscriptions go into one CompositeDisposable, which is cleared on detach.
 */
package com.ixmevex.firemodule.widget

import android.content.Context
import android.util.ArrayMap
import android.widget.FrameLayout
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.callback.SenseDataTypeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.icon.MapIconProvider
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.net.RxSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fire_layout_sensor_number.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 传感更多 - 数字
 */
class SensorNumberView(mContext: Context) : FrameLayout(mContext) {

    /**
     * Holds the device uuid that each poll sends as the request key, plus the name passed to
     * setConfig.
     */
    class Config {
        var uuid: String? = null
        var name: String? = null
    }

    val config = Config()
    /**
     * Read only in onAttachedToWindow, so it must be set before attaching; setting it to false
     * means no polling starts at all.
     */
    var getData = true
    private lateinit var loginBean: LoginBean

    // 单位
    private var unit: String? = null
    // 传入的传感器编码
    private var sensorCode: String? = null

    /**
     * The default key is replaced by setKey, which also resolves loginBean from it.
     */
    private var key = AppConfig.fireLoginKey

    /**
     * Lazy, so it is created on first use; clear() on detach leaves it reusable for the next
     * attach.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    init {
        initView()
    }

    fun setKey(key: String) {
        this.key = key
        // Throws a NullPointerException if no login bean exists for this key.
        loginBean = RouteUtils.getLoginBean(this.key)!!
    }

    /**
     * 绑定传感器信息
     * @param uuid
     * @param name
     * @param sensorType
     * @param sensorCode
     */
    fun setConfig(uuid: String, name: String?, sensorType: String?, sensorCode: String?): SensorNumberView {
        config.uuid = uuid
        config.name = name
        this.sensorCode = sensorCode
        if (sensorType != null) {
            // 按传感类型查找图标，没有图标使用固定图标
            var iconId = MapIconProvider.getIconByString("fire_sense_" + sensorType.toLowerCase(), context)
            // The lookup can return null or 0 when no drawable matches the type name, so both
            // cases fall back to the generic sensor icon.
            if(iconId == null || iconId == 0) iconId = R.drawable.fire_wssense
            imageIcon.setImageResource(iconId)
        } else {
            imageIcon.setImageResource(R.drawable.fire_wssense)
        }
        tvName.text = name

        // The passed name is shown at once; this request may replace it with the server's name
        // later.
        loadFireInfo(uuid)

        return this
    }

    /**
     * 加载传感信息
     * @param deviceUuid
     */
    private fun loadFireInfo(deviceUuid: String) {
        compositeDisposable.add(
                ApiServiceFactory.getDeviceService().getDevice(deviceUuid)
                        .compose(RxSchedulers.switchIoToUi())
                        .subscribe({ res ->
                            if(res.isStatus && res.data != null){
                                val code = listOf(DictCodes.primaryServiceId(), DictCodes.secondaryServiceId())
                                // If the gray service id matches either dictionary service id, the
                                // passed name is kept. Request errors are ignored, which also
                                // leaves the passed name in place.
                                if(!code.contains(AppConfig.grayServiceId)){
                                    // Prefers fullname, then name, and falls back to an empty
                                    // label.
                                    tvName.text = res.data.fullname ?: res.data.name ?: ""
                                }
                            }
                        }, { err ->

                        })
        )
    }

    private fun initView() {
        // Inflates the layout into this view, so imageIcon and the other synthetic views exist
        // once init has run.
        inflate(context, R.layout.fire_layout_sensor_number, this)
        imageIcon.setBackgroundResource(R.drawable.fire_blue_background)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if(getData){
            // The first tick fires immediately, then one every 5 seconds, and each tick starts a
            // new sense request.
            compositeDisposable.add(Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe({
                    getSenseData()
                }, {

                }))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear() disposes the current subscriptions but keeps this CompositeDisposable usable,
        // so re-attaching the same view restarts polling.
        compositeDisposable.clear()
    }

    /**
     * 请求传感数据
     */
    private fun getSenseData(){
        val apiService = ApiServiceFactory.getAlarmService()
        val map = ArrayMap<String, String?>()
        // Only one uuid is sent, so the code uses just the first record in the response; if
        // setConfig has not run, the value is null.
        map["uuids[0]"] = config.uuid
        compositeDisposable.add(apiService.getSenseTops(map)
                .compose(RxSchedulers.switchIoToUi())
                .subscribe({ response ->
                    if(response.isStatus){
                        val list = response.data
                        if(list != null && list.size>0){
                            val sense = list[0]
                            if(!listOf(DictCodes.primaryServiceId(), DictCodes.secondaryServiceId()).contains(AppConfig.grayServiceId)) {
                                // The timestamp is in seconds, so it is multiplied by 1000 for
                                // milliseconds, e.g. 1700000000 becomes 1700000000000.
                                tvTime.text = AppUtils.stampToDate((sense.timestamp * 1000).toString())
                            } else {
                                tvTime.text = AppUtils.date2String(Date(sense.timestamp * 1000), SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
                            }
                            // A value is shown only when a sensor code was given and the record's
                            // sense map contains that code.
                            if(!sensorCode.isNullOrBlank()){
                                sense.sense?.let { sMap ->
                                    if(sMap.containsKey(sensorCode!!)){
                                        val b = sMap[sensorCode!!]
                                        // The type list is loaded on every poll; the value and
                                        // labels change only if a type with the matching code is
                                        // found.
                                        compositeDisposable.add(SensorTypeRepository.loadSensorTypes(object : SenseDataTypeListener {
                                            override fun getTypeSucceed(data: ArrayList<SensorType>) {
                                                val type = data.firstOrNull { it.code == sensorCode }
                                                if(type != null){
                                                    unit = type.danwei
                                                    // Joins the value and unit with a space, e.g. 23.5
                                                    // and unit U give "23.5 U"; a null unit prints as
                                                    // "null".
                                                    tvData.text = String.format("%s %s", b, unit)
                                                    tvUnit.text = type.name
                                                }
                                            }

                                        }))
                                    }
                                }
                            }
                        }
                    }
                }, { error ->

                })
        )
    }
}
