/*
 * Builds a card with a title, an image button and a vertical list, and picks one of two layouts by
 * mType. With "checkResult" the button shows an arrow that collapses and expands the list
 * container. Otherwise callers hook the button through setAddListener. Property initializers and
 * init blocks run in source order, so the layout is inflated before the views are looked up and
 * configured. setData builds the list adapter from beans and passes mType on to it.
 */
package com.ixmevex.basemodule.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.adapter.LinerLayoutAdapter
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.ViewHelper

/**
 * LinearLayout + RecyclerView 组合控件
 *
 */

@SuppressLint("ViewConstructor")
class LinerLayoutWidget (context: Context, val mType:String): CardView(context) {

    /**
     * In "checkResult" mode this replaces the collapse/expand listener set in init.
     */
    fun setAddListener(l: View.OnClickListener) {
        base_imageview.setOnClickListener ( l )
    }

    var mAdapter: LinerLayoutAdapter? = null

    /**
     * This block must stay above the findViewById properties; if it moved below them, those
     * lookups would run on an empty view and fail.
     */
    init {
        if("checkResult" == mType){
            View.inflate(context, R.layout.base_linerlayout_recyclerview_widget_cardview, this )
        }else{
            LayoutInflater.from(context).inflate(R.layout.base_linerlayout_recyclerview_widget, this, true)

        }
    }

    // 布局填充之后再查找子 View
    val mRecyclerView: RecyclerView = findViewById(R.id.mRecyclerView)

    private val base_imageview: ImageView     = findViewById(R.id.base_imageview)

    private val tvTitle:     TextView = findViewById(R.id.tvTitle)

    private val mFrameLayout:     FrameLayout = findViewById(R.id.mFrameLayout)

    /**
     * Runs after the views are found, so mRecyclerView and base_imageview are ready here.
     */
    init {
        mRecyclerView.layoutManager = LinearLayoutManager(context).also {
            it.orientation = LinearLayoutManager.VERTICAL
        }
        mRecyclerView.addItemDecoration(CommItemDecoration.createVertical(context, 0, ViewHelper.dip2px(context, 3f)))
        mRecyclerView.isNestedScrollingEnabled = false

        when(mType){
            "checkResult" -> {
                // "checkResult" adds a second 3dp decoration on top of the one added above, so its
                // rows get both offsets.
                mRecyclerView.addItemDecoration(CommItemDecoration.createVertical(context, 0, ViewHelper.dip2px(context, 3f)))
                base_imageview.setImageResource(R.drawable.base_pull_up)
                base_imageview.setOnClickListener { hideAndShowRecyclerView() }
            }
        }



    }

    private  fun hideAndShowRecyclerView( ) {
        changeLayoutUI(mFrameLayout, base_imageview)
    }

    fun setAddVisible(visible:Boolean){
        // INVISIBLE, not GONE, keeps the button's space in the layout when it is hidden.
        base_imageview.visibility = if(visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 切换内容区域的显示状态并旋转箭头
     */
    private fun changeLayoutUI(layout: ViewGroup, imageView: ImageView) {
        // isSelected holds the state, and true means collapsed. On the first tap it is false, so
        // the container is hidden and the flag becomes true; the next tap shows the container and
        // sets it back to false.
        val expand = imageView.isSelected
        if(expand){
            layout.visibility = View.VISIBLE
            imageView.isSelected  = !imageView.isSelected
        }else{
            imageView.isSelected = !imageView.isSelected
            layout.visibility = View.GONE
        }
        // rotationBy adds 180 degrees on every tap, so the arrow flips direction each time over
        // 500 ms.
        val arrow = imageView.animate().rotationBy(180f)
        arrow.duration = 500
        arrow.start()
    }
    
    /**
     * 设置对应的标题
     * @param title String 标题
     */
    fun setTheTitle(title: CharSequence) {
        tvTitle.text = title
    }

    /**
     * This bypasses mAdapter, which keeps whatever setData last stored.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>){
        mRecyclerView.adapter = adapter
    }

    /**
     * 初始化设置 RecyclerView 的内容
     * @param layoutId : itemId , //布局文件对应的ID
     * @param data     : MutableList<BaseCommonBean> , //数据信息
     */
    /** setData, under the name some forms call. */
    fun setListData(layoutId: Int, data: MutableList<BaseCommonBean>) = setData(layoutId, data)

    fun  setData(layoutId:Int, data: MutableList<BaseCommonBean>) {
        // Each call replaces the previous adapter; mType is passed on so the adapter receives the
        // same form type as the card.
        mAdapter = LinerLayoutAdapter(layoutId, data, mType)
        mRecyclerView.adapter = mAdapter
    }




}
