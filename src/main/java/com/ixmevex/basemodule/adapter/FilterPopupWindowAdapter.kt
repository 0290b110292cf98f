/*
 * Each FilterBean becomes one row, and the adapter keeps no state. To show a new pick or a reset,
 * the screen changes the bean's value and rebinds the row.
 */
package com.ixmevex.basemodule.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.FilterBean

/**
 * The rows of a list's filter drawer: the filter's name, its chosen value (mSpinner, "all" while
 * none) and a reset button (ivReset); taps on both reach the item-child listener.
 */
class FilterPopupWindowAdapter(layoutResId: Int, data: ArrayList<FilterBean>) :
        BaseQuickAdapter<FilterBean, BaseViewHolder>(layoutResId, data) {

    /**
     * A null value shows the localized "all" text, so the row reads "all" after a reset that sets
     * value to null.
     */
    override fun convert(helper: BaseViewHolder, item: FilterBean) {
        helper.setText(R.id.tvName, item.name)
                .setText(R.id.mSpinner, item.value ?: mContext.getString(R.string.base_all))
                .addOnClickListener(R.id.mSpinner, R.id.ivReset)
    }
}
