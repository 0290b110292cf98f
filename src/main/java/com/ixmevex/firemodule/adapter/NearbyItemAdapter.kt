/*
 * Binds markers to rows whose check box state lives on the marker itself, and forwards row taps to
 * the listener given through setListener.
 */
package com.ixmevex.firemodule.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.widget.NearbyMapDialog

/** Rows of NearbyMapDialog: a marker's name and distance; the box marks it for a broadcast. */
class NearbyItemAdapter(layoutResId: Int, data: ArrayList<MapMarker>) :
    BaseQuickAdapter<MapMarker, BaseViewHolder>(layoutResId, data) {
    /**
     * Null until setListener is called; taps before that do nothing.
     */
    private var mListener: NearbyMapDialog.Companion.ItemListener? = null

    fun setListener(listener: NearbyMapDialog.Companion.ItemListener) {
        mListener = listener
    }

    /**
     * The position serves as the item id.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun convert(helper: BaseViewHolder, item: MapMarker) {
        helper.setText(R.id.tvName, item.name)
        // Distance rounds to whole metres, e.g. 12.6 gives "13m"; a null distance shows "0m".
        helper.setText(R.id.tvDistance, String.format("%.0fm", item.distance ?: 0.0))
        val box = helper.getView<android.widget.CheckBox>(R.id.cbCheck)
        // The old listener is cleared first, so setting isChecked on a recycled row does not write
        // into the marker that row showed before.
        box.setOnCheckedChangeListener(null)
        box.isChecked = item.isCheck
        box.setOnCheckedChangeListener { _, checked -> item.isCheck = checked }
        // An item with a null type passes an empty string.
        helper.itemView.setOnClickListener { mListener?.click(item, item.type ?: "") }
    }
}
