package com.ixmevex.firemodule.mvp.ui.layout

import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FoTangChart
import com.ixmevex.firemodule.bean.FoTangGIS
import com.ixmevex.firemodule.mvp.presenter.FoTangGISPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.view.FoTangGISView
import com.ixmevex.net.bean.HttpResult

/**
 * GIS 地图 of a district: the map with the GIS data of `gisUrl` and the charts of `chartsUrl`.
 */
class FoTangGISActivity : FireBaseMvpActivity<FoTangGISPresenter>(), FoTangGISView {

    private val mapView by lazy { findViewById<MapView>(R.id.mapView) }

    override fun createPresenter() = FoTangGISPresenter(this)

    override fun getLayoutId(): Int = R.layout.fire_activity_gis

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
    }

    override fun initData() {
        super.initData()
        mvpPresenter.getData(intent.getStringExtra("gisUrl") ?: "")
        mvpPresenter.getChart("1", intent.getStringExtra("chartsUrl") ?: "")
    }

    override fun a(result: HttpResult<FoTangGIS>) {
        if (!result.isStatus) AppUtils.showToast(applicationContext, result.msg)
    }

    override fun a(result: HttpResult<FoTangChart>, t: String) {
        if (!result.isStatus) AppUtils.showToast(applicationContext, result.msg)
    }

    override fun a(msg: String?, type: Int) {
        AppUtils.showToast(applicationContext, msg)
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
