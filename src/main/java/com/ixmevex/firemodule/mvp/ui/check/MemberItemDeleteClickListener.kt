/*
 * Removes a row from the member list held by the given LinerLayoutWidget when that row's delete
 * icon is tapped, then redraws the whole list.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.view.View
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * 巡检配置新增界面，巡检成员列表子view 被点击
 */
internal class MemberItemDeleteClickListener constructor(
    private val widget: LinerLayoutWidget,
    private val activity: CheckAddActivity,
) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        // The same listener can receive clicks from other child views of the row, but only the
        // view with id iv_del removes anything.
        if (view?.id == R.id.iv_del) {
            // position indexes straight into the adapter's backing data, so the tapped row is
            // dropped; a null mAdapter or data skips the removal.
            widget.mAdapter?.data?.removeAt(position)
            // notifyDataSetChanged rebinds every row, so rows below the removed one show their new
            // positions.
            widget.mAdapter?.notifyDataSetChanged()
        }
    }
}
