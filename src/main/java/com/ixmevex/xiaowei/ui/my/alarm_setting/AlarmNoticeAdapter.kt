package com.ixmevex.xiaowei.ui.my.alarm_setting

import androidx.annotation.LayoutRes
import com.kyleduo.switchbutton.SwitchButton
import com.ixmevex.xiaowei.R
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * Each item's checked flag mirrors one notice bit, and its switch shows that flag.
 */
class AlarmNoticeAdapter(@LayoutRes layoutId: Int,list : ArrayList<AlarmNotice>) : BaseQuickAdapter<AlarmNotice, BaseViewHolder>(layoutId, list) {

    companion object {
        interface CheckChangeListener {
            fun change(check: Boolean,bean : AlarmNotice,position : Int)
        }
    }

    var mCheckChangeListener: CheckChangeListener?=null
    

    override fun convert(helper: BaseViewHolder, item: AlarmNotice) {
        helper.setText(R.id.tvContent, item.title)
        // the switch shows the item's checked flag
        val btn = helper.getView<SwitchButton>(R.id.recycler_item_sb)
        btn.isChecked = item.checked
        // The handler writes the switch state back, so checked keeps the flag's meaning.
        btn.setOnCheckedChangeListener { _, p1 ->
            item.checked = p1
            mCheckChangeListener?.change(p1,item,helper.layoutPosition)
        }
    }
}
