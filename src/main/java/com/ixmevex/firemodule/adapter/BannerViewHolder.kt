/*
 * Builds one ImageView per banner page, cropped to fill the page, and shows the drawable whose
 * resource id is the page's data. createView must run before onBind, since the image view is only
 * set there.
 */
package com.ixmevex.firemodule.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.zhouwei.mzbanner.holder.MZViewHolder

/**
 * One page of the main screen's banner: the picture of a local drawable.
 */
class BannerViewHolder : MZViewHolder<Int> {
    private lateinit var mImageView: ImageView

    override fun createView(context: Context): View {
        mImageView = ImageView(context)
        mImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return mImageView
    }

    override fun onBind(context: Context, position: Int, data: Int) {
        mImageView.setImageResource(data)
    }
}
