/*
 * Shows a detail page as a RecyclerView, optionally topped by a tappable image that opens a
 * full-screen preview. onCreate reads the "type", "list" and "image" arguments. initView then has
 * the subclass build mAdapter, attaches a hidden empty view, passes a non-empty list to setData
 * and adds the image. initAdapter must assign mAdapter before initView touches it.
 */
package com.ixmevex.basemodule.mvp.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.mvp.ui.common.DetailFragmentMarker
import com.ixmevex.basemodule.mvp.ui.common.ImageViewPreviewActivity
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.draleno.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.base_fragment_base_recycler.*
import java.io.Serializable

abstract class BaseDetailFragment<V : DetailFragmentMarker, P : BasePresenter<V>> : BaseMvpLazyLoadFragment<P>() {

    protected var mDataList: ArrayList<AddBean>? = null
    protected val mUser by lazy { RouteUtils.getLoginBean(AppConfig.getLoginKey()) }
    lateinit var mAdapter: BaseQuickAdapter<*, *>
    /**
     * Looks the view up on every access, so it only works while the fragment's view exists.
     */
    protected val mRecyclerView get() = view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
    private var mImage: String? = null
    lateinit var mType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Arguments must carry "type". Without arguments mType stays unset, and reading it
            // throws.
            mType = it.getString("type")!!
            @Suppress("UNCHECKED_CAST")
            mDataList = it.getSerializable("list") as? ArrayList<AddBean>
            mImage = it.getString("image")
        }
    }

    override fun getLayoutId() = R.layout.base_fragment_base_recycler

    override fun initView() {
        initAdapter()
        // Attached but hidden, so no empty placeholder shows unless it is made visible later.
        mAdapter.emptyView = layoutInflater.inflate(R.layout.base_layout_data_empty, null)
        mAdapter.emptyView.visibility = View.GONE
        mRecyclerView.adapter = mAdapter
        mDataList?.let { if (it.isNotEmpty()) setData(it) }
        // A null or empty path adds no image.
        mImage.let { if (!it.isNullOrEmpty()) addImageView(it) }
    }

    fun addImageView(path: String) {
        val imageView = ImageView(activity)
        val params = LinearLayout.LayoutParams(ViewHelper.dip2px(activity, 150f), ViewHelper.dip2px(activity, 150f))
        params.topMargin = ViewHelper.dip2px(activity, 4f)
        params.bottomMargin = ViewHelper.dip2px(activity, 16f)
        params.gravity = Gravity.CENTER_HORIZONTAL
        // Index 0 puts the image above the other children of mContainer.
        requireView().findViewById<LinearLayout>(R.id.mContainer).addView(imageView, 0, params)
        Glide.with(activity!!).load(path).apply(RequestOptions().centerCrop().placeholder(R.drawable.base_placehoder)).into(imageView)
        imageView.setOnClickListener { buildCompleteImageView(path, imageView) }
    }

    private fun buildCompleteImageView(url: String, v: View) {
        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        val intent = Intent(activity, ImageViewPreviewActivity::class.java)
        intent.putExtra("source", arrayListOf(url) as Serializable)
        // The tapped image is the shared element of the scene transition, named "share_photo".
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity as Activity, v, "share_photo").toBundle())
    }

    /**
     * Must assign mAdapter, because initView reads it right after this call.
     */
    abstract fun initAdapter()

    /**
     * initView calls this only with a non-empty list from the arguments.
     */
    abstract fun setData(list: ArrayList<AddBean>)
}
