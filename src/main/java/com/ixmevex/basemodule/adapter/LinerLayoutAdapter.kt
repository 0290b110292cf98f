/*
 * Binds BaseCommonBean items into a list, with mType choosing which views are filled.
 */
package com.ixmevex.basemodule.adapter

import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class LinerLayoutAdapter(layoutResId: Int, data: List<BaseCommonBean>?, val mType: String) :
        BaseQuickAdapter<BaseCommonBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: BaseCommonBean) {
        // Only mType "0" binds the name and the delete icon's click; any other value leaves the
        // views as inflated or recycled.
        when (mType) {
            "0" -> {
                helper.setText(R.id.tv_name, item.name)
                        .addOnClickListener(R.id.iv_del)
            }
        }

    }

}
