/*
 * Shows DeviceBean rows for a matrix, sense or video device list, with the branch picked by mType.
 * Every branch registers child clicks on tvModify and tvDelete, so the host's child-click listener
 * handles edit and delete.
 */
package com.ixmevex.xiaowei.adapter

import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.bean.DeviceBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class DeviceListAdapter protected constructor() :
        BaseQuickAdapter<DeviceBean, BaseViewHolder>(0) {

    /**
     * Only "matrixList", "senseList" and "videoList" bind anything. Null or any other value leaves
     * rows unbound.
     */
    private var mType:String? = null
    override fun convert(helper: BaseViewHolder, item: DeviceBean) {
        convertDevice(helper, item)
    }

    protected fun convertDevice(
        helper: BaseViewHolder,
        item: DeviceBean
    ) {
        when(mType) {
            "matrixList" -> {
                helper
                    .setText(R.id.tvTitle, item.fullname)
                    .setImageResource(R.id.ivIcon,R.drawable.xw_server)
                    .setText(R.id.tvContent, item.subCategoryName)
                    .addOnClickListener(R.id.tvModify)
                    .addOnClickListener(R.id.tvDelete)
            }
            "senseList" -> {
                helper.setText(R.id.tvTitle, item.fullname)
                    .setImageResource(R.id.ivIcon,R.drawable.xw_sense)
                    .setText(R.id.tvContent, item.subCategoryName)
                    .addOnClickListener(R.id.tvModify)
                    .addOnClickListener(R.id.tvDelete)
            }
            "videoList" -> {
                // Video rows set only the title, so the icon and content views keep what the
                // layout gives them.
                helper.setText(R.id.tvTitle, item.fullname)
                    .addOnClickListener(R.id.tvModify)
                    .addOnClickListener(R.id.tvDelete)
            }
        }
    }

}
