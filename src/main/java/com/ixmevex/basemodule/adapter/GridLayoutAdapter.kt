package com.ixmevex.basemodule.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.R

/**
 * The pictures of a GridLayoutWidget (paths or urls). The entry "add" is the tile that adds
 * pictures; in type 0 every picture has a remove icon (child click iv_del). showPlay marks the
 * pictures as videos.
 */
class GridLayoutAdapter(layoutResId: Int, data: MutableList<String>, val type: Int, val showPlay: Boolean) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        val image = helper.getView<ImageView>(R.id.ivImage)
        if (item == "add") {
            image.setImageResource(R.drawable.base_add_img)
        } else {
            Glide.with(mContext).load(item).into(image)
        }
        helper.setVisible(R.id.iv_del, type == 0 && item != "add")
                .addOnClickListener(R.id.iv_del)
        helper.getView<View>(R.id.ivPlay).visibility = if (showPlay && item != "add") View.VISIBLE else View.GONE
    }
}
