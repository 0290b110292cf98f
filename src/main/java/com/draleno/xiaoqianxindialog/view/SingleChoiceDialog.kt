/*
 * Shows a dialog that lists text options in a vertical RecyclerView, keeps one option checked as
 * the user taps, and reports the checked index when the choice button is pressed. init builds the
 * views, the shared list and the adapter. setContent fills them in afterwards: a String sets the
 * title, a Boolean shows or hides the cancel button, and an array adds options. Because list and
 * adapter are created in init, setContent and the click handlers depend on init having run first.
 */
package com.draleno.xiaoqianxindialog.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draleno.xiaoqianxindialog.R
import com.draleno.xiaoqianxindialog.base.BaseDialog
import com.draleno.xiaoqianxindialog.adapter.SingleChoiceAdapter
import com.draleno.xiaoqianxindialog.domain.SingleChoiceItem
import com.draleno.xiaoqianxindialog.listener.DialogListener
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import kotlinx.android.synthetic.main.dialog_siglechoice.*

class SingleChoiceDialog(context: Context, themeResId: Int) : BaseDialog(context, themeResId) {

    // The adapter holds this same list, so changes made by clicks and by setContent show up after
    // notifyDataSetChanged.
    private lateinit var list: ArrayList<SingleChoiceItem>

    private lateinit var adapter: SingleChoiceAdapter

    private var mListener: SingleChoiceListener? = null

    override fun init() {
        // Back presses and outside taps do not close the dialog; only the two buttons dismiss it.
        setCancelable(false)
        val view = View.inflate(mContext, R.layout.dialog_siglechoice, null)
        setContentView(view)

        val linearLayoutManager = LinearLayoutManager(mContext.applicationContext)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView.layoutManager = linearLayoutManager

        list = ArrayList()
        adapter = SingleChoiceAdapter(R.layout.md_simplelist_item, list)
        mRecyclerView.adapter = adapter

        // Clearing every flag before setting the tapped one leaves one checked row: with A
        // checked, tapping C (position 2) leaves only C checked.
        adapter.setOnItemClickListener { adapter, _, position ->
            list.forEach {
                it.checked = false
            }
            list[position].checked = true
            // Redraws every row, because the previously checked row changed too.
            adapter.notifyDataSetChanged()
        }

        mTvCancel.setOnClickListener {
            dismiss()
        }

        mTvChoice.setOnClickListener {
            // The labelled run lets the first checked item end the search; onSelected fires once,
            // with that index. With no item checked the listener is not called, yet the dialog
            // still closes.
            run breaking@{
                list.forEachIndexed { index, singleChoiceItem ->
                    if (singleChoiceItem.checked) {
                        mListener?.onSelected(index)
                        return@breaking
                    }
                }
            }
            dismiss()
        }
    }

    public override fun setContent(content: Any): BaseDialog {
        if (content is String) {
            mTvTitle.text = content
        }
        if (content is Boolean) {
            if (content)
                mTvCancel.visibility = View.VISIBLE
            else
                mTvCancel.visibility = View.GONE
        }

        // Each array is appended, not swapped in, and its first element is checked, so a second
        // array leaves two rows checked until a tap. Any non-String element makes the cast throw.
        if (content is Array<*>) {
            content.forEachIndexed { index, any ->
                val singleChoiceItem = SingleChoiceItem()
                singleChoiceItem.name = any as String
                singleChoiceItem.checked = index == 0 //默认选择
                list.add(singleChoiceItem)
            }
            adapter.notifyDataSetChanged()
        }

        return this
    }

    public override fun setListener(listener: DialogListener): BaseDialog {
        // Any listener that is not a SingleChoiceListener makes this cast throw.
        this.mListener = listener as SingleChoiceListener?
        return this
    }
}
