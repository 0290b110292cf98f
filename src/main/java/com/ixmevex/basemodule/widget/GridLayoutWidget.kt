/*
 * Combines a title and a horizontal RecyclerView, inflated from base_widget_grid, into one
 * FrameLayout. The constructor sets up the layout manager, spacing and scrolling once. initAdapter
 * must then be called to supply data; it keeps the adapter in mAdapter for callers.
 * getRecyclerView exposes the list for further setup.
 */
package com.ixmevex.basemodule.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.adapter.GridLayoutAdapter
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.ViewHelper
import kotlinx.android.synthetic.main.base_widget_grid.view.*

class GridLayoutWidget : FrameLayout {

    var mAdapter: GridLayoutAdapter? = null//RecyclerView的adpter

    @JvmOverloads
    constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr){


        // Inflation must come first, because the synthetic tvTitle and main_recyclerView lookups
        // search this view's children.
        LayoutInflater.from(context).inflate(R.layout.base_widget_grid, this, true)
        main_recyclerView.layoutManager = LinearLayoutManager(context).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }
        // The 3dp gap is converted to pixels so it scales with screen density.
        main_recyclerView.addItemDecoration(
            CommItemDecoration.createHorizontal(
                context
                , 0
                , ViewHelper.dip2px(context, 3f)
            )
        )

        // Turning nested scrolling off stops this list from passing its scrolls to a scrolling
        // parent.
        main_recyclerView.isNestedScrollingEnabled = false

    }

    fun setTheTitle(title: CharSequence) {
        tvTitle.text = title
    }

    /**
     * 创建对应数据的 Adapter 并绑定到 RecyclerView
     */
    fun  initAdapter(layoutId:Int, data: MutableList<String>, type:Int, showPlay:Boolean = false) {
        // Each call builds a new adapter and drops the previous one, so the full data set must be
        // passed every time.
        mAdapter = GridLayoutAdapter(layoutId, data, type, showPlay)
        main_recyclerView.adapter = mAdapter
        mAdapter?.bindToRecyclerView(main_recyclerView)
    }


    fun getRecyclerView() = main_recyclerView
}
