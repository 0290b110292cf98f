/*
 * Builds a dialog from the marker message layout and wires its close icon and three count rows in
 * init. Callers chain setMarkerData and setDialogListener, which both return the dialog. A count
 * row tap dismisses the dialog and reports the row's index to the listener. The optional buildId
 * and detail item listener are only stored here and read back through their getters.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean

/**
 * The unit of a tapped layer marker: its name and three rows, its alarming devices, its online
 * devices and its alarming facilities; a row tap goes to the listener with the row's position.
 * For a building (buildId), BuildDetailConsumer fills its detail rows, count rows and chart.
 */
class MapMarkerMsgDialog(context: Context, themeResId: Int, private val buildId: String? = null,
                         private val detailItemClickListener: DetailItemClickListener? = null) : Dialog(context, themeResId) {

    /**
     * Null until setDialogListener is called; a row tap still dismisses the dialog but reports
     * nothing.
     */
    private var mListener: MapMarkerDialogListener? = null

    init {
        setContentView(View.inflate(context, R.layout.fire_dialog_map_marker_msg, null))
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        // The index follows this list: 0 for alarming devices, 1 for online devices, 2 for
        // alarming facilities.
        listOf(R.id.tvAlarmDevice, R.id.tvOnlineDevice, R.id.tvAlarmFacility).forEachIndexed { index, id ->
            findViewById<View>(id).setOnClickListener {
                dismiss()
                mListener?.onCountClick(index)
            }
        }
    }

    fun setMarkerData(bean: FireBean, belong: String?): MapMarkerMsgDialog {
        // The name falls back to orgname, then to empty text.
        findViewById<TextView>(R.id.tvName).text = bean.name ?: bean.orgname ?: ""
        return this
    }

    fun setDialogListener(listener: MapMarkerDialogListener): MapMarkerMsgDialog {
        mListener = listener
        return this
    }

    /** The building whose detail (BuildDetailConsumer) the dialog shows, if any. */
    fun getBuildId() = buildId

    fun getDetailItemClickListener() = detailItemClickListener

    /**
     * Holds only the row type, which is reached as
     * MapMarkerMsgDialog.MapMarkerDetail.MapDetailItem.
     */
    class MapMarkerDetail {
        /** A detail row: name and value; key and params name the list a tap on it opens. */
        class MapDetailItem(val name: String, val value: String?, val key: String? = null,
                            val params: Array<String>? = null, val alwaysShow: Boolean = false)
    }

    interface DetailItemClickListener {
        /**
         * Receives the tapped row together with the dialog's buildId.
         */
        fun onDetailItemClick(item: MapMarkerDetail.MapDetailItem, buildId: String?)
    }

    companion object {
        /**
         * Declared inside the companion object; within this class it is named without a prefix, as
         * the type of mListener shows.
         */
        interface MapMarkerDialogListener {
            fun onCountClick(position: Int)
        }
    }
}
