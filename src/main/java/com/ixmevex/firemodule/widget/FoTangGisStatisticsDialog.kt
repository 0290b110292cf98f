/*
 * Shows a dialog holding one vertical list whose contents come from one of three builder calls:
 * summary statistics, chart series or ranking series. Each call uses an integer type to pick beans
 * from the supplied data, skips null beans, installs a new adapter on the same RecyclerView and
 * returns the dialog so calls can be chained before show(). Because every call replaces the
 * adapter, the last one called decides what the list displays.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FoTangChartAdapter
import com.ixmevex.firemodule.adapter.FoTangStatisticsAdapter
import com.ixmevex.firemodule.bean.FoTangChart
import com.ixmevex.firemodule.bean.FoTangChartBean
import com.ixmevex.firemodule.bean.FoTangTJBean
import com.ixmevex.firemodule.bean.FoTangTongJi

class FoTangGisStatisticsDialog(context: Context, style: Int) : Dialog(context, style) {
    init {
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.fire_dialog_fotang_statictics, null)
        )
        // The layout manager is set once here, and the set methods only swap adapters.
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(context)
    }

    /**
     * Type 0 collects every section, while types 1 to 4 each select one, so type 3 yields only
     * hdtj. Any other type, a null section, or a service id that matches neither branch leaves the
     * list empty.
     */
    fun setData(tjData: FoTangTongJi, type: Int): FoTangGisStatisticsDialog {
        val statisticsData: MutableList<FoTangTJBean> = mutableListOf();
        // The sections shown and their titles depend on the active service
        when (AppConfig.getGrayServiceId()) {
            DictCodes.getFoTangServiceId() -> {
                if (type == 0 || type == 1) {
                    // Inside run the bean is the receiver, so the title is written onto the bean
                    // itself before it is added.
                    tjData.jgtj?.run {
                        title = context.getString(R.string.fire_jg_statistics)
                        statisticsData.add(this)
                    }
                }
                if (type == 0 || type == 2) {
                    tjData.wstj?.run {
                        title = context.getString(R.string.fire_ws_mp_statistics)
                        statisticsData.add(this)
                    }
                }
                if (type == 0 || type == 3) {
                    tjData.hdtj?.run {
                        title = context.getString(R.string.fire_hd_mp_statistics)
                        statisticsData.add(this)
                    }
                }
                if (type == 0 || type == 4) {
                    tjData.sptj?.run {
                        title = context.getString(R.string.fire_video_surveillance_statistics)
                        statisticsData.add(this)
                    }
                }
            }

            // Uses the same slots as above, except that slot 1 reads xftj instead of jgtj and the
            // wstj and hdtj beans get different titles.
            DictCodes.getSmartFireServiceId() -> {
                if (type == 0 || type == 1) {
                    tjData.xftj?.run {
                        title = context.getString(R.string.fire_Intelligent_fire_statistics)
                        statisticsData.add(this)
                    }
                }
                if (type == 0 || type == 2) {
                    tjData.wstj?.run {
                        title = context.getString(R.string.fire_statistics_intelligent_drainage)
                        statisticsData.add(this)
                    }
                }
                if (type == 0 || type == 3) {
                    tjData.hdtj?.run {
                        title = context.getString(R.string.fire_statistics_intelligent_waters)
                        statisticsData.add(this)
                    }
                }
                if (type == 0 || type == 4) {
                    tjData.sptj?.run {
                        title = context.getString(R.string.fire_video_surveillance_statistics)
                        statisticsData.add(this)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
            FoTangStatisticsAdapter(R.layout.fire_item_fotang_tj_recyclerview, statisticsData)
        return this
    }

    /**
     * Types 0, 1 and 4 give z1, z2, z3 in that order, type 2 gives z1 then y1, and type 3 gives z1
     * alone. For example, type 2 with a null y1 shows only z1.
     */
    fun setChartData(data: FoTangChart, type: Int): FoTangGisStatisticsDialog {
        val chartData: MutableList<FoTangChartBean> = mutableListOf();
        if (type == 0 || type == 1 || type == 4) {
            data.z1?.run { chartData.add(this) }
            data.z2?.run { chartData.add(this) }
            data.z3?.run { chartData.add(this) }
        }
        if (type == 2) {
            data.z1?.run { chartData.add(this) }
            data.y1?.run { chartData.add(this) }
        }
        if (type == 3) {
            data.z1?.run { chartData.add(this) }
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
            FoTangChartAdapter(R.layout.fire_item_fotang_chart_recyclerview, chartData)
        return this
    }

    /**
     * The mapping differs from setChartData: type 0 gives y2, y3; type 1 gives y1; type 2 gives
     * z2, z3; type 3 gives y1, z2, z3; any other type gives nothing.
     */
    fun setRankData(data: FoTangChart, type: Int): FoTangGisStatisticsDialog {
        val chartData: MutableList<FoTangChartBean> = mutableListOf();
        if (type == 0) {
            data.y2?.run { chartData.add(this) }
            data.y3?.run { chartData.add(this) }
        }
        if (type == 1) {
            data.y1?.run { chartData.add(this) }
        }
        if (type == 2) {
            data.z2?.run { chartData.add(this) }
            data.z3?.run { chartData.add(this) }
        }
        if (type == 3) {
            data.y1?.run { chartData.add(this) }
            data.z2?.run { chartData.add(this) }
            data.z3?.run { chartData.add(this) }
        }
        // Same adapter and item layout as setChartData, with the extra argument 1 as the only
        // difference.
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
            FoTangChartAdapter(R.layout.fire_item_fotang_chart_recyclerview, chartData, 1)
        return this
    }
}
