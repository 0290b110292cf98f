/*
 * Pages through the pictures of the source list, one ImageView per page, each loaded by Glide and
 * removed by the pager when it is no longer kept. The counter shows position+1 over the total and
 * updates on every page change.
 */
package com.ixmevex.basemodule.mvp.ui.common

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.base.BaseActivity

/**
 * Full-screen preview of pictures (extra "source": the paths or URLs); the first one is the
 * "share_photo" element of the opening transition. A tap closes it.
 */
class ImageViewPreviewActivity : BaseActivity() {

    /**
     * A missing extra, or one that is not a list, gives an empty list, so the pager shows no
     * pages.
     */
    private val source by lazy {
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("source") as? ArrayList<String>) ?: arrayListOf()
    }

    override fun getLayoutId() = R.layout.base_activity_image_preview

    override fun initView() {
        super.initView()
        val viewPager = findViewById<ViewPager>(R.id.mViewPager)
        val tvIndex = findViewById<TextView>(R.id.tvIndex)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = source.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                // Only page 0 gets the transition name, matching the first picture of the opening
                // transition.
                if (position == 0) {
                    ViewCompat.setTransitionName(imageView, "share_photo")
                }
                Glide.with(this@ImageViewPreviewActivity).load(source[position]).into(imageView)
                // Tapping any page closes the screen, with the reverse transition where one was
                // set.
                imageView.setOnClickListener { supportFinishAfterTransition() }
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // The pager removes pages it no longer keeps; their views are not reused.
                container.removeView(obj as View)
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tvIndex.text = String.format("%d/%d", position + 1, source.size)
            }
        })
        // Sets the first counter value, since onPageSelected does not fire for the initial page;
        // e.g. 3 pictures show 1/3 and none show 0/0.
        tvIndex.text = String.format("%d/%d", if (source.isEmpty()) 0 else 1, source.size)
    }
}
