/*
 * Each group row owns a nested RecyclerView whose MonitorChildAdapter is created once and reused
 * when the row is recycled. Every bind refills that adapter from the bound group. Expansion lives
 * in MonitorResult.open, so the screen toggles open and rebinds, and the arrow and nested list
 * follow.
 */
package com.ixmevex.basemodule.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.MonitorResult

/**
 * 视频监控的设备分组（type 0，展开时在行内列出在线设备）与下级单位（type 1）
 */
class MonitorDeviceAdapter(layoutResId: Int, data: ArrayList<MonitorResult>) :
        BaseQuickAdapter<MonitorResult, BaseViewHolder>(layoutResId, data) {

    /**
     * Shared by every nested adapter and copied into each one at bind, so a new listener applies
     * to rows bound after it is set.
     */
    private var childListener: OnItemClickListener? = null

    /** Told when a device inside an open group is tapped (its adapter is a MonitorChildAdapter). */
    fun setChildListener(listener: OnItemClickListener) {
        childListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: MonitorResult) {
        helper.setText(R.id.tv_name, item.name)
        // Set on every bind, 90 degrees when open and 0 when closed, because recycled rows keep
        // their old rotation.
        helper.getView<View>(R.id.imageView).rotation = if (item.open) 90f else 0f
        val recyclerView = helper.getView<RecyclerView>(R.id.mRecyclerView)
        // A recycled row already has its adapter, so the layout manager and adapter are created
        // only on a row's first bind.
        var adapter = recyclerView.adapter as? MonitorChildAdapter
        if (adapter == null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            adapter = MonitorChildAdapter(R.layout.av_item_monitor_activity_third_level_device_recyclerview, ArrayList())
            recyclerView.adapter = adapter
        }
        adapter.setOnItemClickListener(childListener)
        // Cleared first so a recycled row never shows the previous group's devices; a closed group
        // or null children leaves it empty.
        adapter.data.clear()
        if (item.open && item.children != null) {
            // Only online devices are listed; for example, a group of 5 with 2 online shows 2
            // rows.
            adapter.data.addAll(item.children!!.filter { it.isonline == 1 })
        }
        adapter.notifyDataSetChanged()
    }
}
