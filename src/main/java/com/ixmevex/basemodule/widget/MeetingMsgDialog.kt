/*
 * Shows a dialog listing MeetingMsgBean items in a recycler view. The constructor builds the
 * layout, the adapter and the close button, and callers then fill the list through setData, which
 * returns the dialog so calls can be chained.
 */
package com.ixmevex.basemodule.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.adapter.MeetingMsgAdapter
import com.ixmevex.basemodule.bean.MeetingMsgBean
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.ViewHelper
import kotlinx.android.synthetic.main.base_dialog_msg_meeting.*

class MeetingMsgDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    // Created in init with an empty list, which setData appends to.
    var mAdapter: MeetingMsgAdapter

    init {
        val view = View.inflate(context, R.layout.base_dialog_msg_meeting, null)

        setContentView(view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = MeetingMsgAdapter(R.layout.base_item_msg_invite, arrayListOf())
        recyclerView.adapter = mAdapter
        tvName.text = context.getString(R.string.base_meeting_msg)
        iv_close.setOnClickListener { dismiss() }

        // Adds a vertical item decoration with a 3 dp size, converted to pixels for the current
        // screen density.
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(context,
            0,
            ViewHelper.dip2px(context,3f)))
    }

    fun setData(list: ArrayList<MeetingMsgBean>): MeetingMsgDialog {
        // This appends rather than replaces, so calling setData twice shows both lists.
        // notifyDataSetChanged then redraws every row.
        mAdapter.data.addAll(list)
        mAdapter.notifyDataSetChanged()
        return this
    }
}
