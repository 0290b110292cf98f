/*
 * Builds the map theme popup for MapOperationActivity, a PopupWindow whose list offers standard,
 * black and satellite maps. Picking a row dismisses the popup, sets the map type and the
 * custom-style switch, marks only that row selected, and shows its label in the activity's
 * tvStandard view.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.TextureMapView
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FunctionAdapter
import com.ixmevex.firemodule.adapter.FunctionItem
import com.draleno.library.adapter.base.BaseQuickAdapter

class ThemePopupWindowFactory(private val activity: MapOperationActivity) : () -> PopupWindow {
    override fun invoke(): PopupWindow = createThemePopupWindow()

    private fun createThemePopupWindow(): PopupWindow {
        val context = activity.applicationContext
        // 所有悬浮窗的行为都是交给了 PopupWindow 来实现
        val popupWindow = PopupWindow(context)
        // Passing the DrawerLayout with attachToRoot false lets the inflater build the root's
        // layout params from that parent without adding the view to it.
        val contentView = activity.layoutInflater.inflate(R.layout.fire_popupwindow_map_theme, activity.findViewById<DrawerLayout>(R.id.mDrawerLayout), false)
        // 设置悬浮窗口布局
        popupWindow.contentView = contentView
        // 设置窗口背景
        popupWindow.setBackgroundDrawable(ColorDrawable())
        // 设置是否允许在外点击使其消失
        popupWindow.isOutsideTouchable = true

        contentView.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(activity.applicationContext)
            // This row order defines the positions the click listener switches on, and only the
            // first row starts selected.
            val listData = arrayListOf(FunctionItem(activity.getString(R.string.fire_standard_map), "", true),
                FunctionItem(activity.getString(R.string.fire_black_map), "", false),
                FunctionItem(activity.getString(R.string.fire_weixing_map), "", false))
            val functionAdapter = FunctionAdapter(R.layout.fire_item_map_theme, listData, 2)
            adapter = functionAdapter
            functionAdapter.setOnItemClickListener(ThemeItemClickListener(popupWindow, functionAdapter, this@ThemePopupWindowFactory))
        }
        return popupWindow
    }

    /**
     * This is a nested class, not an inner one, so it takes the factory explicitly in order to
     * reach the factory's private activity.
     */
    class ThemeItemClickListener(private val popupWindow: PopupWindow, private val functionAdapter: FunctionAdapter, private val factory: ThemePopupWindowFactory) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            popupWindow.dismiss()
            // 0 标准地图，1 黑色地图（自定义样式），2 卫星地图
            when (position) {
                0 -> {
                    MapOperationActivity.setMapType(factory.activity, 0)
                    TextureMapView.setMapCustomEnable(false)
                }
                // Black and standard share map type 0 and differ only by the custom-style flag,
                // which is set through a static TextureMapView call rather than on a single view.
                1 -> {
                    MapOperationActivity.setMapType(factory.activity, 0)
                    TextureMapView.setMapCustomEnable(true)
                }
                2 -> {
                    MapOperationActivity.setMapType(factory.activity, 1)
                    TextureMapView.setMapCustomEnable(false)
                }
            }
            // Every row's flag is rewritten so that exactly the picked row is selected; for
            // example, picking 2 yields false, false, true.
            functionAdapter.data.forEachIndexed { index, any ->
                (any as FunctionItem).selected = index == position
            }
            functionAdapter.notifyDataSetChanged()
            // Copies the picked row's label into the activity's tvStandard view, so it names the
            // current theme.
            factory.activity.findViewById<TextView>(R.id.tvStandard).text = (functionAdapter.data[position] as FunctionItem).text
        }
    }
}
