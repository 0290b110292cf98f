package com.ixmevex.firemodule.adapter

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * mType 0 shows "fullname:t_name" and 1 shows name; other values leave tv_name unbound.
 */
open class SenseDataAdapter(layoutInt: Int, data: ArrayList<FireBean>?, val mType: Int = 0): BaseQuickAdapter<FireBean, BaseViewHolder>(layoutInt, data) {

    /** Called with the number of sources checked when several may be chosen. */
    open fun onMultiSelectedListener(size: Int) {}

    /** Called with the source chosen when only one may be chosen. */
    open fun onSingleSelectedListener(fireBean: FireBean?, pos: Int) {}

    override fun convert(helper: BaseViewHolder, item: FireBean) {
        when(mType){
            0 ->{
                // A null fullname becomes empty, giving ":t_name" rather than "null:t_name".
                helper.setText(R.id.tv_name, (item.fullname?:"")+":"+item.t_name)
            }
            1 ->{
                helper.setText(R.id.tv_name,item.name)
            }
        }

        // The delete icon click is registered for every mode, so the item-child listener must
        // handle iv_del.
        helper.addOnClickListener(R.id.iv_del)
    }
}
