/*
 * Shows a monitoring point's alarm and protect state, plus one text widget per device of its
 * layout. initData asks MonitoringSitePresenter for the point detail, which arrives in
 * showFireBean. Once SensorTypeRepository reports sensor types, initData also asks for the layout,
 * which arrives in showMonitorLayout. showMonitorLayout rebuilds the rows and the widgets list,
 * requests each device's latest data and starts poll. poll re-requests every widget each
 * POLL_MILLIS on the main looper. Readings come back through showMapSenseData with the same
 * ChartWidgetBean, whose view shows the newest reading. poll is cancelled on each new layout and
 * in onDestroy.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.callback.SenseDataTypeListener
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.MapSenseData
import com.ixmevex.firemodule.bean.MonitorLayoutBean
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.callback.MonitoringSiteView
import com.ixmevex.firemodule.mvp.presenter.MonitoringSitePresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.net.bean.HttpResult

/**
 * @note 防火-监测点现场: the point's alarm and protect state and, for each device of its layout, a
 * widget with the device's latest readings, polled every [POLL_MILLIS]; 操作 opens the point's
 * operations (MonitorLayoutOperationActivity).
 */
class MonitoringSiteOperationActivity : FireBaseMvpActivity<MonitoringSitePresenter>(), MonitoringSiteView {

    /** A device widget of the layout: the readings loaded so far and the time of the last one. */
    class ChartWidgetBean(val uuid: String?, val name: String?) {
        /**
         * Not read in this class; showMapSenseData uses only senseData and view.
         */
        var startTime: Long? = null
        /**
         * Only the last entry of this list is rendered.
         */
        var senseData: ArrayList<MapSenseData>? = null
        /**
         * The row's tvSense, which is set when the row is inflated; the readings are written into
         * it.
         */
        var view: TextView? = null
    }

    private val widgets = arrayListOf<ChartWidgetBean>()
    /**
     * The Handler is bound to the main looper, so poll touches widgets and the presenter on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val poll = object : Runnable {
        override fun run() {
            // Every widget is re-requested without isInit, which is then left at its default.
            widgets.forEach { mvpPresenter.getLastData(it.uuid, it) }
            // The runnable reposts itself, so a single post keeps polling until removeCallbacks is
            // called.
            handler.postDelayed(this, POLL_MILLIS)
        }
    }

    override fun createPresenter() = MonitoringSitePresenter(this)

    override fun getLayoutId() = R.layout.fire_activity_monitoring_site_operation

    override fun initData() {
        super.initData()
        // The id extra may be null; it is passed on as it is.
        mvpPresenter.getMonitorPointDetail(intent.getStringExtra("id"))
        // the readings are named after the sensor types, so the layout is asked for once they are known
        compositeDisposable2.add(SensorTypeRepository.loadSensorTypes(object : SenseDataTypeListener {
            override fun getTypeSucceed(data: ArrayList<SensorType>) {
                // The layout is requested only after the types have loaded, so showMapSenseData
                // can find names and units for the reading codes.
                mvpPresenter.getLayout(intent.getStringExtra("id"))
            }
        }))
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.tvOperation).setOnClickListener {
            startActivity(Intent(this, MonitorLayoutOperationActivity::class.java)
                    .putExtra("title", intent.getStringExtra("title")).putExtra("id", intent.getStringExtra("id")))
        }
    }

    override fun showMonitorLayout(bean: MonitorLayoutBean) {
        val container = findViewById<LinearLayout>(R.id.llWidgets)
        // Views, widgets and the pending poll are all cleared first, so a repeated layout neither
        // doubles the rows nor starts a second poll chain.
        container.removeAllViews()
        widgets.clear()
        handler.removeCallbacks(poll)
        bean.points.orEmpty().forEach { point ->
            val row = layoutInflater.inflate(R.layout.fire_item_monitoring_site_widget, container, false)
            row.findViewById<TextView>(R.id.tvName).text = point.name
            container.addView(row)
            val widget = ChartWidgetBean(point.uuid, point.name).apply { view = row.findViewById(R.id.tvSense) }
            widgets.add(widget)
            // The first request for each device passes isInit as true.
            mvpPresenter.getLastData(point.uuid, widget, true)
        }
        // An empty or null points list shows tvEmpty, and no polling is started.
        findViewById<View>(R.id.tvEmpty).visibility = if (widgets.isEmpty()) View.VISIBLE else View.GONE
        // This is the only place poll is first posted, always after removeCallbacks above, so at
        // most one poll is pending.
        if (widgets.isNotEmpty()) handler.postDelayed(poll, POLL_MILLIS)
    }

    override fun showError(msg: String?) {
        AppUtils.showToast(applicationContext, msg)
    }

    // The widget shows the last reading loaded, each value named and with the unit of its sensor type.
    override fun showMapSenseData(uuid: String?, bean: MonitoringSiteOperationActivity.ChartWidgetBean, isInit: Boolean) {
        // If no readings have arrived yet, the text is left unchanged.
        val last = bean.senseData?.lastOrNull() ?: return
        // Each entry becomes name:value+unit, joined by two spaces. For example, code A with type
        // name Temp and unit °C, plus an unknown code B, gives "Temp:21°C  B:40".
        bean.view?.text = last.sense.entries.joinToString("  ") { (code, value) ->
            val type = SensorTypeRepository.sensorTypes.find { it.code == code }
            "${type?.name ?: code}:$value${type?.danwei ?: ""}"
        }
    }

    override fun showFireBean(result: HttpResult<out FireBean?>) {
        val bean = result.data
        if (!result.isStatus || bean == null) {
            // A failed or empty result shows its msg, or fire_get_failed when msg is null, and
            // leaves the fields untouched.
            showError(result.msg ?: getString(R.string.fire_get_failed))
            return
        }
        findViewById<TextView>(R.id.tvOrg).text = bean.orgname ?: ""
        // Only the string "1" counts as alarm; null or any other value shows normal.
        findViewById<TextView>(R.id.tvAlarm).text = getString(if (bean.isalarm == "1") R.string.base_alarm else R.string.base_normal)
        // Only protected == 1 shows fortified; any other value shows removal.
        findViewById<TextView>(R.id.tvProtect).text = getString(if (bean.protected == 1) R.string.fire_fortified else R.string.fire_removal)
    }

    override fun onDestroy() {
        // The pending poll is removed so that no further requests are posted after the activity is
        // gone.
        handler.removeCallbacks(poll)
        super.onDestroy()
    }

    companion object {
        /**
         * Ten seconds between polls.
         */
        const val POLL_MILLIS = 10_000L
    }
}
