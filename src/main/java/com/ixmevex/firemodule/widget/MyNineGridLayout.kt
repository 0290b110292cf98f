/*
 * Nine-grid image layout that loads every image URL with Glide; in interceptPlacement an image is
 * sized to a square as wide as the parent.
 */
package com.ixmevex.firemodule.widget

import android.content.Context
import android.util.AttributeSet
import com.bumptech.glide.Glide

class MyNineGridLayout : NineGridLayout {


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * With parentWidth 300 the image is laid out 300 by 300, and false is returned to
     * NineGridLayout.
     */
    override fun interceptPlacement(imageView: RatioImageView, url: String?, parentWidth: Int): Boolean {
        val singleDefaultWidth = parentWidth;
        val singleDefaultHeight = parentWidth;
        Glide.with(context).load(url).into(imageView)
        layoutImage(imageView, singleDefaultWidth, singleDefaultHeight)
        return false
    }

    override fun onImageBound(imageView: RatioImageView, url: String?) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun onPreview(i: Int, url: String?, urlList: MutableList<String>) {

    }
}
