/*
 * Default arguments let it be built with no arguments; each message is one line of text.
 */
package com.ixmevex.av.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.av.R
import com.ixmevex.av.bean.TextInfoPush

/**
 * The text chat of a broadcast: sender (when known) and message.
 */
class TextInfoAdapter(layoutResId: Int = R.layout.av_item_text_info, data: MutableList<TextInfoPush> = ArrayList()) :
    BaseQuickAdapter<TextInfoPush, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: TextInfoPush) {
        // Name "Hall" with content "ok" shows "Hall: ok"; a null or empty name shows just "ok".
        helper.setText(R.id.tv_content, if (item.name.isNullOrEmpty()) item.content else item.name + ": " + item.content)
    }
}
