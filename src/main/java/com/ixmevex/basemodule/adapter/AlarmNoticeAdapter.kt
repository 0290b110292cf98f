/*
 * Binds each AlarmNotice to a row. The switch is drawn only from isopen, so the item-child handler
 * must change isopen and rebind, or a recycled row shows the old state.
 */
package com.ixmevex.basemodule.adapter

import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.AlarmNotice
import com.ixmevex.basemodule.widget.EaseSwitchButton
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * The alarm kinds of the alarm notice settings: each row shows the kind's name and a switch,
 * open when isopen is 1; a tap on the switch is an item child click.
 */
class AlarmNoticeAdapter(layoutResId: Int, data: ArrayList<AlarmNotice>) :
        BaseQuickAdapter<AlarmNotice, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: AlarmNotice) {
        helper.setText(R.id.tvName, item.name)
                .addOnClickListener(R.id.mSwitchButton)
        val switchButton = helper.getView<EaseSwitchButton>(R.id.mSwitchButton)
        // Any value other than 1, such as 0 or 2, shows the switch closed; both branches run each
        // bind because rows are recycled.
        if (item.isopen == 1) switchButton.showOpen() else switchButton.showClose()
    }
}
