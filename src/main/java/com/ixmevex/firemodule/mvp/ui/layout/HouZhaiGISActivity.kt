package com.ixmevex.firemodule.mvp.ui.layout

import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.HouZhaiMarkerBeanList
import com.ixmevex.firemodule.bean.MapStatistics
import com.ixmevex.firemodule.mvp.callback.HouZhaiGISView
import com.ixmevex.firemodule.mvp.presenter.HouZhaiGISPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.widget.HouZhaiMapStatisticsDialog
import com.ixmevex.net.bean.HttpResult

/**
 * 管网 GIS: the map of the pipeline markers and the sewer cover statistics.
 */
class HouZhaiGISActivity : FireBaseMvpActivity<HouZhaiGISPresenter>(), HouZhaiGISView {

    private val mapView by lazy { findViewById<MapView>(R.id.mapView) }

    override fun createPresenter() = HouZhaiGISPresenter(this)

    override fun getLayoutId(): Int = R.layout.fire_activity_gis

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_pipeline_gis)
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.tvStatistics).setOnClickListener {
            tongji?.let { HouZhaiMapStatisticsDialog(this, R.style.Dialog).setData(it).show() }
        }
    }

    /** The sewer cover counts last loaded; the statistics button shows them. */
    private var tongji: HashMap<String, Int>? = null

    override fun initData() {
        super.initData()
        mvpPresenter.getMarkers()
        mvpPresenter.getSewercoverCharts()
    }

    override fun getMarkerComplete(result: HttpResult<HouZhaiMarkerBeanList>) {
        if (!result.isStatus) AppUtils.showToast(applicationContext, result.msg)
    }

    override fun getSewercoverChartsComplete(result: HttpResult<MapStatistics>) {
        if (!result.isStatus) AppUtils.showToast(applicationContext, result.msg)
        tongji = result.data?.tongji ?: return
        findViewById<View>(R.id.tvStatistics).visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }
}
