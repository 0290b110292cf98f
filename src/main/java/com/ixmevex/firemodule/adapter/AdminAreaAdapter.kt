/*
 * Binds each AddBean's name into tvName of the row layout passed in, so that layout must hold a
 * tvName view.
 */
package com.ixmevex.firemodule.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.firemodule.R

/** The admin areas of an organisation detail: each area's name. */
class AdminAreaAdapter(layoutResId: Int, data: ArrayList<AddBean>) : BaseQuickAdapter<AddBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: AddBean) {
        helper.setText(R.id.tvName, item.name)
    }
}
