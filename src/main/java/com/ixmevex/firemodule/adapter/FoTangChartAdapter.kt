/*
 * Draws each FoTangChartBean as a chart inside a BridgeWebView in its row. For every bind, the web
 * view is initialised, a JSON parameter object is built from the item, and that object is sent as
 * a string to the page's "initSingerChart" handler. The per-adapter chartType selects the
 * parameter set. Value 0 uses height 200 and type 14. Value 1 uses height 220, with the type and
 * legend chosen from item.t.
 */
package com.ixmevex.firemodule.adapter

import androidx.annotation.LayoutRes

import com.github.lzyzsd.jsbridge.BridgeWebView
import com.google.gson.Gson
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FoTangChartBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

import org.json.JSONObject

/**
 * 主页 趋势分析适配器
 * @param chartType 0 仪表盘 1 离散图表
 */
class FoTangChartAdapter(
    @LayoutRes layoutResId: Int,
    data: MutableList<FoTangChartBean>,
    private val chartType: Int = 0
) : BaseQuickAdapter<FoTangChartBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: FoTangChartBean) {

        bindChartItem(helper, item)
    }

    protected fun bindChartItem(helper: BaseViewHolder, item: FoTangChartBean) {
        var chartWebView = helper.getView<BridgeWebView>(R.id.mWebView)
        // Initialisation runs on every bind, including rebinds of the same row.
        AppUtils.initWebView(chartWebView)
        if (chartType == 0) {//仪表盘
            var params = JSONObject()
            params.put("height", 200)

            // item.data is first turned into a JSON string by Gson, so the page receives it as a
            // string value inside params, not as a nested array.
            params.put("data", Gson().toJson(item.data))

            params.put("title", item.title)
            params.put("type", 14)
            params.put("legend", Gson().toJson(arrayOf("")))
            chartWebView.callHandler("initSingerChart", params.toString(), null)
        }
        // The two chartType checks are independent, so a chartType other than 0 or 1 sends nothing
        // to the page.
        if (chartType == 1) {//离散
            var legendArray = when (item.t) {
                "A10000010" -> Gson().toJson(arrayOf("瞬时流量(m³/h)"))
                "A1000000d" -> Gson().toJson(arrayOf("液位(M)"))
                "A1000000e" -> Gson().toJson(arrayOf("COD(mg/L)"))
                "A1000001b" -> Gson().toJson(arrayOf("水域含氧量(Do)排行(mg/L)"))
                "sz" -> Gson().toJson(arrayOf(""))
                else -> Gson().toJson(arrayOf(""))
            }
            // The type defaults to 11, "sz" sets 12, and "pie" sets 15. For "pie", the legend
            // falls to the else branch, which is a single empty label.
            var type = 11
            if (item.t == "sz") {
                type = 12
            }
            // This copies n and v into each element through setName and setCnt before
            // serialisation. It changes the bean's own items, and repeating it on a rebind writes
            // the same values again.
            item.data?.forEach {
                it.setName(it.n)
                it.setCnt(it.v)
            }
            if (item.t == "pie") {//饼图
                type = 15
            }
            var params = JSONObject()
            params.put("height", 220)

            params.put("data", Gson().toJson(item.data))

            params.put("title", item.title)
            params.put("type", type)
            params.put("legend", legendArray)
            chartWebView.callHandler("initSingerChart", params.toString(), null)
        }


    }


}
