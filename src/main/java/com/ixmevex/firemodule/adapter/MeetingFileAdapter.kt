/*
 * Binds each DetailArrayBean to a file row: convert hands off to convertDefaultFileItem, which
 * shows the preview, writes the start–end time range to tvTime and loads a thumbnail from item.url
 * with Glide.
 */
package com.ixmevex.firemodule.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.DetailArrayBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class MeetingFileAdapter(layoutResId: Int, data: List<DetailArrayBean>?) : BaseQuickAdapter<DetailArrayBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: DetailArrayBean) {
        convertDefaultFileItem(helper, item)
    }

    protected fun convertDefaultFileItem(helper: BaseViewHolder, item: DetailArrayBean) {
        // mImage has a click listener and is visible only when progress is at or below 0 or at or
        // above 100, so a progress of 50 hides it. starttime and endtime must be non-null because
        // !! throws otherwise, and each is multiplied by 1000 before it reaches stampToDate.
        helper.setVisible(R.id.mPre, true)
                .addOnClickListener(R.id.mImage)
                .setVisible(R.id.mImage, item.progress <= 0 || item.progress >= 100)
                .setText(R.id.tvTime,
                        String.format("%s到%s",
                                AppUtils.stampToDate((item.starttime!! * 1000).toString()),
                                AppUtils.stampToDate((item.endtime!! * 1000).toString())))
        // The thumbnail is sized to 140dp square and center-cropped, and one drawable serves as
        // both the placeholder and the error image.
        Glide.with(mContext).load(item.url).apply(RequestOptions().override(ViewHelper.dip2px(mContext, 140f), ViewHelper.dip2px(mContext, 140f)).placeholder(R.drawable.base_video_background).error(R.drawable.base_video_background).centerCrop()).into(helper.getView<ImageView>(R.id.mPre))
    }
}
