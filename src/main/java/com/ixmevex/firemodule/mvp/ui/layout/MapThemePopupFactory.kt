/*
 * Builds the map theme popup each time it is invoked. It inflates the popup layout, fills a list
 * with three map choices and attaches MapThemeItemClickListener to handle taps. The activity stays
 * public so that listener can reach it to change the map type and the title. Every call yields a
 * new popup whose first entry starts selected.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.graphics.drawable.ColorDrawable
import android.widget.PopupWindow
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FunctionAdapter
import com.ixmevex.firemodule.adapter.FunctionItem

/**
 * 包装地图主题弹窗的创建逻辑，负责构建视图、列表数据与交互行为。
 */
internal class MapThemePopupFactory(
    val activity: HouZhaiGISActivity
) : () -> PopupWindow {

    override fun invoke(): PopupWindow = createPopupWindow()

    private fun createPopupWindow(): PopupWindow {
        val popupWindow = PopupWindow(activity.applicationContext)
        // The drawer layout is passed as parent with attachToRoot false, so the root's layout
        // params can be resolved without adding the view to the drawer.
        val contentView = activity.layoutInflater.inflate(
            R.layout.fire_popupwindow_map_theme,
            activity.findViewById<DrawerLayout>(R.id.mDrawerLayout),
            false
        )
        popupWindow.contentView = contentView
        // A background drawable is set alongside outside touch so that a tap outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isOutsideTouchable = true

        val recyclerView: RecyclerView = contentView.findViewById(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity.applicationContext)

        val layoutId = R.layout.fire_item_map_theme
        // The order matters: the listener treats positions 0, 1 and 2 as these three entries, and
        // only the first starts with its selected flag true.
        val dataList = ArrayList<FunctionItem>().apply {
            add(
                FunctionItem(
                    activity.getString(R.string.fire_standard_map),
                    "",
                    true
                )
            )
            add(
                FunctionItem(
                    activity.getString(R.string.fire_black_map),
                    "",
                    false
                )
            )
            add(
                FunctionItem(
                    activity.getString(R.string.fire_weixing_map),
                    "",
                    false
                )
            )
        }

        val functionAdapter = FunctionAdapter(layoutId, dataList, 2)
        recyclerView.adapter = functionAdapter
        // The listener gets this popup and adapter so it can dismiss the one and refresh the
        // selection in the other.
        functionAdapter.setOnItemClickListener(
            MapThemeItemClickListener(popupWindow, functionAdapter, this)
        )
        return popupWindow
    }
}
