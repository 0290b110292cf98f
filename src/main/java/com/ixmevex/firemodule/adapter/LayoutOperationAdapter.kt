/*
 * Binds each OperationNumberBean to a list row, showing its title and its count as text; convert
 * passes every item straight to bindContent.
 */
package com.ixmevex.firemodule.adapter

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.OperationNumberBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class LayoutOperationAdapter(layoutResId: Int, data: List<OperationNumberBean>, val mType: Int = 0) :
    BaseQuickAdapter<OperationNumberBean, BaseViewHolder>(layoutResId, data){
    override fun convert(holder: BaseViewHolder, item: OperationNumberBean) {
       bindContent(holder, item)
    }

    protected fun bindContent(helper: BaseViewHolder,item: OperationNumberBean ){
        // cnt is converted to a string so the count view receives its digits as text.
        helper.setText(R.id.tvContent ,item.title)
            .setText(R.id.tvCount ,item.cnt.toString())

    }

}
