/*
 * Shows a titled dialog with two tabs over one list of log entries, where each tab shows one group
 * from the supplied bean. setLogBean must run first: it stores the bean, tags entries, labels the
 * tabs, installs an empty adapter and selects tab 0. After that, tab clicks refill the shared
 * adapter's list with the chosen group's entries.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FoTangLogAdapter
import com.ixmevex.firemodule.bean.FoTangLogBean

class FoTangLogDialog(context: Context, style: Int) : Dialog(context, style),
    View.OnClickListener {
    private var mData: FoTangLogBean? = null
    private var mAdapter: FoTangLogAdapter? = null

    init {
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.fire_dialog_fotang_table, null)
        )
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<TextView>(R.id.tvVideo).setOnClickListener(PreventShakeListener(this))
        findViewById<TextView>(R.id.tvAudio).setOnClickListener(PreventShakeListener(this))
    }

    /**
     * Before setLogBean runs, mAdapter is null, so a click only toggles the tabs' selected state.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvVideo -> {
                setTableSelect(0)
            }

            R.id.tvAudio -> {
                setTableSelect(1)
            }
        }
    }

    private fun setTableSelect(i: Int) {
        findViewById<TextView>(R.id.tvVideo).isSelected = i == 0
        findViewById<TextView>(R.id.tvAudio).isSelected = i == 1
        // Clearing first removes the previous tab's entries, and a null or empty group leaves the
        // list empty.
        mAdapter?.data?.clear()
        if (mData?.data?.get(i)?.list?.isNullOrEmpty() == false) {
            mAdapter?.data?.addAll(mData?.data?.get(i)?.list!!)
        }
        mAdapter?.notifyDataSetChanged()
    }

    fun setLogBean(data: FoTangLogBean): FoTangLogDialog {
        this.mData = data
        // Each entry's type is set to its group's value, or to an empty string when that value is
        // null.
        mData?.data?.forEach {
            it.list?.forEach { log ->
                log.type = it.value ?: ""
            }
        }
        findViewById<TextView>(R.id.tvTitle).text = data.title ?: ""
        // Indexes 0 and 1 are read directly, so the group list must hold at least two entries.
        findViewById<TextView>(R.id.tvVideo).text = data.data?.get(0)?.title ?: ""
        findViewById<TextView>(R.id.tvAudio).text = data.data?.get(1)?.title ?: ""
        mAdapter = FoTangLogAdapter(R.layout.fire_item_fotang_log_recyclerview, mutableListOf())
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        setTableSelect(0)
        return this
    }
}
