/*
 * Handles a tap in the map theme popup list. It closes the popup, switches the activity's map type
 * and custom style flag, then marks only the tapped row as selected and copies its text into the
 * tvStandard title. Positions 0 to 2 follow the order in which MapThemePopupFactory builds the
 * list.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.baidu.mapapi.map.TextureMapView
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FunctionAdapter
import com.draleno.library.adapter.base.BaseQuickAdapter

/**
 * 地图主题弹窗列表项的点击处理：切换地图类型并更新选中状态与标题。
 */
internal class MapThemeItemClickListener(
    private val window: PopupWindow,
    private val functionAdapter: FunctionAdapter,
    private val factory: MapThemePopupFactory
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        window.dismiss()
        // Positions 0 and 1 both use map type 0 and differ only in the custom style flag; position
        // 2 uses type 1 with the custom style off.
        when (position) {
            0 -> {
                HouZhaiGISActivity.setMapType(factory.activity, 0)
                TextureMapView.setMapCustomEnable(false)
            }

            1 -> {
                HouZhaiGISActivity.setMapType(factory.activity, 0)
                TextureMapView.setMapCustomEnable(true)
            }

            2 -> {
                HouZhaiGISActivity.setMapType(factory.activity, 1)
                TextureMapView.setMapCustomEnable(false)
            }
        }

        // Resetting every other row keeps exactly one selected; for example, tapping position 2
        // leaves the flags false, false, true.
        functionAdapter.data.forEachIndexed { index, item ->
            item.selected = index == position
        }
        functionAdapter.notifyDataSetChanged()

        // The title is looked up in the activity's own views, not in the popup's content view.
        val tvStandard = factory.activity.findViewById<TextView>(R.id.tvStandard)
        tvStandard.text = functionAdapter.data[position].text
    }
}
