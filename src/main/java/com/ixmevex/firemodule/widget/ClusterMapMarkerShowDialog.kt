/*
 * A dialog that shows the items of a map marker cluster as a vertical list, with a divider between
 * rows and a close button. The setters return the dialog itself, so a caller can set the title,
 * data and click listener in one chain before showing it.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.MapClusterDialogAdapter
import com.ixmevex.firemodule.bean.MyMapClusterItem
import com.draleno.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.fire_dialog_cluster_map_marker_show.*

class ClusterMapMarkerShowDialog(context: Context, @StyleRes style: Int) : Dialog(context, style) {

    private val mAdapter: MapClusterDialogAdapter


    init {

        setContentView(LayoutInflater.from(context).inflate(R.layout.fire_dialog_cluster_map_marker_show, null))
        mMarkerRecyclerView.layoutManager = LinearLayoutManager(context)
        mMarkerRecyclerView.addItemDecoration(
                CommItemDecoration.createVertical(
                    context,
                    -0x333334,
                    1
                )
        )
        // Starts with an empty list, which setDatas then fills.
        mAdapter = MapClusterDialogAdapter(R.layout.fire_item_dialog_cluster_map_marker_show_recyclerview, arrayListOf())
        mMarkerRecyclerView.adapter = mAdapter

        ivClose.setOnClickListener {
            dismiss()
        }

    }

    fun setTitleContent(title: String): ClusterMapMarkerShowDialog {
        tvTitle.text = title
        return this
    }

   fun setDatas(list: List<MyMapClusterItem>): ClusterMapMarkerShowDialog {
        // Appends rather than replaces, so each call adds rows after those already shown, and
        // notifyDataSetChanged redraws the whole list.
        mAdapter.data.addAll(list)
        mAdapter.notifyDataSetChanged()
        return this
    }

    fun setItemClickListener(listener: BaseQuickAdapter.OnItemClickListener): ClusterMapMarkerShowDialog {
           // Row clicks go through the adapter's listener, so the dialog stays open unless the
           // listener dismisses it.
           mAdapter.setOnItemClickListener(listener)
           return this
    }

}
