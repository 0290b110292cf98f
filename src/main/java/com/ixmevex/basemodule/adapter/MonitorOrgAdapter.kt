/*
 * Binds only the organisation name into tv_name and keeps no state.
 */
package com.ixmevex.basemodule.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.BaseCommonBean

/**
 * 视频监控的单位列表：每行显示单位名称
 */
class MonitorOrgAdapter(layoutResId: Int, data: ArrayList<BaseCommonBean>) :
        BaseQuickAdapter<BaseCommonBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: BaseCommonBean) {
        helper.setText(R.id.tv_name, item.name)
    }
}
