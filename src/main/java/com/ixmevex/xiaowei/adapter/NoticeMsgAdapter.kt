/*
 * Binds NoticeBean rows, showing the message and its time formatted as a full date and clock.
 */
package com.ixmevex.xiaowei.adapter

import androidx.annotation.LayoutRes
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.bean.NoticeBean
import com.ixmevex.xiaowei.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 消息通知列表: 每行显示通知内容和收到的时间
 */
class NoticeMsgAdapter(@LayoutRes layoutId: Int, list: ArrayList<NoticeBean>) :
    BaseQuickAdapter<NoticeBean, BaseViewHolder>(layoutId, list) {
    override fun convert(helper: BaseViewHolder, item: NoticeBean) {
        // A null message shows empty. The time is read as epoch milliseconds and formatted with a
        // new formatter on every bind.
        helper.setText(R.id.tvContent, item.msg ?: "")
            .setText(R.id.tvTime, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(item.time)))
    }
}
